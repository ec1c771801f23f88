/*
 * Limits the account SDK to Facebook and guest login; everything else comes from the base config.
 */
package com.lorsalin.now.lib;

import org.n.account.core.constant.Constant;

public class LNAccountConfig extends LNBaseAccountConfig {

    @Override
    public int[] allowLoginType() {
        return new int[] {
                Constant.LoginType.FACEBOOK,
                Constant.LoginType.GUEST
        };
    }
}
