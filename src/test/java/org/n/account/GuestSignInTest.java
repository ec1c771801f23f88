/*
 * Drives the host-facing account API end to end against a local account server: guest sign-in and
 * its reuse, the call from a background thread, the signed cookie, the manager calls with their
 * broadcast events, and the failures from a dropped session and a stopped server. Each test starts
 * from the fresh server and init provider set up by HostTestBase, and most begin with signInGuest,
 * which launches the started activity and waits for the callback.
 */
package org.n.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.lorsalin.now.lib.LNAccountHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.data.NjordAccountReceiver;
import org.n.account.core.model.Account;
import org.n.account.net.DefaultNetCallback;

public class GuestSignInTest extends HostTestBase {

    @Test
    public void hostSignsGuestInOnceAndReadsTheAccount() throws Exception {
        assertTrue(signInGuest());
        Account account = LNAccountHelper.getAccountInfo();
        assertTrue(LNAccountHelper.isLogined());
        assertTrue(LNAccountHelper.isGuestLogined());
        // The server holds exactly one user after the first sign-in, so its only key must be the
        // stored account number.
        assertEquals(server.users.keySet().iterator().next(), LNAccountHelper.getAccountNum());
        // The default nickname is built from the account number, so number 1234 would show as
        // Player1234.
        assertEquals("Player" + account.mSupaNo, LNAccountHelper.getNickName());
        assertEquals(1, server.users.size());

        // the second call answers from the stored account
        assertTrue(signInGuest());
        // No second server user was made.
        assertEquals(1, server.users.size());

        LNAccountHelper.localLogout();
        assertFalse(LNAccountHelper.isLogined());
        // After a local logout the nickname reads as an empty string rather than null.
        assertEquals("", LNAccountHelper.getNickName());
    }

    @Test
    public void callFromBackgroundThreadIsPostedToMainThread() throws Exception {
        // The thread ends before any activity runs; the started activity only appears once waitFor
        // idles the main looper, which is what the peek waits for.
        Thread thread = new Thread(() -> LNAccountHelper.initAccountSDK(ok -> finished = ok));
        thread.start();
        thread.join();
        waitFor(() -> app.getMainLooper() != null && org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        launchNext();
        waitFor(() -> finished != null);
        assertTrue(finished);
        assertTrue(LNAccountHelper.isGuestLogined());
    }

    @Test
    public void cookieOfTheSignedInGuestIsAcceptedByTheServer() throws Exception {
        signInGuest();
        // The cookie is built over a JSON body with fields a=1 and b=2 and must begin with psu=;
        // the request below posts the same two fields as a form.
        String cookie = LNAccountHelper.getCookie(new JSONObject().put("b", "2").put("a", "1").toString().getBytes("UTF-8"));
        assertTrue(cookie.startsWith("psu="));
        Request request = new Request.Builder().url(server.baseUrl() + "user/getinfo").header("Cookie", cookie)
                .post(new FormBody.Builder().add("a", "1").add("b", "2").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject reply = new JSONObject(response.body().string());
            assertEquals(0, reply.getInt("error_code"));
            assertEquals(LNAccountHelper.getAccountNum(), reply.getJSONObject("data").getString("supa_no"));
        }
        // the same cookie does not sign another body
        request = new Request.Builder().url(server.baseUrl() + "user/getinfo").header("Cookie", cookie)
                .post(new FormBody.Builder().add("a", "9").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // 40005 is the same reply code the server gives for a dropped session later in this
            // class.
            assertEquals(40005, new JSONObject(response.body().string()).getInt("error_code"));
        }
    }

    @Test
    public void managerCallsAndReceiverEvents() throws Exception {
        List<String> events = new ArrayList<>();
        NjordAccountReceiver receiver = new NjordAccountReceiver() {
            @Override public void onRegister() { events.add("register"); }
            @Override public void onLogin() { events.add("login"); }
            @Override public void onLogout() { events.add("logout"); }
        };
        // Registered before sign-in so the register event of the first guest is caught.
        NjordAccountReceiver.register(app, receiver);
        // other apps can't send it account events
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w ->
                w.broadcastReceiver == receiver && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        assertTrue(signInGuest());
        waitFor(() -> events.contains("register"));

        // One-element array so the anonymous callbacks can set the outcome; null means still
        // waiting.
        Boolean[] done = {null};
        NjordAccountManager.checkOrLoadWebToken(app, new DefaultNetCallback<Account>() {
            @Override public void onSuccess(Account result) { done[0] = true; }
            @Override public void onFailure(int code, String message) { done[0] = false; }
        });
        waitFor(() -> done[0] != null);
        assertTrue(done[0]);
        assertNotNull(NjordAccountManager.getCurrentAccount(app).mWebToken);

        done[0] = null;
        NjordAccountManager.logout(app, new DefaultNetCallback<String>() {
            @Override public void onSuccess(String result) { done[0] = true; }
            @Override public void onFailure(int code, String message) { done[0] = false; }
        });
        waitFor(() -> done[0] != null);
        assertTrue(done[0]);
        // Logout through the manager ends the session on the server as well as locally.
        assertTrue(server.sessions.isEmpty());
        assertFalse(NjordAccountManager.isLogined(app));
        waitFor(() -> events.contains("logout"));

        // with no account, registerGuest signs a new guest in; clearing deletes the stored rows
        done[0] = null;
        NjordAccountManager.registerGuest(app, new LoginCallbackAdapter(done));
        waitFor(() -> done[0] != null);
        assertTrue(done[0]);
        // The count of 2 shows a new server user, not the old one restored.
        assertEquals(2, server.users.size());
        // Waits for a register event after the logout, the one for this second guest, before
        // clearing.
        waitFor(() -> events.lastIndexOf("register") > events.indexOf("logout"));
        NjordAccountManager.clearUserInfo(app);
        assertNull(NjordAccountManager.getCurrentAccount(app));
        assertNull(Account.getAccountLogout(app));
    }

    @Test
    public void refusedSessionSignsOutLocally() throws Exception {
        signInGuest();
        // Dropping every server session makes the next token check fail with 40005, which also
        // signs the host out locally.
        server.sessions.clear();
        Integer[] code = {null};
        NjordAccountManager.checkOrLoadWebToken(app, new DefaultNetCallback<Account>() {
            @Override public void onFailure(int errorCode, String message) { code[0] = errorCode; }
        });
        waitFor(() -> code[0] != null);
        assertEquals(40005, (int) code[0]);
        assertFalse(LNAccountHelper.isLogined());
    }

    @Test
    public void unreachableServerEndsInFalse() throws Exception {
        // Stopped before sign-in, so the request cannot connect; the callback still arrives, with
        // false.
        server.stop();
        assertFalse(signInGuest());
        assertFalse(LNAccountHelper.isLogined());
    }
}
