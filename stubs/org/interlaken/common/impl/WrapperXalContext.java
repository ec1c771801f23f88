// Stand-in for the maker's private library org.interlaken.common: keeps the cloud attribute
// modules it is given.
package org.interlaken.common.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WrapperXalContext {

    public static final List<String> cloudAttributeModules = new ArrayList<>();

    public static void registerCloudAttributeModules(String... modules) {
        cloudAttributeModules.addAll(Arrays.asList(modules));
    }
}
