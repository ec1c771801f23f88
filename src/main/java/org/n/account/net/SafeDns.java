/*
 * DNS resolver that delegates to the system lookup and turns any failure into an
 * UnknownHostException, so OkHttp handles it as a normal IOException.
 */
package org.n.account.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class SafeDns implements Dns {

    public static final String    TAG = "SafeDns";

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            return Dns.SYSTEM.lookup(hostname);
        } catch (Exception e) {
            throw new UnknownHostException(e.getMessage());
        }
    }
}
