// Stand-in for the maker's private library org.interlaken.common: network state and the
// hardware addresses of the network interfaces.
package org.interlaken.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

public class NetworkInfoUtil {

    public static class NetworkInterfaceInfo {
        public String name;
        public byte[] macAddr;
        public boolean isUp;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static ArrayList<NetworkInterfaceInfo> getNetworkInterfaceHwList() {
        ArrayList<NetworkInterfaceInfo> list = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    continue;
                }
                NetworkInterfaceInfo info = new NetworkInterfaceInfo();
                info.name = ni.getName();
                info.macAddr = mac;
                info.isUp = ni.isUp();
                list.add(info);
            }
        } catch (Exception ignored) {
        }
        return list;
    }
}
