/*
 * Exercises the profile center end to end against the local account server: opening it for a
 * signed-in player, editing text fields through EditContentActivity, the gender, birthday,
 * education and region pickers, location on the region screen, avatar and background photos
 * through CropPhotoActivity, Facebook bind and unbind, logout, and opening with no account. Most
 * tests call openProfile, then tap a row and either act on a dialog directly or use answer to run
 * the screen the profile started for a result. Each change is checked on the server user, and some
 * also on the screen text or the stored account.
 */
package org.n.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.n.account.HostTestBase;
import org.n.account.LoginCallbackAdapter;
import org.n.account.core.AccountSDK;
import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.contract.IPageStrategy;
import org.n.account.core.contract.LoginApi;
import org.n.account.core.model.User;
import org.n.account.core.model.UserModel;
import org.n.account.core.utils.AccountSdkProp;
import org.n.account.server.AccountServer;
import org.n.account.ui.view.AccountUIHelper;
import org.n.account.ui.view.CropPhotoActivity;
import org.n.account.ui.view.EditContentActivity;
import org.n.account.ui.view.ProfileCenterActivity;
import org.n.account.ui.view.SelectRegionActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

public class ProfileCenterTest extends HostTestBase {

    /**
     * Both are set by openProfile; controller is kept so a test can pause and resume the screen.
     */
    private ActivityController<ProfileCenterActivity> controller;
    private ProfileCenterActivity profile;

    private AccountServer.User serverUser() {
        // The server's record of whoever is signed in now, looked up by the current account
        // number, so it follows the account after each sign-in.
        return server.users.get(NjordAccountManager.getCurrentAccount(app).mSupaNo);
    }

    /** A WeChat player (any type but guest and Facebook shows every row) opens the profile. */
    private void openProfile() throws Exception {
        // useConfig runs first so the SDK is built before the login call below.
        useConfig(new AllTypesConfig());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Boolean[] done = {null};
        Bundle code = new Bundle();
        // nanoTime makes each call send a code not used before.
        code.putString("code", "wx-" + System.nanoTime());
        // Logs in with type 9 and this code; the callback fills done[0] when the server answers.
        LoginApi.Factory.create(host, 9).login(code, new LoginCallbackAdapter(done));
        waitFor(() -> done[0] != null);
        AccountUIHelper.jumpProfileCenter(app, new int[] {1, 2, 3, 4, 5, 6});
        // launchNext builds the ProfileCenterActivity that jumpProfileCenter started.
        controller = launchNext();
        profile = controller.get();
        // mRawUser is filled once the profile has loaded the user, after which the rows can be
        // read.
        waitFor(() -> profile.mRawUser != null);
    }

    /**
     * Reads the shown text of a TextView on the profile by its id.
     */
    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Opens the screen the profile started for a result, lets the test act on it, and hands the result back. */
    interface Act<T> {
        void on(T screen) throws Exception;
    }

