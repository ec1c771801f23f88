/*
 * Holds compile-time switches for debugging and Stetho analysis, all set to false.
 */
package org.n.account.core.constant;

import org.n.account.core.contract.NotProguard;

@NotProguard
public class ModuleConfig {

    public static final boolean LOCAL_DEBUG = false;
    /**
     * 使用 stetho 分析
     */
    public static final boolean STETHO_DEBUG = false;

    public static final boolean DEBUG = false;
}
