// Stand-in for the maker's private library org.interlaken.common: unpacks a zip file.
package org.interlaken.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    public static boolean unzip(String zip, File to) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            boolean any = false;
            for (ZipEntry e; (e = in.getNextEntry()) != null; any = true) {
                File out = new File(to, e.getName());
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return any;
        } catch (Exception e) {
            return false;
        }
    }
}