    /**
     * The order matters: the profile's pending request is taken first, the screen is built from
     * that intent, the test acts on it, and only then are its result code and intent passed back
     * to the profile, as Android would after the screen finished.
     */
    private <T extends Activity> T answer(Class<T> cls, Act<T> act) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        T screen = Robolectric.buildActivity(cls, request.intent).setup().get();
        act.on(screen);
        shadowOf(profile).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void showsTheProfileAndItsScopedRows() throws Exception {
        useConfig(new AllTypesConfig());
        openProfile();
        AccountServer.User user = serverUser();
        // A new player shows the server's nickname and the secret gender text.
        assertEquals(user.info.get("nickname"), text(R.id.name_tv));
        assertEquals(app.getString(R.string.gender_secrecy), text(R.id.gender_tv));
        for (int row : new int[] {R.id.region_layout, R.id.whats_up_layout, R.id.hobbies_layout,
                R.id.occupation_layout, R.id.education_layout, R.id.address_layout}) {
            assertEquals(View.VISIBLE, profile.findViewById(row).getVisibility());
        }
        assertEquals(View.VISIBLE, profile.findViewById(R.id.bind_facebook_layout).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.logout_btn).getVisibility());
    }

    @Test
    public void editsTextFieldsThroughTheEditScreen() throws Exception {
        openProfile();
        profile.findViewById(R.id.name_layout).performClick();
        answer(EditContentActivity.class, edit -> {
            ((EditText) edit.findViewById(R.id.content_edt)).setText("  Ann  ");
            edit.findViewById(R.id.save_btn).performClick();
        });
        // The padded input is saved trimmed; the three checks below show it reached the server,
        // the current account and the cached user.
        waitFor(() -> "Ann".equals(text(R.id.name_tv)));
        assertEquals("Ann", serverUser().info.get("nickname"));
        assertEquals("Ann", NjordAccountManager.getCurrentAccount(app).mNickName);
        assertEquals("Ann", UserModel.getCacheUser(app).mNickName);

        profile.findViewById(R.id.whats_up_layout).performClick();
        answer(EditContentActivity.class, edit -> {
            ((EditText) edit.findViewById(R.id.content_edt)).setText("hello");
            edit.findViewById(R.id.save_btn).performClick();
        });
        waitFor(() -> "hello".equals(serverUser().info.get("self_intro")));

        profile.findViewById(R.id.address_layout).performClick();
        answer(EditContentActivity.class, edit -> {
            ((EditText) edit.findViewById(R.id.address_content_edt)).setText("1 Main St");
            ((EditText) edit.findViewById(R.id.zip_content_edt)).setText("12345");
            edit.findViewById(R.id.save_btn).performClick();
        });
        waitFor(() -> serverUser().info.containsKey("address"));
        // The address is stored as one value that includes the street line, so only containment is
        // checked.
        assertTrue(serverUser().info.get("address").contains("1 Main St"));

        // the ID field refuses special characters other than the underscore
        profile.findViewById(R.id.id_layout).performClick();
        answer(EditContentActivity.class, edit -> {
            EditText field = edit.findViewById(R.id.content_edt);
            field.setText("bad@id!");
            // Typing the bad ID shows the notice and disables save at once, before any save is
            // tried.
            assertEquals(app.getString(R.string.notice_special_character_underscore),
                    ((TextView) edit.findViewById(R.id.content_notice_tv)).getText().toString());
            assertFalse(edit.findViewById(R.id.save_btn).isEnabled());
            field.setText("ann_1");
            edit.findViewById(R.id.save_btn).performClick();
        });
        waitFor(() -> "ann_1".equals(serverUser().info.get("uname")));

        // the profile opened again shows the saved ID
        AccountUIHelper.jumpProfileCenter(app, new int[] {1, 2, 3, 4, 5, 6});
        // A fresh profile screen is opened, so the ID shown comes from a new load.
        profile = this.<ProfileCenterActivity>launchNext().get();
        waitFor(() -> "ann_1".equals(text(R.id.id_tv)));
    }

    @Test
    public void hobbiesEditedOnTheirPageShowAfterASave() throws Exception {
        openProfile();
        // An empty page strategy so tapping the hobbies row opens no web page.
        AccountSDK.getBuilder().mPageStrategy = new IPageStrategy() {
            @Override public void onWebPageOpen(Context context, String url, Bundle extras) { }
        };
        // Points the hobbies URL at this server; it is reset to null in finally so no later test
        // sees this override.
        AccountSdkProp.mGlobalProp = new AccountSdkProp(app, true) {
            @Override public String getHobbiesUrl() { return server.baseUrl() + "hobbies"; }
        };
        try {
            profile.findViewById(R.id.name_layout).performClick();
            answer(EditContentActivity.class, edit -> {
                ((EditText) edit.findViewById(R.id.content_edt)).setText("Ann");
                edit.findViewById(R.id.save_btn).performClick();
            });
            waitFor(() -> "Ann".equals(text(R.id.name_tv)));

            profile.findViewById(R.id.hobbies_layout).performClick();
            // The hobbies change on the server after the tap, and pausing then resuming the screen
            // must bring them into the hobbies row.
            serverUser().info.put("hobbies", "[{\"name\":\"chess\"}]");
            controller.pause().resume();
            waitFor(() -> text(R.id.hobbies_tv).contains("chess"));
        } finally {
            AccountSdkProp.mGlobalProp = null;
        }
    }

    @Test
    public void saveStoresAUserThatHasNoRowYet() {
        User user = new User();
        user.mSupaNo = "42";
        user.mNickName = "Ann";
        // updateOrInsert returns true when user 42 has no row yet, and getCacheUser then reads
        // that row back.
        assertTrue(user.updateOrInsert(app, user.clone(), false));
        assertEquals("Ann", UserModel.getCacheUser(app).mNickName);
    }

    @Test
    public void genderBirthdayEducationAndRegion() throws Exception {
        openProfile();
        profile.findViewById(R.id.gender_layout).performClick();
        ((RadioGroup) profile.mGenderDialog.findViewById(R.id.gender_rdg)).check(R.id.gender_female_rb);
        waitFor(() -> "2".equals(serverUser().info.get("sex")));
        waitFor(() -> app.getString(R.string.gender_female).equals(text(R.id.gender_tv)));

        profile.findViewById(R.id.birthday_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March and the date is saved as 03/07/1995.
        picker.updateDate(1995, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "03/07/1995".equals(serverUser().info.get("birthdate")));

        profile.findViewById(R.id.education_layout).performClick();
        Dialog education = ShadowDialog.getLatestDialog();
        RadioGroup group = education.findViewById(R.id.radio_group);
        RadioButton first = (RadioButton) group.getChildAt(0);
        first.setChecked(true);
        education.findViewById(R.id.tv_save).performClick();
        // Education is stored with the first option's label, so containment of that label is
        // checked.
        waitFor(() -> String.valueOf(serverUser().info.get("edu_exp")).contains(first.getText().toString()));

        profile.findViewById(R.id.region_layout).performClick();
        answer(SelectRegionActivity.class, region -> {
            RecyclerView list = region.findViewById(R.id.region_recyclerview);
            waitFor(() -> list.getAdapter() != null);
            // RecyclerView creates no item views until measured and laid out; the 2000px height
            // gives room for position 2, the entry saved as GB and shown as United Kingdom.
            list.measure(0, 0);
            list.layout(0, 0, 400, 2000);
            list.findViewHolderForAdapterPosition(2).itemView.performClick();
            region.findViewById(R.id.back_tv).performClick();
        });
        waitFor(() -> String.valueOf(serverUser().info.get("address")).contains("\"GB\""));
        waitFor(() -> "United Kingdom".equals(text(R.id.region_tv)));
    }

    @Test
    public void regionScreenLocatesWithApproximateLocationAndOneListener() throws Exception {
        useConfig(new AllTypesConfig());
        // Built directly, with no profile behind it, to test location handling alone.
        ActivityController<SelectRegionActivity> controller = Robolectric.buildActivity(SelectRegionActivity.class,
                new Intent(app, SelectRegionActivity.class)).setup();
        SelectRegionActivity region = controller.get();
        RecyclerView list = region.findViewById(R.id.region_recyclerview);
        waitFor(() -> list.getAdapter() != null);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The network provider is enabled so a location request has a source.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // the player allows approximate location only
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grants array gives the first requested permission as denied and the second as
        // granted; one listener is still registered.
        region.onRequestPermissionsResult(SelectRegionActivity.REQUEST_GRANT_LOCATION_CODE, SelectRegionActivity.PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, locations.getRequestLocationUpdateListeners().size());

        // a tap while the first fix is awaited keeps one listener, and closing the screen removes it
        region.findViewById(R.id.region_location_tv).performClick();
        assertEquals(1, locations.getRequestLocationUpdateListeners().size());
        controller.destroy();
        assertEquals(0, locations.getRequestLocationUpdateListeners().size());
    }

    @Test
    public void avatarFromCameraAndAlbumIsCroppedAndUploaded() throws Exception {
        openProfile();
        // Both permissions are granted up front so neither photo path waits on a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // the camera writes its photo where the profile asked
        profile.findViewById(R.id.head_photo_layout).performClick();
        profile.mPhotoDialog.findViewById(R.id.dialog_take_photo_tv).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        // The test writes a 300x200 JPEG to the URI the camera intent names, then returns
        // RESULT_OK with no data, since the photo is read from that URI.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The returned photo leads the profile to start CropPhotoActivity, which is answered here.
        answer(CropPhotoActivity.class, crop -> {
            crop.findViewById(R.id.crop_done_tv).performClick();
            waitFor(crop::isFinishing);
            // the avatar is cropped to a 120dp circle
            Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getData().getPath());
            // Expected width is 120dp rounded to pixels: density 1.5 gives 120*1.5+0.5 = 180.5,
            // cut to 180.
            assertEquals((int) (120 * app.getResources().getDisplayMetrics().density + 0.5f), cropped.getWidth());
        });
        waitFor(() -> serverUser().info.containsKey("upic"));
        // Exactly one file reached the server for the avatar.
        assertEquals(1, server.files.size());
        // The new upic URL also reaches the current account's mPictureUrl.
        waitFor(() -> serverUser().info.get("upic").equals(NjordAccountManager.getCurrentAccount(app).mPictureUrl));

        // the album gives a PNG for the background
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.background_layout).performClick();
        profile.mPhotoDialog.findViewById(R.id.dialog_choose_album_tv).performClick();
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The album answers with a file URI for the PNG; the background then goes through the same
        // crop step.
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        answer(CropPhotoActivity.class, crop -> {
            crop.findViewById(R.id.crop_done_tv).performClick();
            waitFor(crop::isFinishing);
        });
        waitFor(() -> serverUser().info.containsKey("bg_pic"));
        // The background adds a second stored file next to the avatar.
        assertEquals(2, server.files.size());
    }

    @Test
    public void bindsAndUnbindsFacebook() throws Exception {
        openProfile();
        profile.findViewById(R.id.bind_facebook_layout).performClick();
        answerFacebook(profile, true);
        // answerFacebook accepts the login, so the server user gains a Facebook id and the row
        // switches to bound, showing the nickname.
        waitFor(() -> serverUser().facebookId != null);
        waitFor(() -> profile.mFbBinded);
        assertEquals(serverUser().info.get("nickname"), text(R.id.facebook_tv));

        profile.findViewById(R.id.bind_facebook_layout).performClick();
        // Tapping a bound row asks for confirmation; confirming unbinds, clearing the id and
        // showing the not-set text.
        profile.mTipsDialog.findViewById(R.id.dialog_tips_sure_tv).performClick();
        waitFor(() -> serverUser().facebookId == null);
        waitFor(() -> !profile.mFbBinded);
        assertEquals(app.getString(R.string.bind_not_set), text(R.id.facebook_tv));
    }

    @Test
    public void refusedBindAndUnbindShowTips() throws Exception {
        openProfile();
        String fbId = android.provider.Settings.Secure.getString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        AccountServer.User other = new AccountServer.User();
        other.supaNo = "1";
        other.facebookId = fbId == null ? "0" : fbId;
        // User 1 already holds this Facebook id, so binding it to the current user is refused and
        // a tip dialog explains.
        server.users.put("1", other);
        profile.findViewById(R.id.bind_facebook_layout).performClick();
        answerFacebook(profile, true);
        waitFor(() -> profile.mTipsDialog != null && profile.mTipsDialog.isShowing());
        assertEquals(app.getString(R.string.account_bind_error, app.getString(R.string.facebook)),
                ((TextView) profile.mTipsDialog.findViewById(R.id.dialog_tips_content_tv)).getText().toString());
        profile.mTipsDialog.findViewById(R.id.dialog_tips_sure_tv).performClick();

        // a Facebook account can't unbind its only sign-in method
        server.users.remove("1");
        // The current user gets the id and account type 3, and mFbBinded is set directly, so the
        // next tap takes the unbind path.
        serverUser().facebookId = other.facebookId;
        serverUser().accountType = 3;
        profile.mFbBinded = true;
        profile.findViewById(R.id.bind_facebook_layout).performClick();
        profile.mTipsDialog.findViewById(R.id.dialog_tips_sure_tv).performClick();
        waitFor(() -> app.getString(R.string.account_unbind_error).equals(
                ((TextView) profile.mTipsDialog.findViewById(R.id.dialog_tips_content_tv)).getText().toString()));
        // The refused unbind leaves the Facebook id on the server user.
        assertNotNull(serverUser().facebookId);
    }

    @Test
    public void logoutSignsOutAndAGuestSignsInAgain() throws Exception {
        openProfile();
        String number = NjordAccountManager.getCurrentAccount(app).mSupaNo;
        profile.findViewById(R.id.logout_btn).performClick();
        profile.mTipsDialog.findViewById(R.id.dialog_tips_sure_tv).performClick();
        // Confirming logout finishes the profile at once, before the new sign-in completes.
        assertTrue(profile.isFinishing());
        // Waits for a current account with a new number, then checks it has login type 11 and that
        // no server session still belongs to the old number.
        waitFor(() -> NjordAccountManager.getCurrentAccount(app) != null
                && !number.equals(NjordAccountManager.getCurrentAccount(app).mSupaNo));
        assertEquals(11, NjordAccountManager.getCurrentAccount(app).mLoginType);
        assertTrue(server.sessions.values().stream().noneMatch(s -> s.user.supaNo.equals(number)));
    }

    @Test
    public void withoutAccountTheProfileSendsToLogin() throws Exception {
        useConfig(new AllTypesConfig());
        ProfileCenterActivity screen = Robolectric.buildActivity(ProfileCenterActivity.class,
                new Intent(app, ProfileCenterActivity.class)).setup().get();
        // With no signed-in account the screen finishes during setup, and still no account exists
        // afterwards.
        assertTrue(screen.isFinishing());
        assertNull(NjordAccountManager.getCurrentAccount(app));
    }
}
