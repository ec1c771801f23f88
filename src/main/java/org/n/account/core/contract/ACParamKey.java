/*
 * Bundle key names for device identifiers such as MAC address and Android id.
 */
package org.n.account.core.contract;

@NotProguard
public interface ACParamKey {
    String MAC = "mac_addr";
    String ANDROID_ID = "android_id";
    String SHUMENG_ID = "shumeng_id";
}
