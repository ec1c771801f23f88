package org.n.account.ui.view;

import org.n.account.core.contract.NotProguard;
import org.n.account.core.ui.BaseActivity;

/**
 * The base of the SDK's own profile screens.
 */
@NotProguard
public abstract class SDKActivity extends BaseActivity {
}
