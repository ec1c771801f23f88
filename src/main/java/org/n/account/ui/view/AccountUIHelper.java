/*
 * Launches the login and profile center screens and decides whether the cached user's profile is
 * complete enough for a requested set of profile scopes. The launch methods build intents against
 * classes from AccountSdkUiUtil. They can attach the scope codes under profile_scopes or a
 * JumpConfigData under jump_config_data, then pass the intent to Utils.startActivity. isFill reads
 * only UserModel.getCacheUser, so its answer follows whatever user is cached at the time of the
 * call.
 */
package org.n.account.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.model.User;
import org.n.account.core.model.UserModel;
import org.n.account.core.utils.Utils;
import org.n.account.ui.IProfileConfig;
import org.n.account.ui.data.JumpConfigData;
import org.n.account.ui.utils.ProfileScope;

@NotProguard
public class AccountUIHelper {
    /**
     * Public and static; it holds whatever setProfileConfig last stored and is null until
     * something sets it.
     */
    public static IProfileConfig mIProfileConfig;

    public static IProfileConfig getProfileConfig() {
        return mIProfileConfig;
    }

    public static void setProfileConfig(IProfileConfig profileConfig) {
        mIProfileConfig = profileConfig;
    }

    /**
     * The scopes travel as an int array extra, and CLEAR_TOP brings an existing login screen in
     * the task to the front, removing activities above it.
     */
    public static void startLogin(Context context, int[] scopes) {
        Intent intent = new Intent(context, AccountSdkUiUtil.getUILoginActivity());
        intent.putExtra("profile_scopes", scopes);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Utils.startActivity(context, intent);
    }

    public static void startLogin(Context context) {
        Intent intent = new Intent(context, AccountSdkUiUtil.getUILoginActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Utils.startActivity(context, intent);
    }

    /**
     * Unlike the other login variants, this one does not add CLEAR_TOP.
     */
    public static void startLogin(Context context, JumpConfigData jumpConfigData) {
        Intent intent = new Intent(context, AccountSdkUiUtil.getUILoginActivity());
        intent.putExtra("jump_config_data", jumpConfigData);
        Utils.startActivity(context, intent);
    }

    public static void loginOrProfileCenter(Context context) {
        if (NjordAccountManager.isLogined(context)) {
            jumpProfileCenter(context);
        } else {
            startLogin(context);
        }
    }

    public static void jumpProfileCenter(Context context, int[] scopes) {
        Intent intent = new Intent(context,  AccountSdkUiUtil.getUIProfileCenterActivity());
        intent.putExtra("profile_scopes", scopes);
        Utils.startActivity(context,intent);
    }

    public static void jumpProfileCenter(Context context) {
        Utils.startActivity(context,new Intent(context, AccountSdkUiUtil.getUIProfileCenterActivity()));
    }

    /**
     * A null scope array demands every profile field. Otherwise each listed scope can add to a
     * fill count, which must reach the number of counted scopes plus four base fields.
     */
    public static boolean isFill(Context context, int[] scope){
        User user = UserModel.getCacheUser(context);
        if (user == null) {
            return false;
        }
        if (scope == null) {
            // Gender must be 0, 1 or 2, the address needs both text and a country code, education
            // only has to be non-null, and hobbies must be non-empty.
            return !(TextUtils.isEmpty(user.mPictureUrl) || TextUtils.isEmpty(user.mNickName)
                    || TextUtils.isEmpty(user.mBirthyDate) ||
                    (user.mGender != 1 && user.mGender != 2 && user.mGender != 0)
                    || TextUtils.isEmpty(user.mWorkExp) || (user.mAddress == null || TextUtils.isEmpty(user.mAddress.address)
                    || TextUtils.isEmpty(user.mAddress.countryCode))
                    || user.mEducation == null || user.mHobbies == null || user.mHobbies.size() <= 0);

        } else {
            // begin check
            int fillCount = 0;
            // The scope array length is the target. An empty array therefore needs only the four
            // base fields. An unrecognized code raises the target without ever adding a fill.
            int scopeCount = scope.length;
            for (int scopeTag :scope) {
                switch (scopeTag) {
                    // A fully filled profile returns true at once; a failing ALL entry still
                    // counts toward the target without adding a fill.
                    case ProfileScope.ALL:
                        if (!TextUtils.isEmpty(user.mPictureUrl) && !TextUtils.isEmpty(user.mNickName)
                                && !TextUtils.isEmpty(user.mBirthyDate) &&
                                (user.mGender == 1 || user.mGender == 2
                                        || user.mGender == 0)
                                && !TextUtils.isEmpty(user.mWorkExp) && user.mAddress != null && !TextUtils.isEmpty(user.mAddress.address) && !TextUtils.isEmpty(user.mAddress.countryCode)
                                && user.mEducation != null && user.mHobbies != null && user.mHobbies.size() > 0) {
                            return true;
                        }
                        break;
                    // ADDRESS checks only the address text, while REGION checks only the country
                    // code of the same mAddress object.
                    case ProfileScope.ADDRESS:
                        if (user.mAddress != null && !TextUtils.isEmpty(user.mAddress.address)) {
                            fillCount ++;
                        }
                        break;
                    case ProfileScope.OCCUPATION:
                        if (!TextUtils.isEmpty(user.mWorkExp)) {
                            fillCount ++;
                        }
                        break;
                    case ProfileScope.EDUCATION:
                        if (user.mEducation != null) {
                            fillCount ++;
                        }
                        break;
                    case ProfileScope.HOBBIES:
                        // A repeated scope code is counted each time, both in the target and in
                        // the fill count.
                        if (user.mHobbies != null && user.mHobbies.size() > 0) {
                            fillCount ++;
                        }
                        break;
                    case ProfileScope.REGION:
                        if (user.mAddress != null && !TextUtils.isEmpty(user.mAddress.countryCode)) {
                            fillCount ++;
                        }
                        break;
                    case ProfileScope.WHATSUP:
                        // not counted as a required scope
                        scopeCount --;
                        break;
                    default:
                        break;
                }
            }

            // Picture, nickname, gender and birth date are counted for every scoped check, which
            // is why the target adds four.
            if (!TextUtils.isEmpty(user.mPictureUrl)) {
                fillCount ++;
            }
            if (!TextUtils.isEmpty(user.mNickName)) {
                fillCount ++;
            }
            if (user.mGender == 1 || user.mGender == 2
                    || user.mGender == 0) {
                fillCount ++;
            }
            if (!TextUtils.isEmpty(user.mBirthyDate)) {
                fillCount ++;
            }
            // Example: scopes [HOBBIES, WHATSUP] give a target of 1 + 4 = 5. With hobbies and all
            // four base fields set, fillCount is 5 and the result is true. A missing nickname
            // leaves 4 and the result is false.
            if (fillCount >= (scopeCount + 4)) {
                return true;
            }
        }
        return false;
    }
}
