/*
 * Applies RSA with PKCS#1 padding using a Base64-encoded X.509 public key: encrypt turns text into
 * Base64 ciphertext, and decrypt turns Base64 input back into UTF-8 text. Both rebuild the key on
 * every call and return null for a null key or any failure, so callers must null-check the result.
 */
package org.n.account.core.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.interlaken.common.utils.CipherUtil;

public class CipherHelper {

    public static final String TAG = "CipherHelper";


    /**
     * Decrypts with the public key, so it recovers only data produced with the matching private
     * key; bad Base64, a wrong key or bad padding all end up as null.
     */
    public static String decrypt(String content, String njPublicKey) {
        if (null != njPublicKey) {
            try {
                byte[] contentByte = Base64.decode(content, Base64.DEFAULT);
                KeyFactory factory = KeyFactory.getInstance("RSA");
                byte[] decodedKey = Base64.decode(njPublicKey, Base64.DEFAULT);

                RSAPublicKey publicKey = (RSAPublicKey) factory.generatePublic(new X509EncodedKeySpec(decodedKey));
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

                cipher.init(Cipher.DECRYPT_MODE, publicKey);
                byte[] output = cipher.doFinal(contentByte);
                return new String(output, "utf-8");
            } catch (Exception e) {
                //ignore
            }
        }
        return null;
    }

    public static String encrypt(String content, String njPublicKey) {
        if (null != njPublicKey) {
            try {
                KeyFactory factory = KeyFactory.getInstance("RSA");
                byte[] decodedKey = Base64.decode(njPublicKey, Base64.DEFAULT);
                RSAPublicKey publicKey = (RSAPublicKey) factory.generatePublic(new X509EncodedKeySpec(decodedKey));
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // One RSA block bounds the input: with PKCS#1 padding the plain bytes may be at
                // most the key size in bytes minus 11, e.g. 245 for a 2048-bit key, or doFinal
                // throws and null is returned.
                byte[] encoded = cipher.doFinal(content.getBytes());
                return CipherUtil.encodeBase64(encoded);
            } catch (Exception e) {
                //ignore
            }
        }
        return null;
    }

    public static void clearKeyCache() {
    }
}
