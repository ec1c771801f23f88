/*
 * Declares a provider of a reward configuration Bundle, plus one string key constant.
 */
package org.n.account.ui;

import android.os.Bundle;

import org.n.account.core.contract.NotProguard;

@NotProguard
public interface IProfileConfig {

    String KEY_REWARD_IMPROVE_INFO = "k_ra_imp_info";

    Bundle getRewardConfig();

}
