/*
 * Lets login clients run from a plain Context: activity starts and permission requests are
 * dropped, every permission reports granted, and the proxy never reports finishing.
 */
package org.n.account.core.contract;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

@NotProguard
public class NoneActivityContextProxyImpl implements ContextProxy {

    public Context activity;

    public NoneActivityContextProxyImpl(Context ctx) {
        activity = ctx;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

    }

    @Override
    public void startActivity(Intent intent) {

    }

    @Override
    public void requestPermissions(@NonNull String[] permissions, int requestCode) {

    }

    @Override
    public int checkSelfPermission(String permission) {
        // A client that checks before requesting therefore sees every permission as already
        // granted.
        return PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return false;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isFinishing() {
        return false;
    }

    /**
     * Any Runnable passed here is discarded without running.
     */
    @Override
    public void runOnUiThread(Runnable action) {

    }
}
