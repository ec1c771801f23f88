/*
 * Runs whole sign-in flows against the test server that HostTestBase provides: phone with an SMS
 * code, email sign-up and sign-in, WeChat code exchange, the type chooser, and the inline phone
 * and email section of LoginActivityBack. In host flows an LNAccountHelper call stores its outcome
 * in the shared finished field, launchNext starts the host LNLogInActivity, and that activity
 * starts a register screen for a result. The test builds that screen from the captured intent,
 * drives it with type and click, then passes the result back to the host so the callback fires.
 * Tests that need every login type use useConfig(new AllTypesConfig()); the rest keep the shipped
 * config.
 */
package org.n.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsalin.now.lib.LNAccountHelper;
import com.lorsalin.now.lib.LNBaseLogInActivity;
import com.lorsalin.now.lib.LNLogInActivity;

import java.time.Duration;

import org.junit.Test;
import org.n.account.HostTestBase;
import org.n.account.LoginCallbackAdapter;
import org.n.account.core.AccountSDK;
import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.contract.LoginApi;
import org.n.account.core.model.Account;
import org.n.account.core.ui.BaseLoginActivity;
import org.n.account.ui.view.AccountUIHelper;
import org.n.account.ui.view.EmailRegisterActivity;
import org.n.account.ui.view.LoginActivity;
import org.n.account.ui.view.LoginActivityBack;
import org.n.account.ui.view.PhoneRegisterActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInFlowsTest extends HostTestBase {

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper after the click so that work posted by the handler, such as toasts,
     * view changes and callbacks, runs before the next assertion.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the latest toast to match, because server replies can arrive after the click
     * returns.
     */
    private void assertToast(int message) throws InterruptedException {
        waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void hostSignsInWithPhoneAndCode() throws Exception {
        useConfig(new AllTypesConfig());
        LNAccountHelper.loginPhone(ok -> finished = ok);
        // launchNext starts the host activity that the loginPhone call queued.
        ActivityController<LNLogInActivity> host = launchNext();
        ShadowActivity.IntentForResult request = shadowOf(host.get()).getNextStartedActivityForResult();
        // The host is expected to have started the phone screen with request code 101.
        assertEquals(101, request.requestCode);
        // Building the phone screen from the captured intent keeps whatever extras the host put on
        // it.
        PhoneRegisterActivity phone = Robolectric.buildActivity(PhoneRegisterActivity.class, request.intent).setup().get();

        click(phone, R.id.btn_continue);
        assertToast(R.string.login_number_is_null);
        type(phone, R.id.login_ed_number, "12ab");
        click(phone, R.id.btn_continue);
        assertToast(R.string.login_number_illegal);

        // pick the United Kingdom's calling code
        click(phone, R.id.login_tv_nation);
        // Clicking the nation field opens a dialog listing the calling codes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        // RecyclerView creates view holders only for rows that are laid out, so the list is given
        // a 4000-pixel-tall layout; a row outside it would return a null holder here.
        list.layout(0, 0, 400, 4000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if ("+44".equals(((TextView) row.findViewById(R.id.tv_code)).getText().toString())) {
                row.performClick();
            }
        }
        type(phone, R.id.login_ed_number, "7700900123");
        click(phone, R.id.btn_continue);
        waitFor(() -> phone.findViewById(R.id.number_code_layout).getVisibility() == View.VISIBLE);
        // After one simulated second the resend countdown label should read 59s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", ((TextView) phone.findViewById(R.id.code_resend_left)).getText().toString());
        // Reads the code the server sent to this number, which is later compared against the wrong
        // codes.
        String code = server.lastCode("7700900123");

        click(phone, R.id.btn_continue);
        assertToast(R.string.login_code_is_null);
        type(phone, R.id.login_ed_code, "123");
        click(phone, R.id.btn_continue);
        assertToast(R.string.login_code_illegal);
        // Chooses a six-digit code that can't match the real one: if the server sent 000000 the
        // test types 111111, otherwise 000000.
        type(phone, R.id.login_ed_code, code.equals("000000") ? "111111" : "000000");
        // The previous step already showed the illegal-code toast, so the toast is cleared to make
        // sure the next assertToast sees a fresh one.
        ShadowToast.reset();
        click(phone, R.id.btn_continue);
        assertToast(R.string.login_code_illegal);
        // A rejected code must leave no account signed in.
        assertNull(NjordAccountManager.getCurrentAccount(app));

        type(phone, R.id.login_ed_code, code);
        click(phone, R.id.btn_continue);
        waitFor(phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        // Passing the result back to the host is what makes it invoke the loginPhone callback,
        // which sets finished.
        shadowOf(host.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> finished != null);
        assertTrue(finished);
        assertTrue(LNAccountHelper.isPhoneLogined());
        // The server's users are keyed by account number; the new account has to carry the phone
        // number that was typed.
        assertEquals("7700900123", server.users.get(LNAccountHelper.getAccountNum()).mobile);
    }

    @Test
    public void shippedConfigRefusesPhone() throws Exception {
        assertTrue(signInGuest());
        // finished is cleared so that the waitFor below sees this loginPhone call's answer, not a
        // value left over from the guest sign-in.
        finished = null;
        LNAccountHelper.loginPhone(ok -> finished = ok);
        ActivityController<LNLogInActivity> host = launchNext();
        ShadowActivity.IntentForResult request = shadowOf(host.get()).getNextStartedActivityForResult();
        PhoneRegisterActivity phone = Robolectric.buildActivity(PhoneRegisterActivity.class, request.intent).setup().get();
        type(phone, R.id.login_ed_number, "7700900123");
        click(phone, R.id.btn_continue);
        // Under the shipped config, Continue sends no code: the server outbox stays empty.
        assertTrue(server.outbox.isEmpty());
        phone.onBackPressed();
        // A cancelled result makes the host answer the callback with false.
        shadowOf(host.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> finished != null);
        assertFalse(finished);
    }

    private EmailRegisterActivity openEmail() {
        return Robolectric.buildActivity(EmailRegisterActivity.class, new Intent(app, EmailRegisterActivity.class))
                .setup().get();
    }

    @Test
    public void emailSignUpWithMailedCodeThenSignIn() throws Exception {
        useConfig(new AllTypesConfig());
        EmailRegisterActivity email = openEmail();
        type(email, R.id.login_ed_email, "ann@example.com");
        type(email, R.id.login_ed_password, "secret1");
        click(email, R.id.btn_continue);
        // A valid sign-up makes the code section appear; the code the server mailed is then typed
        // in.
        waitFor(() -> email.findViewById(R.id.email_code_layout).getVisibility() == View.VISIBLE);
        type(email, R.id.login_ed_code, server.lastCode("ann@example.com"));
        click(email, R.id.btn_continue);
        waitFor(email::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
        Account account = NjordAccountManager.getCurrentAccount(app);
        // The email sign-up account is expected to report login type 7.
        assertEquals(7, account.mLoginType);
        // Logging out locally lets the later steps run a new sign-up attempt and a sign-in from a
        // signed-out state.
        NjordAccountManager.localLogout(app);

        // the address is taken now
        EmailRegisterActivity again = openEmail();
        type(again, R.id.login_ed_email, "ann@example.com");
        type(again, R.id.login_ed_password, "secret2");
        click(again, R.id.btn_continue);
        assertToast(R.string.login_with_email_already);

        // sign in: a wrong password, then the right one
        EmailRegisterActivity login = openEmail();
        // Switches the form to sign-in mode before the credentials are typed.
        click(login, R.id.login_already);
        type(login, R.id.login_ed_email, "ann@example.com");
        type(login, R.id.login_ed_password, "wrong12");
        click(login, R.id.btn_continue);
        assertToast(R.string.login_e_p_is_incorrect);
        assertFalse(NjordAccountManager.isLogined(app));
        type(login, R.id.login_ed_password, "secret1");
        click(login, R.id.btn_continue);
        waitFor(login::isFinishing);
        // The sign-in has to restore the same account that the sign-up created, checked by its
        // number.
        assertEquals(account.mSupaNo, NjordAccountManager.getCurrentAccount(app).mSupaNo);
    }

    @Test
    public void weChatCodeSignsIn() throws Exception {
        useConfig(new AllTypesConfig());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the callback adapter can report an outcome that the lambdas
        // below read through done[0].
        Boolean[] done = {null};
        LoginCallbackAdapter callback = new LoginCallbackAdapter(done);
        Bundle empty = new Bundle();
        empty.putString("code", "");
        // An empty authorization code has to fail with error code -101 without a successful
        // sign-in.
        LoginApi.Factory.create(host, 9).login(empty, callback);
        waitFor(() -> done[0] != null);
        assertFalse(done[0]);
        assertEquals(-101, callback.errorCode);

        done[0] = null;
        Bundle bundle = new Bundle();
        bundle.putString("code", "wx-auth-1");
        // A non-empty code is exchanged with the server and signs in as login type 9.
        LoginApi.Factory.create(host, 9).login(bundle, callback);
        waitFor(() -> done[0] != null);
        assertTrue(done[0]);
        assertEquals(9, NjordAccountManager.getCurrentAccount(app).mLoginType);

        // without WeChat installed the host's call answers false
        NjordAccountManager.localLogout(app);
        LNAccountHelper.loginWeChat(ok -> finished = ok);
        // Without the package installed, the answer arrives synchronously, so no wait is needed
        // before the check.
        assertFalse(finished);

        // with WeChat installed it answers false too: this build has no WeChat SDK to ask for a code
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        finished = null;
        LNAccountHelper.loginWeChat(ok -> finished = ok);
        // With the package installed, the host activity starts and finishes at once, and the
        // callback then answers false.
        assertTrue(launchNext().get().isFinishing());
        waitFor(() -> finished != null);
        assertFalse(finished);
    }

    @Test
    public void chooserStartsOnlyClientsOfAllowedTypes() throws Exception {
        assertTrue(signInGuest());
        AccountUIHelper.startLogin(app);
        ActivityController<LoginActivity> chooser = launchNext();
        // phone (type 6) has no client and is not allowed: nothing happens
        chooser.get().login(chooser.get().findViewById(R.id.login_with_phone_btn));
        assertNull(chooser.get().loginApi);
        chooser.get().login(chooser.get().findViewById(R.id.login_with_fb_btn));
        // The Facebook button is allowed under the shipped config, so a client is created.
        assertNotNull(chooser.get().loginApi);

        // BaseLoginActivity.start's implicit action reaches the chooser
        BaseLoginActivity.start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent is resolved through the package manager to check that it lands on
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void inlinePhoneFlowReachesTheServer() throws Exception {
        useConfig(new AllTypesConfig());
        LoginActivityBack back = Robolectric.buildActivity(LoginActivityBack.class,
                new Intent(app, LoginActivityBack.class)).setup().get();
        type(back, R.id.login_ed_phone_email, "5550100");
        click(back, R.id.login_with_phone);
        // Typing a number and choosing phone makes the server issue a code for that number; the
        // verify section then appears.
        waitFor(() -> server.lastCode("5550100") != null);
        waitFor(() -> back.llPhoneEmailVerify.getVisibility() == View.VISIBLE);
        // The verify button is taken as the second child of the verify section.
        View verify = ((ViewGroup) back.llPhoneEmailVerify).getChildAt(1);

        type(back, R.id.login_ed_code, server.lastCode("5550100").equals("000000") ? "111111" : "000000");
        verify.performClick();
        // A wrong code has to produce a toast ending in (20002) and leave the screen open.
        waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("(20002)"));
        assertFalse(back.isFinishing());

        type(back, R.id.login_ed_code, server.lastCode("5550100"));
        verify.performClick();
        waitFor(back::isFinishing);
        // The right code signs in as login type 8 and closes the screen.
        assertEquals(8, NjordAccountManager.getCurrentAccount(app).mLoginType);
    }

    @Test
    public void inlineFlowOfAHostWithNoHandlerThatAllowsFacebookAndPhone() throws Exception {
        // Marks the base login activity as initialized before the SDK is rebuilt with a config
        // that allows only types 3 and 8.
        LNBaseLogInActivity.initialized = true;
        AccountSDK.newBuilder(app).initConfiguration(new AllTypesConfig() {
            @Override public int[] allowLoginType() { return new int[] {3, 8}; }
        }).setIsV5Prop(true).build();
        LoginActivityBack back = Robolectric.buildActivity(LoginActivityBack.class,
                new Intent(app, LoginActivityBack.class)).setup().get();
        // after a cancelled Facebook sign-in, email isn't allowed: no client is left to run
        click(back, R.id.login_with_fb_btn);
        // The Facebook sign-in is answered as cancelled, so the email click below has no allowed
        // client to start.
        answerFacebook(back, false);
        type(back, R.id.login_ed_phone_email, "5550101");
        click(back, R.id.login_with_email);
        assertNull(back.loginApi);

        click(back, R.id.login_with_phone);
        waitFor(() -> back.llPhoneEmailVerify.getVisibility() == View.VISIBLE);
        // The phone path is still allowed, so exactly one code reaches the server outbox.
        assertEquals(1, server.outbox.size());
    }
}
