/*
 * Holds a package-signature check, which weighs the app's signature against accepted release
 * signatures and device region signals, and a zip extraction wrapper.
 */
package com.lorsalin.now.lib;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.interlaken.common.impl.BaseXalContext;
import org.interlaken.common.utils.Hex;
import org.interlaken.common.utils.PackageInfoUtil;
import org.interlaken.common.utils.SimcardUtils;
import org.interlaken.common.utils.StringCodeUtils;
import org.interlaken.common.utils.ZipUtil;

public class LNUtils {

    /**
     * 检查资源是否被盗版
     */
    public static boolean forbiddenCheck(String packageNameEncoded) {

        Context context = BaseXalContext.getContext();

        String packageSignature = PackageInfoUtil.getPackageSignature(context);

        // Returns false only when all of these hold: the signature is non-empty and, lowercased,
        // equals an accepted signature; the SIM check reports outside China; and the default
        // time-zone ID differs from a decoded value. Every other path, including an empty
        // signature, returns true.
        if (!TextUtils.isEmpty(packageSignature)) {

            // Only the app signature is lowercased, so the LN_GP_RELASE_SIGNATURE and
            // LN_RELASE_SIGNATURE resources must be lowercase to match. A missing resource reads
            // as empty and never matches.
            packageSignature = packageSignature.toLowerCase(Locale.US);
            String googlePlayReleaseSign = LNConfigurationUtils.getConfigString(BaseXalContext.getContext(), "LN_GP_RELASE_SIGNATURE");
            String releaseSign = LNConfigurationUtils.getConfigString(BaseXalContext.getContext(), "LN_RELASE_SIGNATURE");

            if (packageSignature.equals(googlePlayReleaseSign)
                    || packageSignature.equals(releaseSign)
                    || packageSignature.equals(signatureFallback)) {

                if (!SimcardUtils.isInChina(context)) {
                    String tm = StringCodeUtils.decodeString(new byte[]{});

                    if (!TextUtils.equals(tm, TimeZone.getDefault().getID())) {

                        List<String> packageNameList = new ArrayList<>();
                        if (!TextUtils.isEmpty(packageNameEncoded)) {
                            try {
                                // The argument is hex-decoded, decoded again and split on commas
                                // into package names; any failure leaves the list empty.
                                byte[] packageNamess = Hex.decodeHex(packageNameEncoded);
                                String packageNameString = StringCodeUtils.decodeString(packageNamess);
                                packageNameList = Arrays.asList(packageNameString.split(","));
                            } catch (Exception e) {

                            }
                        }

                        for (String pkg : packageNameList) {
                            if (!TextUtils.isEmpty(pkg)) {
                                boolean isInstall = PackageInfoUtil.isInstalled(BaseXalContext.getContext(), pkg);
                                if (isInstall) {
                                    break;
                                }
                            }
                        }
                        return false;
                    }

                }
            }
        }
        return true;

    }


    /**
     * A third accepted signature, decoded once at class initialisation.
     */
    public static final String signatureFallback = StringCodeUtils.decodeString(new byte[] {});

    public static boolean unZip(String zip, String to) {

        // Returns ZipUtil's result for extracting the archive at path zip into the directory to.
        return ZipUtil.unzip(zip, new File(to));
    }

}
