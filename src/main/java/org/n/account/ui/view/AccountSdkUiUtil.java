/*
 * Returns the activity classes behind login, profile center, content editing, photo cropping and
 * region selection. AccountUIHelper builds its launch intents from these getters, so the target
 * screens are named in one place.
 */
package org.n.account.ui.view;

import android.app.Activity;

import org.n.account.core.contract.NotProguard;

@NotProguard
public class AccountSdkUiUtil {

    public static Class<? extends Activity> getUILoginActivity() {
        return LoginActivity.class;
    }

    public static Class<? extends Activity> getUIProfileCenterActivity() {
        return  ProfileCenterActivity.class;
    }

    public static Class<? extends Activity> getUIEditContentActivity() {
        return  EditContentActivity.class;
    }

    public static Class<? extends Activity> getUICropPhotoActivity() {
        return  CropPhotoActivity.class;
    }

    public static Class<? extends Activity> getUISelectRegionActivity() {
        return  SelectRegionActivity.class;
    }
}
