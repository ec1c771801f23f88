// Stand-in for facebook-common's FacebookActivity, Facebook's sign-in screen, which can't be had
// here. It signs in this device's local user: it mints a real AccessToken for that user's id with
// the requested permissions and returns it. The token text carries the user id, so the
// account-server stand-in can key the user by it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (userId == null) {
            userId = "0";
        }
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        AccessToken token = new AccessToken("local-" + userId + "-" + UUID.randomUUID(), applicationId(), userId,
                permissions, null, null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3600_000L), new Date(), null);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
        finish();
    }

    private String applicationId() {
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            String id = meta == null ? null : meta.getString("com.facebook.sdk.ApplicationId");
            return id == null ? getPackageName() : id;
        } catch (PackageManager.NameNotFoundException e) {
            return getPackageName();
        }
    }
}
