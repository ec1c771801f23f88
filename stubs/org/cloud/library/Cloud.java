// Stand-in for the maker's private cloud config module (org.cloud.library): keeps its config,
// syncs nothing.
package org.cloud.library;

public class Cloud {

    public static final Companion Companion = new Companion();

    public static class Companion {

        public AbstractCloudConfig config;

        public void init(AbstractCloudConfig cloudConfig) {
            config = cloudConfig;
        }
    }
}
