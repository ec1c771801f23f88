/*
 * Opens pages for the module; subclasses must handle web URLs, while deep links do nothing unless
 * overridden.
 */
package org.n.account.core.contract;

import android.content.Context;
import android.os.Bundle;

@NotProguard
public abstract class IPageStrategy {

    public abstract void onWebPageOpen(Context context, String url, Bundle extras);

    public void onDeepLinkOpen(Context context, String url, Bundle extras) {

    }
}
