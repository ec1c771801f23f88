/*
 * Checks two LNUtils helpers under Robolectric: unZip extracting a nested entry and failing on
 * bytes that are not a zip, and forbiddenCheck returning true once the app's package signatures
 * are replaced.
 */
package com.lorsalin.now.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.n.account.HostTestBase;

public class LNUtilsTest extends HostTestBase {

    @Test
    public void unZipUnpacksAndRefusesABrokenZip() throws Exception {
        File zip = new File(app.getCacheDir(), "a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dir/a.txt"));
            out.write("hello".getBytes("UTF-8"));
        }
        File to = new File(app.getCacheDir(), "out");
        // unZip returns true and recreates the entry's dir/ subfolder under the target, where the
        // content is then read back byte for byte.
        assertTrue(LNUtils.unZip(zip.getPath(), to.getPath()));
        assertArrayEquals("hello".getBytes("UTF-8"), Files.readAllBytes(new File(to, "dir/a.txt").toPath()));

        File broken = new File(app.getCacheDir(), "b.zip");
        Files.write(broken.toPath(), new byte[] {1, 2, 3, 4});
        assertFalse(LNUtils.unZip(broken.getPath(), to.getPath()));
    }

    @Test
    public void forbiddenCheckRefusesASignatureThatIsNotTheRelease() {
        // The shadow package manager's own PackageInfo is changed in place, so LNUtils sees this
        // single signature when it reads the app's package.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("0123456789abcdef")};
        assertTrue(LNUtils.forbiddenCheck(""));
    }
}
