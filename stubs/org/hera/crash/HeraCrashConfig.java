// Stand-in for the maker's private crash reporter (org.hera.crash).
package org.hera.crash;

public abstract class HeraCrashConfig {

    public abstract String getServerUrl();
}
