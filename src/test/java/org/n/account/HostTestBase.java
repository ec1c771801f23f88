package org.n.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.lorsalin.now.lib.LNAccountHelper;
import com.lorsalin.now.lib.LNBaseAccountConfig;
import com.lorsalin.now.lib.LNBaseLogInActivity;
import com.sylatec.library.SylaTecInitProvider;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.n.account.core.AccountSDK;
import org.n.account.core.data.DbProvider;
import org.n.account.server.AccountServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as Android would (the init provider), the account-server stand-in on this
 * machine, and points the SDK at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    protected AccountServer server;
    protected Application app;
    protected Boolean finished;

    @Before
    public void startHost() throws Exception {
        server = new AccountServer(0);
        app = RuntimeEnvironment.getApplication();
        DbProvider.loginState = null;
        LNBaseLogInActivity.initialized = false;
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.sylatecinitprovider");
        LNAccountHelper.setAccountHostUrl(server.baseUrl());
        finished = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Launches the activity that the app last started, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> launchNext() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** A host whose configuration allows every sign-in type of the SDK. */
    public static class AllTypesConfig extends LNBaseAccountConfig {
        @Override
        public int[] allowLoginType() {
            return new int[] {3, 7, 8, 9, 11};
        }
    }

    /** Builds the SDK as LNLogInActivity does, with the given configuration. */
    protected void useConfig(LNBaseAccountConfig config) throws Exception {
        LNBaseLogInActivity.initialized = true;
        AccountSDK.newBuilder(app).initConfiguration(config).setExceptionHandler(config).setIsV5Prop(true)
                .putAlexLogWatcher(config).build();
    }

    /**
     * Answers the Facebook login that the activity started, as Facebook's screen would: with the
     * token of the Facebook stand-in, or cancelled.
     */
    protected void answerFacebook(Activity activity, boolean signIn) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = null;
        if (signIn) {
            FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
            data = shadowOf(facebook).getResultIntent();
        }
        shadowOf(activity).receiveResult(request.intent, signIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** The host's guest sign-in, ending in the callback. */
    protected boolean signInGuest() throws Exception {
        finished = null;
        LNAccountHelper.initAccountSDK(ok -> finished = ok);
        launchNext();
        waitFor(() -> finished != null);
        return finished;
    }
}
