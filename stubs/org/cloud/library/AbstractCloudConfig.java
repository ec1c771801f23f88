// Stand-in for the maker's private cloud config module (org.cloud.library).
package org.cloud.library;

public abstract class AbstractCloudConfig {

    public abstract String getAttributeSyncUrl();

    public abstract String getFileSyncUrl();
}
