// Stand-in for the maker's private activation module (org.adoto.xrg): keeps its config and
// listener, counts main activity starts, activates nothing.
package org.adoto.xrg;

public class AdotoActivateSDK {

    public static AdotoActivateConfigBuilder config;
    public static IAdotoActivateListener listener;
    public static int mainActivityStarts;

    public static void init(AdotoActivateConfigBuilder builder) {
        config = builder;
    }

    public static void setAdotoActivateListener(IAdotoActivateListener activateListener) {
        listener = activateListener;
    }

    public static void onMainActivityStart() {
        mainActivityStarts++;
    }
}
