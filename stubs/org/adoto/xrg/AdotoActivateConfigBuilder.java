// Stand-in for the maker's private activation module (org.adoto.xrg).
package org.adoto.xrg;

public abstract class AdotoActivateConfigBuilder {

    public abstract String getAppId();

    public abstract String getActivateServerHost();

    public abstract String getActivateServerPath();

    public abstract String getUserTagServerHost();

    public abstract String getUserTagServerPath();
}
