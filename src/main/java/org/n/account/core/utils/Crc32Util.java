/*
 * Computes the CRC-32 checksum of a byte array and returns -1 on failure, which cannot clash with
 * a real checksum because those lie between 0 and 2^32-1.
 */
package org.n.account.core.utils;

import java.util.zip.CRC32;

public class Crc32Util {

    /**
     * 错误返回-1  ,正常返回CRC32的校验值
     */
    public static long getCrc32Value(byte[] bytes) {
        try {
            CRC32 crc32 = new CRC32();
            crc32.update(bytes);
            return crc32.getValue();
        } catch (Exception e) {

        }
        return -1;
    }
}
