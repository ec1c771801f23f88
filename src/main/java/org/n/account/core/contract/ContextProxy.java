/*
 * Abstracts the Activity calls a login client needs (starting screens, runtime permissions, the
 * context, finishing state and UI-thread posting), so clients can also run without an Activity.
 */
package org.n.account.core.contract;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

@NotProguard
public interface ContextProxy {

    void startActivityForResult(Intent intent, int requestCode);

    void startActivity(Intent intent);

    void requestPermissions(@NonNull String[] permissions, int requestCode);

    int checkSelfPermission(String permission);

    boolean shouldShowRequestPermissionRationale(@NonNull String permission);

    Context getContext();

    boolean isFinishing();

    void runOnUiThread(Runnable action);

}
