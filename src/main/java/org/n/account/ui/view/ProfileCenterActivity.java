/*
 * Shows and edits the signed-in user's profile. It loads the current account, fetches the full
 * user record over the network, fills the screen's rows and sends each edit back to the server.
 * Two copies of the user are kept: mRawUser mirrors what the server last confirmed and mTempUser
 * collects the pending change. An edit writes into mTempUser and updateInfo sends it; on success
 * the local store is updated and mRawUser becomes a clone of mTempUser, and on failure mTempUser
 * is reset from mRawUser. Sub-screens and system pickers return through onActivityResult by
 * request code, and photos pass through a crop screen before upload. The scopes array decides
 * which optional rows are shown and which fields count towards the completion bar.
 */
package org.n.account.ui.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.n.account.core.AccountSDK;
import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.constant.AlexConstant;
import org.n.account.core.constant.Constant;
import org.n.account.core.contract.impl.FacebookAuthHelper;
import org.n.account.core.contract.impl.IAuthCallback;
import org.n.account.core.data.NjordAccountReceiver;
import org.n.account.core.model.Account;
import org.n.account.core.model.Address;
import org.n.account.core.model.BindInfo;
import org.n.account.core.model.Education;
import org.n.account.core.model.User;
import org.n.account.core.model.UserModel;
import org.n.account.core.net.CerHelper;
import org.n.account.core.utils.AccountSdkProp;
import org.n.account.core.utils.DialogUtils;
import org.n.account.core.utils.Utils;
import org.n.account.net.NetCode;
import org.n.account.net.OkNetClient;
import org.n.account.net.impl.INetCallback;
import org.n.account.ui.R;
import org.n.account.ui.component.cropview.CropUtil;
import org.n.account.ui.data.LocalCountry;
import org.n.account.ui.utils.UIAccountUtils;

/**
 * 个人资料中心
 */
public class ProfileCenterActivity extends SDKActivity implements View.OnClickListener {

    /**
     * Value views for each profile row. They are looked up once in initViews, filled in bulk by
     * showUserInfo, and refreshed one at a time by the success branch of updateInfo after an edit.
     */
    public TextView mNameTv;
    public TextView mGenderTv;
    public TextView mRegionTv;
    public TextView mWhatsUpTv;
    public TextView mEducationTv;
    public TextView mIdTv;
    public TextView mHobbiesTv;
    public TextView mBindFBTv;
    public TextView mBindGPTv;
    public TextView mBindTWTv;
    public TextView mBindPhoneTv;
    public TextView mBindEmailTv;
    public TextView mOccupationTv;
    public TextView mBirthdayTv;
    public TextView mAddressTv;

    /**
     * Whether each binding type currently exists. setBindInfo keeps them in step with the row
     * text. The click handler reads mFbBinded to choose between starting authorization and asking
     * for confirmation to unbind.
     */
    public boolean mFbBinded;
    public boolean mGpBinded;
    public boolean mTwBinded;
    public boolean mEmailBinded;
    public boolean mPhoneBinded;

    public ImageView mHeaderImg;
    public ImageView mBgImg;

    /**
     * Server-confirmed copy of the user. It stays null until the first getUserInfo succeeds, and
     * every row's click handler returns early while it is null, so nothing can be edited before
     * the profile has loaded.
     */
    public User mRawUser;
    /**
     * Working copy that edits write into before they are sent. It becomes the new mRawUser after a
     * successful save and is replaced by a fresh clone of mRawUser after a failed one.
     */
    public User mTempUser;
    /**
     * Performs the network calls for fetch, update, upload, bind and unbind. It is created in
     * onLoad, and initUser does nothing until it exists.
     */
    public UserModel userModel;

    /**
     * Request codes for the photo flow: camera capture and gallery pick both feed the crop screen,
     * whose result comes back under the crop code. The capture and gallery codes also serve as
     * permission request codes.
     */
    public static final int REQUEST_TAKE_PHOTO_CODE = 306;
    public static final int REQUEST_CHOOSE_PHOTO_CODE = 307;
    public static final int REQUEST_CROP_PHOTO_CODE = 308;

    /**
     * Request codes for the edit sub-screens. Besides routing onActivityResult, they are passed as
     * editType to updateInfo, which uses them to pick the single row to refresh after a successful
     * save.
     */
    public static final int REQUEST_EDIT_NAME_CODE = 309;
    public static final int REQUEST_EDIT_REGION_CODE = 310;
    public static final int REQUEST_EDIT_WHATSUP_CODE = 311;
    public static final int REQUEST_EDIT_ID_CODE = 312;
    public static final int REQUEST_EDIT_HOBBIES_CODE = 313;

    /**
     * Codes in the 320s work the same way. Education, gender and birthday are edited in dialogs on
     * this screen, but they still pass their code to updateInfo so the matching row is refreshed.
     */
    public static final int REQUEST_EDIT_EDUCATION_CODE = 320;
    public static final int REQUEST_EDIT_ADDRESS_CODE = 321;
    public static final int REQUEST_EDIT_WORK_EXP_CODE = 322;
    public static final int REQUEST_EDIT_GENDER_CODE = 323;
    public static final int REQUEST_BIRTHDAY_CODE = 324;

    /**
     * Created lazily on first use and then reused. mTipsDialog is shared by the unbind
     * confirmation, the bind and unbind error notices and the logout confirmation, so each caller
     * reconfigures its text and confirm action.
     */
    public Dialog mPhotoDialog;
    public Dialog mTipsDialog;
    public Dialog mGenderDialog;

    /**
     * Built together with their dialogs: the gender radio group with mGenderDialog, and the
     * confirm and message views with mTipsDialog.
     */
    public RadioGroup mGenderRdg;
    public TextView mTipsSureTv;
    public TextView mTipsContentTv;

    public String tmpHeaderPic;
    /**
     * Where the camera is asked to write its picture. It is kept in a field because
     * onActivityResult hands this URI, not the result intent's data, to the crop screen.
     */
    public Uri takePhotoFileUri;

    /**
     * 0 for the header photo and 1 for the background. It is set just before the photo dialog
     * opens and is sent to the crop screen as crop_shape. uploadAvatar reads it to choose hpic or
     * bpic and which image view to update.
     */
    public int cropType = 0;
    /**
     * Created on the first bind tap. onActivityResult forwards any request code it does not handle
     * itself to this helper.
     */
    public FacebookAuthHelper facebookAuthHelper;
    /**
     * Set once any save or upload succeeds. After that showUserInfo does nothing, so a later fetch
     * cannot repaint rows that already show newer local edits; the hobbies refetch clears it.
     * initUser also skips its store write when this is set.
     */
    public boolean hasUpdate = false;
    /**
     * Set when the hobbies web page is opened through the page strategy. onResume clears it and
     * refetches the user once.
     */
    public boolean hasUpdateHobbies = false;
    /**
     * The region currently shown. It comes from the address country code in showUserInfo or from
     * the region picker result, and it is handed back to the picker so the current choice can be
     * shown.
     */
    public LocalCountry selectCountry;

    public TextView mManageTv;

    public EducationSelectDialog educationSelectDialog;
    public Button logoutBtn;
    public boolean googleAuthStart;

    /**
     * Profile field codes taken from the launching intent, saved state or CerHelper's stored copy.
     * Codes 1 to 6 are region, what's up, hobbies, occupation, education and address. A null array
     * or one containing 0 selects the defaults described in initListeners and
     * handleProfileProcess.
     */
    public int[] scopes;

    public ImageView backImg;
    /**
     * Theme resource of this activity, read by reflection and passed to every sub-screen as
     * theme_id. It stays 0 if the lookup fails.
     */
    public int themeResId;
    /**
     * The signed-in account. Its nickname and picture URL are updated and saved when the user
     * record changes here.
     */
    public Account account;

    /**
     * Completion banner views. The percentage text, the bar and the reward text are filled by
     * handleProfileProcess and showProfileProgress, and onDestroy logs the last percentage shown.
     */
    public TextView mTextProgress;
    public View llProfileProcess;
    public ProgressBar profileProgressBar;
    public TextView mTextGold;

