// Stand-in for the maker's private activation module (org.adoto.xrg): activates nothing.
package org.adoto.xrg;

public class AdotoActivateSDK {

    public static void init(AdotoActivateConfigBuilder builder) {
    }

    public static void setAdotoActivateListener(IAdotoActivateListener activateListener) {
    }

    public static void onMainActivityStart() {
    }
}
