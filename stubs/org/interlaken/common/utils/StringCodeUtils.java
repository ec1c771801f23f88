// Stand-in for the maker's private library org.interlaken.common: the maker's string-hiding
// decoder. It is not rebuilt: it decodes nothing and gives an empty string.
package org.interlaken.common.utils;

public class StringCodeUtils {

    public static String decodeString(byte[] encoded) {
        return "";
    }
}
