// Stand-in for the maker's private update module's config (org.xal.config).
package org.xal.config;

import com.nox.update.NeptuneDownloader;

public abstract class NoxInitConfig {

    public abstract int getNotificationIconRes();

    public abstract NeptuneDownloader createDownloader();

    public abstract String getOfficialUrl();
}
