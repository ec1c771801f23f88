// Stand-in for the maker's private library org.interlaken.common: the device's channel and
// client ids. Registration with the maker's activation server never happens here.
package org.interlaken.common;

import org.interlaken.common.impl.BaseXalContext;
import org.interlaken.common.utils.HardwareIdUtil;

public class XalContext {

    public static boolean registered() {
        return false;
    }

    public static String getDefaultChannelId() {
        return "default";
    }

    public static String getChannelId() {
        return getDefaultChannelId();
    }

    public static String getClientId() {
        return HardwareIdUtil.getAndroidId(BaseXalContext.getContext());
    }
}
