// Stand-in for the maker's private library org.interlaken.common: hex MD5 digests and the DES
// key of the request parameters.
package org.interlaken.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ConvertUtil {

    public static String getMD5(String text) {
        try {
            return Hex.encodeHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md5.update(buf, 0, n);
            }
            return Hex.encodeHex(md5.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /** The maker's key is private: this build uses a key of its own. */
    public static String getHttpDesKey() {
        return "stubdesk";
    }
}