    /**
     * Restores scopes saved by onSaveInstanceState, so a recreated activity keeps the same field
     * set.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_profie);
        if (savedInstanceState != null) {
            scopes = savedInstanceState.getIntArray("profile_scopes");
        }
    }

    /**
     * Scopes from the intent take priority and are also stored through CerHelper. When the intent
     * has none, the stored copy is used, so a launch without the extra shows the same fields as
     * the last launch that had it.
     */
    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        scopes = intent.getIntArrayExtra("profile_scopes");
        if (scopes == null) {
            scopes = CerHelper.getInstance().getProfileScopes();
        } else {
            CerHelper.getInstance().putProfileScopes(scopes);
        }
    }

    /**
     * Finds all views, then styles the title bar, back icon and progress bar from theme
     * attributes. It also reads the theme id and wires back navigation when the back icon is
     * visible.
     */
    @Override
    public void initViews() {
        mHeaderImg = Utils.findView(this, R.id.header_img);
        mNameTv = Utils.findView(this, R.id.name_tv);
        mGenderTv = Utils.findView(this, R.id.gender_tv);
        mRegionTv = Utils.findView(this, R.id.region_tv);
        mWhatsUpTv = Utils.findView(this, R.id.whats_up_tv);
        mIdTv = Utils.findView(this, R.id.id_tv);
        mHobbiesTv = Utils.findView(this, R.id.hobbies_tv);
        mBindFBTv = Utils.findView(this, R.id.facebook_tv);
        mBindGPTv = Utils.findView(this, R.id.google_tv);
        mBindTWTv = Utils.findView(this, R.id.twitter_tv);
        mBindPhoneTv = Utils.findView(this, R.id.phone_tv);
        mBindEmailTv = Utils.findView(this, R.id.email_tv);
        mEducationTv = Utils.findView(this, R.id.education_tv);
        mAddressTv = Utils.findView(this, R.id.address_tv);
        mBirthdayTv = Utils.findView(this, R.id.birthday_tv);
        mOccupationTv = Utils.findView(this, R.id.occupation_tv);
        mBgImg = Utils.findView(this, R.id.background_photo_img);
        backImg = Utils.findView(this, R.id.back_img);
        logoutBtn = Utils.findView(this, R.id.logout_btn);
        profileProgressBar = Utils.findView(this, R.id.process_bar);
        mTextProgress = Utils.findView(this, R.id.seek_bar_tv);
        mTextGold = Utils.findView(this, R.id.gold_tv);
        llProfileProcess = Utils.findView(this, R.id.ll_gold_tip);

        // Styling comes from the ProfileStyle attributes of the current theme. By default the back
        // icon is hidden, logout is shown and the title bar color is n_blue. The same color is
        // used for the progress fill and the percentage text.
        Resources.Theme theme = getTheme();
        if (null != theme) {
            TypedArray typedArray = theme.obtainStyledAttributes(R.styleable.ProfileStyle);
            boolean showBackIcon = typedArray.getBoolean(R.styleable.ProfileStyle_profile_show_back_icon, false);
            boolean showLogout = typedArray.getBoolean(R.styleable.ProfileStyle_profile_show_logout, true);
            int defaultColor = getResources().getColor(R.color.n_blue);
            int color = typedArray.getColor(R.styleable.ProfileStyle_profile_titleBar_background, defaultColor);
            backImg.setVisibility(showBackIcon ? View.VISIBLE : View.GONE);
            logoutBtn.setVisibility(showLogout ? View.VISIBLE : View.GONE);
            // Below Lollipop, the back icon is tinted by hand through DrawableCompat with the
            // theme's title text color list.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Drawable backImgDrawable = DrawableCompat.wrap(backImg.getDrawable());
                ColorStateList colors = typedArray.getColorStateList(R.styleable.ProfileStyle_profile_titleBar_textColor);
                DrawableCompat.setTintList(backImgDrawable, colors);
                backImg.setImageDrawable(backImgDrawable);
            }
            // Builds a two-layer progress drawable: a rounded track in profile_seek_bg and a
            // rounded fill in the title color, both with a 6 dp corner radius. The fill is wrapped
            // in a left-anchored ScaleDrawable, so as the bar's level rises the fill grows from
            // the left edge.
            PaintDrawable bgDrawable = new PaintDrawable(getResources().getColor(R.color.profile_seek_bg));
            bgDrawable.setCornerRadius(UIAccountUtils.dp2px(this, 6));
            PaintDrawable proDrawable = new PaintDrawable(color);
            proDrawable.setCornerRadius(UIAccountUtils.dp2px(this, 6));
            Drawable[] drawables = {bgDrawable, new ScaleDrawable(proDrawable, Gravity.LEFT, 1.0f, 0)};
            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            profileProgressBar.setProgressDrawable(layerDrawable);
            mTextProgress.setTextColor(color);
            typedArray.recycle();
            // getThemeResId is looked up on ContextThemeWrapper by reflection. Any failure is
            // swallowed and leaves themeResId at 0.
            try {
                Method method = ContextThemeWrapper.class.getMethod("getThemeResId");
                themeResId = (int) method.invoke(this);
            } catch (Exception e) {
            }
        }
        // With a translucent status bar, the title bar's top padding is set to the status bar
        // height so its content sits below the status bar. The left, right and bottom padding are
        // kept.
        if (isTranslucent()) {
            View titleBar = Utils.findView(this, R.id.title_bar_layout);
            if (titleBar != null) {
                final int titleStatusHeight = Utils.getStatusHeight(this);
                titleBar.setPadding(
                        titleBar.getPaddingLeft(),
                        titleStatusHeight,
                        titleBar.getPaddingRight(),
                        titleBar.getPaddingBottom());
            }
        }
        // Back navigation is wired only when the back icon is visible. The title text and the icon
        // both finish the activity, and they ignore taps once finishing has begun.
        if (backImg.getVisibility() == View.VISIBLE) {
            Utils.findView(this, R.id.title_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFinishing()) {
                        return;
                    }
                    finish();
                }
            });

            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isFinishing()) {
                        return;
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Without a signed-in account, ACCOUNT_DATA_ERROR_TOKEN goes to the SDK exception handler if
     * one is set; otherwise the login screen opens with the same scopes. Either way this screen
     * closes. With an account, the cached avatar and nickname are shown at once, before the full
     * user is fetched.
     */
    @Override
    public void onLoad() {
        userModel = new UserModel(this);
        account = NjordAccountManager.getCurrentAccount(this);
        if (account == null) {
            if (AccountSDK.getExceptionHandler() != null) {
                AccountSDK.getExceptionHandler().handleException(this, NetCode.ACCOUNT_DATA_ERROR_TOKEN, "");
            } else {
                AccountUIHelper.startLogin(ProfileCenterActivity.this, scopes);
            }
            finish();
            return;
        }
        showAccountInfo();
        initUser(false);
        // A guest has no logout button and no bind_facebook row. Facebook hides only that row, and
        // every other type shows it.
        if (account.mLoginType == Constant.LoginType.GUEST) {
            logoutBtn.setVisibility(View.GONE);
            findViewById(R.id.bind_facebook_line).setVisibility(View.GONE);
            findViewById(R.id.bind_facebook_layout).setVisibility(View.GONE);
        } else if (account.mLoginType == Constant.LoginType.FACEBOOK) {
            findViewById(R.id.bind_facebook_line).setVisibility(View.GONE);
            findViewById(R.id.bind_facebook_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bind_facebook_line).setVisibility(View.VISIBLE);
            findViewById(R.id.bind_facebook_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the user, replaces both copies and refills the rows. isResume is true when called
     * from onResume after the hobbies page; that call stops after showing the data and skips the
     * account update and the progress refresh. Failures are ignored, so mRawUser stays null if
     * nothing has loaded and every row stays inert.
     */
    private void initUser(final boolean isResume) {
        if (null == userModel) return;
        userModel.getUserInfo(new INetCallback<User>() {

            @Override
            public void onStart() {
                showLoading("", true);
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }

            @Override
            public void onSuccess(User user) {
                if (user == null) {
                    return;
                }
                // A response that arrives after the activity started finishing is dropped before
                // any state or view is touched.
                if (isFinishing()) return;
                mRawUser = user;
                // mTempUser is a clone, so edits never touch mRawUser until the server confirms
                // them.
                mTempUser = mRawUser.clone();
                showUserInfo(user);
                if (isResume) return;
                // Only on the first load and before any save: a user whose mUserState is -1 is
                // copied into the account record, and the update action is broadcast if
                // updateAccountByUser returns true. The user is then written to the local store.
                if (!hasUpdate && user.mUserState == -1) {
                    if (account != null) {
                        if (account.updateAccountByUser(ProfileCenterActivity.this, mRawUser)) {
                            NjordAccountReceiver.postAccountAction(ProfileCenterActivity.this, Constant.ACTION_UPDATE_INFO);
                        }
                    }
                    mRawUser.updateOrInsert(ProfileCenterActivity.this,
                            null, true);
                }
                showProfileProgress(user);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Fills the header from the account record alone, so the avatar and name appear before the
     * network fetch returns.
     */
    private void showAccountInfo() {
        showImg(mHeaderImg, account.mPictureUrl);
        mNameTv.setText(account.mNickName == null ? "" : account.mNickName);
    }

    /**
     * Refills every row from a freshly fetched user. If a save already succeeded in this session
     * since the last hobbies refetch, the rows already show newer data and are left as they are.
     */
    private void showUserInfo(User user) {
        if (hasUpdate) return;
        showImg(mHeaderImg, user.mPictureUrl);
        showImg(mBgImg, user.mBGPictureUrl);
        mNameTv.setText(user.mNickName == null ? "" : user.mNickName);
        mIdTv.setText(user.mUserName == null ? "" : user.mUserName);
        mGenderTv.setText(UIAccountUtils.getGenderStringResId(user.mGender));
        // The region row shows the localized name found by country code. With no address, or a
        // code that is not found, the row is blank and selectCountry becomes null.
        selectCountry = LocalCountry.findByAbbreviation(this, user.mAddress == null ? null : user.mAddress.countryCode);
        mRegionTv.setText(selectCountry == null ? "" : selectCountry.mName);
        mWhatsUpTv.setText(user.mSelfInfo == null ? "" : user.mSelfInfo);
        mHobbiesTv.setText(user.mHobbies == null ? "" : UIAccountUtils.hobbiesToString(user.mHobbies));
        // Binding map keys are binding type numbers stored as strings, such as "3". Entries with
        // null values are skipped. Each remaining entry sets its row's text and flag through
        // setBindInfo.
        if (user.mBindInfoMap != null && !user.mBindInfoMap.isEmpty()) {
            for (Map.Entry<String, BindInfo> entry : user.mBindInfoMap.entrySet()) {
                int type = Integer.parseInt(entry.getKey());
                BindInfo bindInfo = entry.getValue();
                if (bindInfo == null) {
                    continue;
                }
                setBindInfo(type, bindInfo, true);
            }
        }
        mOccupationTv.setText(user.mWorkExp == null ? "" : user.mWorkExp);
        mEducationTv.setText(user.mEducation == null ? "" : user.mEducation.toString());
        mAddressTv.setText(user.mAddress == null || user.mAddress.address == null ? "" : user.mAddress.address);
        // Birthdays are stored as MM/dd/yyyy in the US locale and shown as yyyy-MM-dd; for example
        // 03/07/1995 becomes 1995-03-07. An empty or unparsable value leaves birthday null, which
        // clears the row.
        String birthday = null;
        if (!TextUtils.isEmpty(user.mBirthyDate)) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            try {
                Date date = format.parse(user.mBirthyDate);
                format.applyPattern("yyyy-MM-dd");
                birthday = format.format(date);
            } catch (Exception e) {
            }
        }

        mBirthdayTv.setText(birthday);
    }

    /**
     * The completion banner is hidden when AccountUIHelper.isFill reports the scoped fields filled
     * or when no reward amount is configured. Otherwise the bar is computed and the reward text is
     * rendered as HTML with the amount put into profile_top_tip.
     */
    private void showProfileProgress(User user) {
        if (AccountUIHelper.isFill(this, scopes) || TextUtils.isEmpty(getRewardGold())) {
            llProfileProcess.setVisibility(View.GONE);
        } else {
            llProfileProcess.setVisibility(View.VISIBLE);
            handleProfileProcess(user);
            mTextGold.setText(Html.fromHtml(getString(R.string.profile_top_tip, getRewardGold())));
        }
    }

    /**
     * 获取奖励的金币数
     *
     * @return the gold amount to award.
     */
    private String getRewardGold() {
        // Reads k_ra_imp_info from the reward bundle of the profile config. The result is null
        // when the config or the bundle is absent, and that hides the banner.
        if (AccountUIHelper.getProfileConfig() != null) {
            Bundle bd = AccountUIHelper.getProfileConfig().getRewardConfig();
            if (bd != null) {
                return bd.getString("k_ra_imp_info");
            }
        }
        return null;
    }

    /**
     * Counts filled fields against counted fields to set the bar, and shows a percentage rounded
     * down to a multiple of five. It repeats the hide checks of showProfileProgress because
     * updateInfo calls it directly after every save.
     */
    private void handleProfileProcess(User user) {
        if (AccountUIHelper.isFill(ProfileCenterActivity.this, scopes)
                || TextUtils.isEmpty(getRewardGold())) {
            return;
        }
        if (null == user) {
            return;
        }
        // Four base fields always count: a non-empty avatar URL, a nickname, a gender of 0, 1 or
        // 2, and a birthday. So both totals start with these four.
        int totalProfileNum = 0;
        int num = 0;
        num = !TextUtils.isEmpty(user.mPictureUrl) ? (++num) : num;
        num = !TextUtils.isEmpty(user.mNickName) ? (++num) : num;
        num = (user.mGender == Constant.Gender.MALE || user.mGender == Constant.Gender.FEMALE || user.mGender == Constant.Gender.UNKNOWN) ? (++num) : num;
        num = !TextUtils.isEmpty(user.mBirthyDate) ? (++num) : num;
        // A null scope array, or one containing 0 anywhere, is treated as codes 1, 3, 4, 5 and 6,
        // which gives nine counted fields in total.
        int[] profileScopes = this.scopes;
        if (profileScopes == null) {
            totalProfileNum = 4;
            profileScopes = new int[]{1, 3, 4, 5, 6};
        } else {
            totalProfileNum = 4;
        }

        int len = profileScopes.length;
        for (int i = 0; i < len; i++) {
            if (profileScopes[i] == 0) {
                profileScopes = new int[]{1, 3, 4, 5, 6};
                break;
            }
        }
        // Each recognized code adds one to the total, and one to num if its field is set. Region
        // needs a country code, hobbies a non-empty list, occupation non-empty text, education any
        // value and address non-empty address text. A code listed twice counts twice.
        for (int code : profileScopes) {
            switch (code) {
                case 1:
                    num = user.mAddress != null && !TextUtils.isEmpty(user.mAddress.countryCode) ?
                            (++num) : num;
                    break;
                case 3:
                    num = (user.mHobbies != null && user.mHobbies.size() > 0) ? (++num) : num;
                    break;
                case 4:
                    num = !TextUtils.isEmpty(user.mWorkExp) ? (++num) : num;
                    break;
                case 5:
                    num = user.mEducation != null ? (++num) : num;
                    break;
                case 6:
                    num = (user.mAddress != null) && !TextUtils.isEmpty(user.mAddress.address) ? (++num) : num;
                    break;
                default:
                    // other scopes do not count towards the progress
                    continue;
            }
            totalProfileNum++;
        }
        if (num > totalProfileNum) {
            profileProgressBar.setMax(totalProfileNum);
            profileProgressBar.setProgress(totalProfileNum);
            mTextProgress.setText("100" + "%");
        } else {
            profileProgressBar.setMax(totalProfileNum);
            float per = (float) num / totalProfileNum;
            per = Math.round(per * 100);
            final int ten = ((int) per) % 10;
            per = (per - ten) + ((ten < 5) ? 0 : 5);
            mTextProgress.setText(((int) per) + "" + "%");
            profileProgressBar.setProgress(num);
        }
    }

    /**
     * Shows optional rows according to scopes. Null or code 0 shows region, what's up, occupation,
     * education and address; hobbies appears only when code 3 is listed. Rows not named stay as
     * the layout defines them. Every row then gets this activity as its click listener, hidden
     * ones included.
     */
    @Override
    public void initListeners() {
        if (scopes == null) {
            showAllInfoViews();
        } else {
            for (int code : scopes) {
                switch (code) {
                    case 0:
                        showAllInfoViews();
                        break;
                    case 1:
                        findViewById(R.id.region_layout_line).setVisibility(View.VISIBLE);
                        findViewById(R.id.region_layout).setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        findViewById(R.id.whats_up_layout_line).setVisibility(View.VISIBLE);
                        findViewById(R.id.whats_up_layout).setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        findViewById(R.id.hobbies_layout_line).setVisibility(View.VISIBLE);
                        findViewById(R.id.hobbies_layout).setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        findViewById(R.id.occupation_layout_line).setVisibility(View.VISIBLE);
                        findViewById(R.id.occupation_layout).setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        findViewById(R.id.education_layout_line).setVisibility(View.VISIBLE);
                        findViewById(R.id.education_layout).setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        findViewById(R.id.address_layout_line).setVisibility(View.VISIBLE);
                        findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        findViewById(R.id.head_photo_layout).setOnClickListener(this);
        findViewById(R.id.name_layout).setOnClickListener(this);
        findViewById(R.id.gender_layout).setOnClickListener(this);
        findViewById(R.id.region_layout).setOnClickListener(this);
        findViewById(R.id.whats_up_layout).setOnClickListener(this);
        findViewById(R.id.id_layout).setOnClickListener(this);
        findViewById(R.id.hobbies_layout).setOnClickListener(this);
        findViewById(R.id.occupation_layout).setOnClickListener(this);
        findViewById(R.id.education_layout).setOnClickListener(this);
        findViewById(R.id.address_layout).setOnClickListener(this);
        findViewById(R.id.birthday_layout).setOnClickListener(this);
        findViewById(R.id.bind_facebook_layout).setOnClickListener(this);
        findViewById(R.id.bind_google_layout).setOnClickListener(this);
        findViewById(R.id.bind_twitter_layout).setOnClickListener(this);
        findViewById(R.id.bind_phone_layout).setOnClickListener(this);
        findViewById(R.id.bind_email_layout).setOnClickListener(this);
        findViewById(R.id.background_layout).setOnClickListener(this);
    }

    /**
     * Shows every optional row except hobbies, which only an explicit code 3 reveals.
     */
    private void showAllInfoViews() {
        findViewById(R.id.region_layout_line).setVisibility(View.VISIBLE);
        findViewById(R.id.region_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.whats_up_layout_line).setVisibility(View.VISIBLE);
        findViewById(R.id.whats_up_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.occupation_layout_line).setVisibility(View.VISIBLE);
        findViewById(R.id.occupation_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.education_layout_line).setVisibility(View.VISIBLE);
        findViewById(R.id.education_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.address_layout_line).setVisibility(View.VISIBLE);
        findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
    }

    /**
     * The most recent fallback image download. Each showImg call that reaches the fallback
     * overwrites it, so onDestroy cancels only the last one started.
     */
    public Call imageCall;

    /**
     * 显示图片
     */
    private void showImg(final ImageView img, String url) {
        // An empty URL leaves whatever the image view already shows.
        if (TextUtils.isEmpty(url)) return;
        // When an image handler is installed, it loads a circular image with headphoto as
        // placeholder. Exceptions from it are swallowed, and no fallback download is tried.
        if (AccountSDK.getLoadImageHandler() != null && url != null) {
            try {
                AccountSDK.getLoadImageHandler().loadCircleImage(this, img, url,
                        ContextCompat.getDrawable(this, R.drawable.headphoto));
            } catch (Exception e) {
            }
            return;
        }
        // Fallback is a plain OkHttp download. OkHttp runs enqueue callbacks on a background
        // thread, so the decoded bitmap is posted to the UI thread. A failed request leaves the
        // view untouched. A body that cannot be decoded gives a null bitmap, which clears the
        // view.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        imageCall = client.newCall(request);
        imageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] data = response.body().bytes();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        img.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * One click handler for the profile rows and for views inside the photo and tips dialogs,
     * dispatched by view id. Every profile row returns while mRawUser is null, so taps before the
     * first successful fetch do nothing.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.head_photo_layout) {
            if (null == mRawUser) return;
            cropType = 0;
            showChoosePhotoDialog();
        } else if (viewId == R.id.background_layout) {
            if (null == mRawUser) return;
            cropType = 1;
            showChoosePhotoDialog();
        } else if (viewId == R.id.dialog_take_photo_tv) {
            DialogUtils.dismissDialog(mPhotoDialog);
            // The photo dialog is dismissed first. If permissions are missing, a request starts
            // and onRequestPermissionsResult continues the flow under the same code.
            if (ensurePermissions(REQUEST_TAKE_PHOTO_CODE)) {
                takePhoto();
            }
        } else if (viewId == R.id.dialog_choose_album_tv) {
            DialogUtils.dismissDialog(mPhotoDialog);
            if (ensurePermissions(REQUEST_CHOOSE_PHOTO_CODE)) {
                choosePhoto();
            }
        } else if (viewId == R.id.dialog_cancel_tv) {
            DialogUtils.dismissDialog(mPhotoDialog);
        } else if (viewId == R.id.name_layout) {
            if (null == mRawUser) return;
            // Text edits open the shared edit screen with the current row text, a title, a length
            // limit, the theme and an edit_type naming the field. The limits are 12 for name and
            // ID, 60 for what's up and -1 for occupation and address. The result returns under the
            // matching request code.
            Intent intentName = new Intent(this, AccountSdkUiUtil.getUIEditContentActivity());
            intentName.putExtra("content", mNameTv.getText().toString());
            intentName.putExtra("title", getString(R.string.edit_name));
            intentName.putExtra("limit_num", 12);
            intentName.putExtra("theme_id", themeResId);
            intentName.putExtra(Constant.IntentKey.EDIT_TYPE, Constant.EditType.NAME);
            startActivityForResult(intentName, REQUEST_EDIT_NAME_CODE);
        } else if (viewId == R.id.gender_layout) {
            if (null == mRawUser) return;
            // The gender dialog preselects the gender held in mTempUser, which may differ from
            // mRawUser only while a save is pending.
            showSetGenderDialog(mTempUser.mGender);
        } else if (viewId == R.id.region_layout) {
            if (null == mRawUser) return;
            // The region picker receives the current selectCountry, which is null when no region
            // is set.
            Intent intent = new Intent(this, AccountSdkUiUtil.getUISelectRegionActivity());
            intent.putExtra("region", selectCountry);
            intent.putExtra("theme_id", themeResId);
            startActivityForResult(intent, REQUEST_EDIT_REGION_CODE);
        } else if (viewId == R.id.whats_up_layout) {
            if (null == mRawUser) return;
            Intent intentWhatsUp = new Intent(this, AccountSdkUiUtil.getUIEditContentActivity());
            intentWhatsUp.putExtra("content", mWhatsUpTv.getText().toString());
            intentWhatsUp.putExtra("title", getString(R.string.default_what_s_up));
            intentWhatsUp.putExtra("limit_num", 60);
            intentWhatsUp.putExtra("theme_id", themeResId);
            intentWhatsUp.putExtra(Constant.IntentKey.EDIT_TYPE, Constant.EditType.WHATSUP);
            startActivityForResult(intentWhatsUp, REQUEST_EDIT_WHATSUP_CODE);
        } else if (viewId == R.id.id_layout) {
            if (null == mRawUser) return;
            Intent intentId = new Intent(this, AccountSdkUiUtil.getUIEditContentActivity());
            intentId.putExtra("content", mIdTv.getText().toString());
            intentId.putExtra("title", getString(R.string.default_id));
            intentId.putExtra("limit_num", 12);
            intentId.putExtra("theme_id", themeResId);
            intentId.putExtra(Constant.IntentKey.EDIT_TYPE, Constant.EditType.USERID);
            startActivityForResult(intentId, REQUEST_EDIT_ID_CODE);
        } else if (viewId == R.id.hobbies_layout) {
            if (null == mRawUser) return;
            // Hobbies are edited on a web page whose URL comes from AccountSdkProp; with no URL
            // nothing opens. A page strategy opens it and sets hasUpdateHobbies so onResume
            // refetches. Otherwise an ACTION_VIEW intent opens it and no refetch is scheduled.
            // Exceptions, such as having no app to open the link, are swallowed.
            try {
                AccountSdkProp accountSdkProp = AccountSdkProp.getInstance(this);
                String url = accountSdkProp.getHobbiesUrl();
                if (TextUtils.isEmpty(url)) return;
                if (AccountSDK.getPageStrategy() != null) {
                    AccountSDK.getPageStrategy().onWebPageOpen(this, url, null);
                    hasUpdateHobbies = true;
                } else {
                    Intent intentHobbies = new Intent();
                    intentHobbies.setAction(Intent.ACTION_VIEW);
                    intentHobbies.setData(Uri.parse(url));
                    startActivity(intentHobbies);
                }
            } catch (Exception e) {
            }
        } else if (viewId == R.id.occupation_layout) {
            if (null == mRawUser) return;
            Intent intentOccupation = new Intent(ProfileCenterActivity.this, AccountSdkUiUtil.getUIEditContentActivity());
            intentOccupation.putExtra("content", mOccupationTv.getText().toString());
            intentOccupation.putExtra("title", getString(R.string.default_occupation));
            intentOccupation.putExtra("limit_num", -1);
            intentOccupation.putExtra("theme_id", themeResId);
            intentOccupation.putExtra(Constant.IntentKey.EDIT_TYPE, Constant.EditType.OCCUPATION);
            startActivityForResult(intentOccupation, REQUEST_EDIT_WORK_EXP_CODE);
        } else if (viewId == R.id.education_layout) {
            if (null == mRawUser) return;
            showChooseEducationDialog();
        } else if (viewId == R.id.address_layout) {
            if (null == mRawUser) return;
            Intent intentAddress = new Intent(this, AccountSdkUiUtil.getUIEditContentActivity());
            // Address editing passes the whole Address object rather than row text, and the edit
            // screen returns an Address under the address extra.
            intentAddress.putExtra("address", mRawUser.mAddress);
            intentAddress.putExtra("title", getString(R.string.default_address));
            intentAddress.putExtra("limit_num", -1);
            intentAddress.putExtra("theme_id", themeResId);
            intentAddress.putExtra(Constant.IntentKey.EDIT_TYPE, Constant.EditType.ADDRESS);
            startActivityForResult(intentAddress, REQUEST_EDIT_ADDRESS_CODE);
        } else if (viewId == R.id.birthday_layout) {
            if (null == mRawUser) return;
            // The picker starts at the stored birthday when it parses as MM/dd/yyyy, and at today
            // otherwise.
            String currentDay = mRawUser.mBirthyDate;
            final Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(System.currentTimeMillis());
            if (!TextUtils.isEmpty(currentDay)) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    instance.setTime(format.parse(currentDay));
                } catch (ParseException e) {
                }
            }

            // From Lollipop the material light alert dialog theme is used, and the holo light
            // theme before that.
            int theme;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                theme = android.R.style.Theme_Material_Light_Dialog_Alert;
            } else {
                theme = AlertDialog.THEME_HOLO_LIGHT;
            }

            DatePickerDialog picker = new DatePickerDialog(this, theme,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            // The picker gives a zero-based month, which Calendar also uses, and
                            // SimpleDateFormat's MM prints it one-based. Picking 7 March 1995
                            // arrives as month 2 and is stored as 03/07/1995.
                            instance.set(year, month, dayOfMonth);
                            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                            String dateString = format.format(instance.getTime());
                            mTempUser.mBirthyDate = dateString;
                            // The new date is sent at once. The row changes only in updateInfo's
                            // success branch, and a failure leaves the old date showing.
                            updateInfo(true, REQUEST_BIRTHDAY_CODE);
                            if (AccountSDK.getAlexLogWatcher() != null) {
                                Bundle params = new Bundle();
                                params.putString("name_s", "AC_op_profile");
                                params.putString("category_s", "Update_birthday");
                                params.putString("trigger_s", dateString);
                                AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
                            }
                        }
                    }, instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
            picker.show();
        } else if (viewId == R.id.bind_facebook_layout) {
            if (null == mRawUser) return;
            // When not bound, authorization runs and the returned token is bound as FACEBOOK. When
            // bound, the tips dialog asks for confirmation with FACEBOOK as the confirm view's tag,
            // and confirming routes back to this handler. The auth helper's start and error
            // callbacks do nothing.
            if (!mFbBinded) {
                if (facebookAuthHelper == null) {
                    facebookAuthHelper = new FacebookAuthHelper(this);
                }
                facebookAuthHelper.authenticate(new IAuthCallback() {
                    @Override
                    public void onSuccess(int biz_call_id, String token) {
                        // A successful authorization is logged with its source page before the
                        // bind request starts.
                        if (AccountSDK.getAlexLogWatcher() != null) {
                            Bundle params = new Bundle();
                            params.putString("name_s", "AC_op_auth");
                            params.putString("category_s", "facebook");
                            params.putString("from_source_s", "page_profile");
                            params.putString("result_code_s", "true");
                            AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
                        }
                        bind(Constant.LoginType.FACEBOOK, getString(R.string.facebook), token);
                    }

                    @Override
                    public void onStart(int biz_call_id) {

                    }

                    @Override
                    public void onError(int biz_call_id, String error_msg) {

                    }
                });
            } else {
                showTipsDialog(Constant.LoginType.FACEBOOK, String.format(Locale.US, getString(R.string.notice_unbind), getString(R.string.facebook)), this);
            }
        } else if (viewId == R.id.dialog_tips_sure_tv) {
            DialogUtils.dismissDialog(mTipsDialog);
            if (null == mRawUser) return;
            // The tag that showTipsDialog stores holds the binding type, and confirming unbinds
            // that type. This branch is reached only when this activity was passed as the confirm
            // listener.
            Integer tag = (Integer) view.getTag();
            unbind(tag);
        } else if (viewId == R.id.dialog_tips_cancel_tv) {
            DialogUtils.dismissDialog(mTipsDialog);
        }
    }

    private void showTipsDialog(int bindType, String content, View.OnClickListener clickListener) {
        showTipsDialog(bindType, content, null, clickListener);
    }

    /**
     * Reuses one dialog for both confirmations and notices. The confirm text defaults to the
     * unbind label. Without a listener the confirm view only dismisses; with one it is replaced on
     * every call, so the last caller decides what confirm does. The binding type is stored as the
     * tag for onClick to read.
     */
    private void showTipsDialog(final int bindType, String tipsContent, String btnContent, final View.OnClickListener onClickListener) {
        if (mTipsDialog == null) {
            mTipsDialog = new Dialog(this, R.style.AccountUIDialog_Center);
            mTipsDialog.setCanceledOnTouchOutside(true);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_tips, null);
            mTipsSureTv = contentView.findViewById(R.id.dialog_tips_sure_tv);
            // Cancel is always routed to onClick, which only dismisses the dialog.
            contentView.findViewById(R.id.dialog_tips_cancel_tv).setOnClickListener(this);
            mTipsContentTv = contentView.findViewById(R.id.dialog_tips_content_tv);
            mTipsDialog.setContentView(contentView);
        }
        if (!TextUtils.isEmpty(btnContent)) {
            mTipsSureTv.setText(btnContent);
        } else {
            mTipsSureTv.setText(R.string.unbind);
        }

        if (onClickListener == null) {
            mTipsSureTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissDialog(mTipsDialog);
                }
            });
        } else {
            mTipsSureTv.setOnClickListener(onClickListener);
        }

        mTipsSureTv.setTag(bindType);
        mTipsContentTv.setText(tipsContent);
        DialogUtils.showDialog(mTipsDialog);
    }

    /**
     * Opens a content picker for any openable image. If no picker app exists, the exception is
     * swallowed and nothing happens.
     */
    private void choosePhoto() {
        Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoIntent.setType("image/*");
        try {
            startActivityForResult(photoIntent, REQUEST_CHOOSE_PHOTO_CODE);
        } catch (Exception e) {
        }
    }

    /**
     * Names the file take_photo_ plus the current time in milliseconds with .jpg, in the photo
     * cache directory, and asks the camera to write there. From Nougat a file URI cannot be shared
     * with another app, so a FileProvider URI under the package name plus .fileprovider is used;
     * earlier versions use the file URI.
     */
    private void takePhoto() {
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String name = "take_photo_" + System.currentTimeMillis() + ".jpg";
        File file = new File(UIAccountUtils.getPhotoCacheDir(this), name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePhotoFileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            takePhotoFileUri = Uri.fromFile(file);
        }
        intentTakePhoto.putExtra("orientation", 0);
        intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoFileUri);
        try {
            startActivityForResult(intentTakePhoto, REQUEST_TAKE_PHOTO_CODE);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the photo source dialog once. Its three items are routed to onClick, where each one
     * dismisses the dialog.
     */
    private void showChoosePhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog = new Dialog(this, R.style.AccountUIDialog_Center);
            mPhotoDialog.setCanceledOnTouchOutside(true);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_photo, null);
            contentView.findViewById(R.id.dialog_take_photo_tv).setOnClickListener(this);
            contentView.findViewById(R.id.dialog_choose_album_tv).setOnClickListener(this);
            contentView.findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
            mPhotoDialog.setContentView(contentView);
        }

        DialogUtils.showDialog(mPhotoDialog);
    }

    /**
     * The dismiss listener is set again on every open. On dismiss, a selected education with a
     * non-empty label goes into mTempUser, is logged and is saved; dismissing with no selection
     * changes nothing. The current row text is passed so the dialog can preselect it.
     */
    public void showChooseEducationDialog() {
        if (educationSelectDialog == null) {
            educationSelectDialog = new EducationSelectDialog(this);
        }
        educationSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Education selectEdu = educationSelectDialog.getSelectEdu();
                if (selectEdu == null) {
                    return;
                }
                String label = selectEdu.toString();
                if (TextUtils.isEmpty(label)) {
                    return;
                }
                mTempUser.mEducation = selectEdu;
                if (AccountSDK.getAlexLogWatcher() != null) {
                    Bundle params = new Bundle();
                    params.putString("name_s", "AC_op_profile");
                    params.putString("category_s", "Update_education");
                    params.putString("trigger_s", selectEdu.toString());
                    AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
                }
                updateInfo(true, REQUEST_EDIT_EDUCATION_CODE);
            }
        });
        educationSelectDialog.setCurrentEducation(mEducationTv.getText().toString());
        DialogUtils.showDialog(educationSelectDialog);
    }

    /**
     * The change listener is removed before check() so that preselecting the current gender is not
     * taken as a user choice, then it is set again. Gender 1 selects gender_male_rb and 2 selects
     * gender_female_rb; 0 or any other value selects gender_secrecy_rb.
     */
    private void showSetGenderDialog(int gender) {
        if (mGenderDialog == null) {
            mGenderDialog = new Dialog(this, R.style.AccountUIDialog_Center);
            mGenderDialog.setCanceledOnTouchOutside(true);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_gender, null);
            mGenderRdg = Utils.findView(view, R.id.gender_rdg);
            mGenderDialog.setContentView(view);
        }
        mGenderRdg.setOnCheckedChangeListener(null);
        int choiceId = R.id.gender_secrecy_rb;
        switch (gender) {
            case Constant.Gender.FEMALE:
                choiceId = R.id.gender_female_rb;
                break;
            case Constant.Gender.MALE:
                choiceId = R.id.gender_male_rb;
                break;
            case Constant.Gender.UNKNOWN:
                choiceId = R.id.gender_secrecy_rb;
                break;
        }
        mGenderRdg.check(choiceId);

        mGenderRdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                int newGender = 0;
                if (id == R.id.gender_male_rb) {
                    newGender = 1;
                } else if (id == R.id.gender_female_rb) {
                    newGender = 2;
                }
                mTempUser.mGender = newGender;
                mGenderDialog.dismiss();
                if (AccountSDK.getAlexLogWatcher() != null) {
                    Bundle params = new Bundle();
                    params.putString("name_s", "AC_op_profile");
                    params.putString("category_s", "Update_gender");
                    params.putString("trigger_s", newGender + "");
                    AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
                }
                updateInfo(true, REQUEST_EDIT_GENDER_CODE);
            }
        });

        DialogUtils.showDialog(mGenderDialog);
    }

    /**
     * Returns true when the needed runtime permissions are granted: storage and camera for
     * capture, storage alone for the gallery. Otherwise it requests them under the same code and
     * returns false. Any other code always passes.
     */
    private boolean ensurePermissions(int reqCode) {
        String[] permissions = null;
        if (reqCode == REQUEST_TAKE_PHOTO_CODE) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, reqCode);
                return false;
            }
        } else if (reqCode == REQUEST_CHOOSE_PHOTO_CODE) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, reqCode);
                return false;
            }
        }

        return true;
    }

    /**
     * Capture resumes only if every requested permission was granted, and does nothing otherwise.
     * The gallery checks only the first result and shows a toast when it is denied. An empty
     * result array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_TAKE_PHOTO_CODE) {
            if (grantResults != null && grantResults.length > 0) {
                boolean all = true;
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        all = false;
                    }
                }
                if (all) {
                    takePhoto();
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_PHOTO_CODE) {
            if (grantResults != null && grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored for every code, including those the default branch
     * would forward to the auth helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The camera's picture is at takePhotoFileUri rather than in data. It is passed to the
            // crop screen with the current crop shape.
            case REQUEST_TAKE_PHOTO_CODE:
                Intent takePhotoIntent = new Intent(this, AccountSdkUiUtil.getUICropPhotoActivity());
                takePhotoIntent.setData(takePhotoFileUri);
                takePhotoIntent.putExtra("crop_shape", cropType);
                startActivityForResult(takePhotoIntent, REQUEST_CROP_PHOTO_CODE);
                break;
            case REQUEST_CHOOSE_PHOTO_CODE:
                if (data == null) {
                    break;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    break;
                }
                // Only jpg or png pass, judged by Utils.getImageType on the path resolved by
                // CropUtil. Anything else reports NEED_TOAST with the unsupported format message
                // and ends the method without cropping.
                String scheme = CropUtil.getFromMediaUri(this, uri);
                String imgType = Utils.getImageType(scheme == null ? null : new File(scheme));

                if (!TextUtils.equals(imgType, "jpg") && !TextUtils.equals(imgType, "png")) {
                    if (AccountSDK.getExceptionHandler() != null) {
                        AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.image_format_not_support));
                    }
                    return;
                }

                Intent chooseImgIntent = new Intent(this, AccountSdkUiUtil.getUICropPhotoActivity());
                chooseImgIntent.setData(data.getData());
                chooseImgIntent.putExtra("crop_shape", cropType);
                startActivityForResult(chooseImgIntent, REQUEST_CROP_PHOTO_CODE);
                break;
            // The crop screen returns the cropped image's URI in data. Exceptions from starting
            // the upload are swallowed.
            case REQUEST_CROP_PHOTO_CODE:
                if (data == null) {
                    break;
                }
                Uri cropUri = data.getData();
                try {
                    uploadAvatar(cropUri);
                } catch (Exception e) {
                }
                break;
            // Each edit result sets one field of mTempUser, logs it and calls updateInfo with its
            // own code. Missing data or no loaded user ends the method without sending anything.
            case REQUEST_EDIT_NAME_CODE:
                if (data == null || mTempUser == null) return;
                String name = data.getStringExtra("content");
                mTempUser.mNickName = name;
                if (AccountSDK.getAlexLogWatcher() != null) {
                    Bundle params = new Bundle();
                    params.putString("name_s", "AC_op_profile");
                    params.putString("category_s", "Update_nickname");
                    params.putString("trigger_s", name);
                    AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
                }
                updateInfo(true, REQUEST_EDIT_NAME_CODE);
                break;
            case REQUEST_EDIT_ID_CODE:
                if (data == null || mTempUser == null) return;
                String id = data.getStringExtra("content");
                mTempUser.mUserName = id;
                updateInfo(true, REQUEST_EDIT_ID_CODE);
                break;
            // A region result also replaces selectCountry, which updateInfo's success branch reads
            // to fill the row. An Address is created when the user has none, and only its
            // countryCode is changed.
            case REQUEST_EDIT_REGION_CODE:
                if (data == null || mTempUser == null) return;
                selectCountry = data.getParcelableExtra("region");
                if (selectCountry == null) return;
                if (mTempUser.mAddress == null) {
                    mTempUser.mAddress = new Address();
                }
                mTempUser.mAddress.countryCode = selectCountry.mAbbreviation;
                if (AccountSDK.getAlexLogWatcher() != null) {
                    Bundle params = new Bundle();
                    params.putString("name_s", "AC_op_profile");
                    params.putString("category_s", "Update_region");
                    params.putString("trigger_s", selectCountry == null ? "" : selectCountry.mName);
                    AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
                }
                updateInfo(true, REQUEST_EDIT_REGION_CODE);
                break;
            case REQUEST_EDIT_WHATSUP_CODE:
                if (data == null || mTempUser == null) return;
                String whatsUp = data.getStringExtra("content");
                mTempUser.mSelfInfo = whatsUp;
                if (AccountSDK.getAlexLogWatcher() != null) {
                    Bundle params = new Bundle();
                    params.putString("name_s", "AC_op_profile");
                    params.putString("category_s", "Update_whatsup");
                    params.putString("trigger_s", whatsUp);
                    AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
                }
                updateInfo(true, REQUEST_EDIT_WHATSUP_CODE);
                break;
            case REQUEST_EDIT_HOBBIES_CODE:
                if (data == null || mTempUser == null) return;
                ArrayList<String> hobbies = data.getStringArrayListExtra("hobbies");
                mTempUser.mHobbies = hobbies;
                if (AccountSDK.getAlexLogWatcher() != null) {
                    Bundle params = new Bundle();
                    params.putString("name_s", "AC_op_profile");
                    params.putString("category_s", "Update_hobbies");
                    params.putString("trigger_s", hobbies.toString());
                    AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
                }
                updateInfo(true, REQUEST_EDIT_HOBBIES_CODE);
                break;
            case REQUEST_EDIT_EDUCATION_CODE:
                if (data == null || mTempUser == null) return;
                Education selectEdu = data.getParcelableExtra("education");
                mTempUser.mEducation = selectEdu;
                if (AccountSDK.getAlexLogWatcher() != null) {
                    Bundle params = new Bundle();
                    params.putString("name_s", "AC_op_profile");
                    params.putString("category_s", "Update_education");
                    params.putString("trigger_s", selectEdu.toString());
                    AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
                }
                updateInfo(true, REQUEST_EDIT_EDUCATION_CODE);
                break;
            case REQUEST_EDIT_ADDRESS_CODE:
                if (data == null || mTempUser == null) return;
                Address address = data.getParcelableExtra("address");
                mTempUser.mAddress = address;
                if (AccountSDK.getAlexLogWatcher() != null) {
                    Bundle params = new Bundle();
                    params.putString("name_s", "AC_op_profile");
                    params.putString("category_s", "Update_address");
                    String add = address.address;
                    params.putString("trigger_s", add == null ? "" : add);

                    AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
                }
                updateInfo(true, REQUEST_EDIT_ADDRESS_CODE);
                break;
            case REQUEST_EDIT_WORK_EXP_CODE:
                if (data == null || mTempUser == null) return;
                String workExp = data.getStringExtra("content");
                mTempUser.mWorkExp = workExp;
                if (AccountSDK.getAlexLogWatcher() != null) {
                    Bundle params = new Bundle();
                    params.putString("name_s", "AC_op_profile");
                    params.putString("category_s", "Update_workExp");
                    params.putString("trigger_s", workExp);
                    AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
                }
                updateInfo(true, REQUEST_EDIT_WORK_EXP_CODE);
                break;
            // Unhandled request codes with RESULT_OK are forwarded to the auth helper once it
            // exists.
            default:
                if (facebookAuthHelper != null) {
                    facebookAuthHelper.onActivityResult(requestCode, resultCode, data);
                }
        }
    }

    /**
     * Uploads the cropped file as hpic for the header or bpic for the background. On success the
     * returned upic URL goes into mTempUser and the picture is shown. The account record is saved
     * and broadcast, and updateInfo(false) stores the user locally without a second request.
     */
    private void uploadAvatar(Uri uri) throws Exception {
        File file = new File(uri.getPath());
        String picType = cropType == 0 ? Constant.UploadPicType.AVATAR : Constant.UploadPicType.BACKGROUND;
        userModel.uploadAvatar(file, picType, new INetCallback<Map<String, String>>() {
            @Override
            public void onStart() {
                showLoading("");
            }

            @Override
            public void onSuccess(Map<String, String> infoMap) {
                if (infoMap == null) return;
                // Set before the image is shown, so later fetches stop repainting rows, as after a
                // normal save.
                hasUpdate = true;
                if (cropType == 0) {
                    mTempUser.mPictureUrl = infoMap.get("upic");
                    if (!isFinishing()) {
                        if (AccountSDK.getLoadImageHandler() != null) {
                            try {
                                AccountSDK.getLoadImageHandler().loadCircleImage(
                                        ProfileCenterActivity.this,
                                        mHeaderImg, mTempUser.mPictureUrl, null);
                            } catch (Exception e) {
                            }
                        } else {
                            // Without an image handler, the header shows the local cropped file
                            // rather than downloading the new URL.
                            mHeaderImg.setImageDrawable(Drawable.createFromPath(uri.getPath()));
                        }
                    }
                } else {
                    if (!isFinishing()) {
                        mBgImg.setImageDrawable(Drawable.createFromPath(uri.getPath()));
                    }
                    mTempUser.mBGPictureUrl = infoMap.get("upic");
                }
                // The account takes mTempUser's header URL and is saved and broadcast, so other
                // listeners see the current picture.
                account.mPictureUrl = mTempUser.mPictureUrl;
                account.updateCurrentAccount(ProfileCenterActivity.this);
                NjordAccountReceiver.postAccountAction(ProfileCenterActivity.this, Constant.ACTION_UPDATE_INFO);
                updateInfo(false, -1);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (AccountSDK.getExceptionHandler() != null) {
                    // NET_CONNECTION_ERROR is reported as a network error and any other code as
                    // unknown; both go through NEED_TOAST with the save label.
                    if (errorCode == NetCode.NET_CONNECTION_ERROR) {
                        AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_network_error, getString(R.string.save)));
                    } else {
                        AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_unknown_error, getString(R.string.save)));
                    }
                }
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    /**
     * With isSyncRemote false, mTempUser is written to the local store and promoted to mRawUser
     * with no network call. Otherwise buildUpdateParams compares mRawUser with mTempUser. A
     * request is sent only when it returns a non-empty map, so an edit that yields no parameters
     * neither saves nor refreshes the row.
     */
    private void updateInfo(boolean isSyncRemote, final int editType) {
        if (!isSyncRemote) {
            mRawUser.updateOrInsert(ProfileCenterActivity.this, mTempUser, false);
            mRawUser = mTempUser.clone();
            return;
        }
        Map<String, String> values = mRawUser.buildUpdateParams(mTempUser);
        if (values == null || values.isEmpty()) return;
        userModel.updateUserInfo(mRawUser.buildUpdateParams(mTempUser), new INetCallback<String>() {
            @Override
            public void onStart() {
                showLoading("");
            }

            @Override
            public void onSuccess(String s) {
                // hasUpdate is set before the null and finishing checks, so even a dropped result
                // stops later fetches from repainting rows.
                hasUpdate = true;
                if (mRawUser == null || mTempUser == null) return;
                if (isFinishing()) return;

                // The nickname is compared before mRawUser is replaced. Only a changed nickname
                // updates and saves the account record.
                if (account != null && !TextUtils.equals(mRawUser.mNickName, mTempUser.mNickName)) {
                    account.mNickName = mTempUser.mNickName;
                    account.updateCurrentAccount(ProfileCenterActivity.this);
                }

                NjordAccountReceiver.postAccountAction(ProfileCenterActivity.this, Constant.ACTION_UPDATE_INFO);
                // Progress is recomputed from mTempUser. The local store is then updated and
                // mRawUser becomes a clone of mTempUser, so the next comparison starts from the
                // saved state.
                handleProfileProcess(mTempUser);
                mRawUser.updateOrInsert(ProfileCenterActivity.this, mTempUser, false);
                mRawUser = mTempUser.clone();
                // editType picks the single row to refresh; -1 and codes not listed refresh none.
                switch (editType) {
                    case REQUEST_EDIT_NAME_CODE:
                        mNameTv.setText(mTempUser.mNickName);
                        break;
                    case REQUEST_EDIT_REGION_CODE:
                        mRegionTv.setText(selectCountry == null ? "" : selectCountry.mName);
                        break;
                    case REQUEST_EDIT_WHATSUP_CODE:
                        mWhatsUpTv.setText(mTempUser.mSelfInfo);
                        break;
                    case REQUEST_EDIT_ID_CODE:
                        mIdTv.setText(mTempUser.mUserName);
                        break;
                    case REQUEST_EDIT_HOBBIES_CODE:
                        if (mTempUser != null && mTempUser.mHobbies != null)
                            mHobbiesTv.setText(UIAccountUtils.hobbiesToString(mTempUser.mHobbies));
                        break;
                    case REQUEST_EDIT_EDUCATION_CODE:
                        mEducationTv.setText(mTempUser.mEducation.toString());
                        break;
                    case REQUEST_EDIT_ADDRESS_CODE:
                        mAddressTv.setText(mTempUser.mAddress.address == null ? "" : mTempUser.mAddress.address);
                        break;
                    case REQUEST_EDIT_WORK_EXP_CODE:
                        mOccupationTv.setText(mTempUser.mWorkExp);
                        break;
                    // The birthday is reformatted from MM/dd/yyyy to yyyy-MM-dd as in
                    // showUserInfo. A parse failure leaves the row's old text.
                    case REQUEST_BIRTHDAY_CODE:
                        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                        String date = mTempUser.mBirthyDate;
                        try {
                            Date time = format.parse(date);
                            format.applyPattern("yyyy-MM-dd");
                            mBirthdayTv.setText(format.format(time));
                        } catch (Exception e) {

                        }
                        break;
                    case REQUEST_EDIT_GENDER_CODE:
                        mGenderTv.setText(UIAccountUtils.getGenderStringResId(mTempUser.mGender));
                        break;
                }
                // Success is also reported through the exception handler, as code NEED_TOAST with a
                // success message for save.
                if (AccountSDK.getExceptionHandler() != null) {
                    AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_success, getString(R.string.save)));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failure drops the pending edit by cloning mRawUser again, so the next edit
                // starts from the confirmed state. ERR_EXCEED_LENGTH gets the exceed message,
                // NET_CONNECTION_ERROR the network message and anything else the unknown message.
                mTempUser = mRawUser.clone();
                if (AccountSDK.getExceptionHandler() != null) {
                    if (errorCode == NetCode.NET_CONNECTION_ERROR) {
                        AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_network_error, getString(R.string.save)));
                    } else if (errorCode == NetCode.ERR_EXCEED_LENGTH) {
                        AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_exceed_error));
                    } else {
                        AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_unknown_error, getString(R.string.save)));
                    }
                }
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    /**
     * Binds an external login of the given type with the token. name is used only in the message
     * for error ACCOUNT_REQUIRE_UNBIND. On success, setBindInfo updates the row and mTempUser's
     * map, then the local store and mRawUser follow.
     */
    private void bind(final int bindType, final String name, String parameter) {
        if (isFinishing()) {
            return;
        }
        userModel.bind(bindType, parameter, new INetCallback<BindInfo>() {
            @Override
            public void onStart() {
                showLoading("");
            }

            @Override
            public void onSuccess(BindInfo result) {
                if (null == result || isFinishing()) return;
                setBindInfo(bindType, result, true);
                mRawUser.updateOrInsert(ProfileCenterActivity.this, mTempUser, false);
                mRawUser = mTempUser.clone();
                if (AccountSDK.getExceptionHandler() != null) {
                    AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_success, getString(R.string.bind)));
                }
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Error ACCOUNT_REQUIRE_UNBIND shows a notice in the tips dialog with tag 0 and a
                // confirm view that only dismisses. Other errors go to the exception handler.
                if (errorCode == NetCode.ACCOUNT_REQUIRE_UNBIND) {
                    showTipsDialog(0, getString(R.string.account_bind_error, name),
                            getString(R.string.default_sure), null);
                } else {
                    if (AccountSDK.getExceptionHandler() != null) {
                        if (errorCode == NetCode.NET_CONNECTION_ERROR) {
                            AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_network_error, getString(R.string.bind)));
                        } else {
                            AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_unknown_error, getString(R.string.bind)));
                        }
                    }
                }

            }
        });
    }

    /**
     * Sets the flag and row text for Google, Facebook and the email and phone bindings, showing the
     * bound nickname or the not-set label; Twitter sets only its flag. Callers pass null bindInfo
     * only together with isBinded false. Unknown types change no view but still reach the map
     * update.
     */
    private void setBindInfo(int bindType, BindInfo bindInfo, boolean isBinded) {
        switch (bindType) {
            case Constant.LoginType.GOOGLE:
                mGpBinded = isBinded;
                mBindGPTv.setText(isBinded ? bindInfo.nickname : getString(R.string.bind_not_set));
                break;
            case Constant.LoginType.FACEBOOK:
                mFbBinded = isBinded;
                mBindFBTv.setText(isBinded ? bindInfo.nickname : getString(R.string.bind_not_set));
                break;
            case Constant.LoginType.TWITTER:
                mTwBinded = isBinded;

                break;
            case Constant.LoginType.ACCOUNTKIT_EMAIL:
                mEmailBinded = isBinded;
                mBindEmailTv.setText(isBinded ? bindInfo.nickname : getString(R.string.bind_not_set));
                break;
            case Constant.LoginType.ACCOUNTKIT_PHONE:
                mPhoneBinded = isBinded;
                mBindPhoneTv.setText(isBinded ? bindInfo.nickname : getString(R.string.bind_not_set));
                break;
            default:
        }
        // The change is mirrored in mTempUser's binding map under the type's string form, for
        // example 3 as "3". When called from showUserInfo, this writes the same entries the
        // fetched map already holds.
        if (mTempUser != null && mTempUser.mBindInfoMap != null) {
            if (isBinded) {
                if (bindInfo != null) {
                    mTempUser.mBindInfoMap.put(String.valueOf(bindType), bindInfo);
                }
            } else {
                mTempUser.mBindInfoMap.remove(String.valueOf(bindType));
            }
        }
    }

    /**
     * Mirrors bind. Success clears the row and the map entry and then persists. Error
     * ACCOUNT_REQUIRE_BIND_ANOTHER shows a notice that only dismisses, and other errors go to the
     * exception handler.
     */
    private void unbind(final int bindType) {
        if (isFinishing()) {
            return;
        }
        userModel.unBind(bindType, new INetCallback<BindInfo>() {
            @Override
            public void onStart() {
                showLoading("");
            }

            @Override
            public void onSuccess(BindInfo result) {
                if (isFinishing()) return;
                setBindInfo(bindType, null, false);
                mRawUser.updateOrInsert(ProfileCenterActivity.this, mTempUser, false);
                mRawUser = mTempUser.clone();
                if (AccountSDK.getExceptionHandler() != null) {
                    AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_success, getString(R.string.unbind)));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (errorCode == NetCode.ACCOUNT_REQUIRE_BIND_ANOTHER) {
                    showTipsDialog(0, getString(R.string.account_unbind_error),
                            getString(R.string.default_sure), null);
                } else {
                    if (AccountSDK.getExceptionHandler() != null) {
                        if (errorCode == NetCode.NET_CONNECTION_ERROR) {
                            AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_network_error, getString(R.string.unbind)));
                        } else {
                            AccountSDK.getExceptionHandler().handleException(getApplicationContext(), NetCode.NEED_TOAST, getString(R.string.common_unknown_error, getString(R.string.unbind)));
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    /**
     * Asks for confirmation with the exit label. On confirm it notifies the handler's onLogout,
     * starts the logout and closes this screen without waiting for it. A guest is registered only
     * after logout succeeds, and failures are ignored.
     */
    public void logout(View view) {
        showTipsDialog(0, getString(R.string.exit_login),
                getString(R.string.default_exit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog(mTipsDialog);
                        if (isFinishing()) return;
                        if (AccountSDK.getExceptionHandler() != null) {
                            AccountSDK.getExceptionHandler().onLogout();
                        }
                        NjordAccountManager.logout(getApplicationContext(), new INetCallback<String>() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(String result) {
                                NjordAccountManager.registerGuest(getApplicationContext(), null);
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {

                            }
                        });
                        finish();
                    }
                });

    }

    /**
     * Cancels the pending user fetch by its path tag and the last fallback image download. If the
     * completion banner was visible, it logs the last percentage shown. The receiver is
     * unregistered after the base class is destroyed.
     */
    @Override
    public void onDestroy() {
        OkNetClient.cancel("user/getinfo");
        if (imageCall != null) {
            if (!imageCall.isCanceled()) {
                imageCall.cancel();
            }
        }
        if (AccountSDK.getAlexLogWatcher() != null) {
            if (null != mTextProgress && null != llProfileProcess && llProfileProcess.getVisibility() == View.VISIBLE) {
                Bundle params = new Bundle();
                params.putString("name_s", "AC_op_profile");
                params.putString("category_s", "Update_profile_progress");
                params.putString("type_s", mTextProgress.getText().toString());
                AccountSDK.getAlexLogWatcher().log(AlexConstant.XALEX_OPERATION, params);
            }
        }
        super.onDestroy();
        unRegister();
    }

    /**
     * Refetches once after the hobbies page was opened through the page strategy. The flag is
     * cleared first, so later resumes skip the fetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasUpdateHobbies) {
            hasUpdateHobbies = false;
            // The refetch is newer than any save, so it refills the rows.
            hasUpdate = false;
            initUser(true);
        }
    }

    /**
     * Keeps scopes across recreation. A null array is not saved, so onCreate leaves the field null
     * and initIntent decides it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null && scopes != null) {
            outState.putIntArray("profile_scopes", scopes);
        }
    }

    /**
     * Receiver for the logout action. regReceiver registers it only when it has been assigned, and
     * unRegister clears it afterwards so a second call returns early.
     */
    public BroadcastReceiver receiver;

    /**
     * Listens for the logout action broadcast. Registration errors are swallowed.
     */
    private void regReceiver() {
        if (receiver == null)
            return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_LOGOUT);
        try {
            // Where Android has the flag, other apps can't send it the action.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered; that exception is caught,
     * and the field is cleared either way.
     */
    public void unRegister() {
        if (receiver == null) {
            return;
        }
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        receiver = null;
    }

    /**
     * Closes the profile screen when the logout action arrives. Other actions are ignored.
     */
    @SuppressWarnings("unused")
    public class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            switch (action) {
                case Constant.ACTION_LOGOUT:
                    finish();
                    break;
            }
        }
    }
}
