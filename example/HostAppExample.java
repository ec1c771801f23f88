/*
 * Drives a host app's startup and sign-in under Robolectric. It listens for the init-completed
 * broadcast, creates SylaTecInitProvider and drains the main looper, then points LNAccountHelper
 * at a locally started account server. initAccountSDK starts an activity, which is built here from
 * the recorded intent. The looper is then pumped until the callback stores a result or ten seconds
 * pass, and the account fields read afterwards depend on that sign-in having finished.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorsalin.now.lib.LNAccountHelper;
import com.sylatec.library.SylaTecInitProvider;

import org.hera.crash.HeraCrash;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.n.account.server.AccountServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, as a game would do it: the app launches (Android creates
 * SylaTecInitProvider), then the game signs the player in through LNAccountHelper and reads the
 * account. The account server is the stand-in, started on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    /**
     * Null until the initAccountSDK callback fires; the wait loop polls it, so null means no
     * answer yet.
     */
    private Boolean result;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the provider is created, so a broadcast sent while the provider starts
        // is not missed.
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                System.out.println("broadcast: " + intent.getAction());
            }
        }, new android.content.IntentFilter("com.sylatec.initCompleted"));
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.sylatecinitprovider");
        // Runs the work that provider start posted to the main looper before the crash config is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started; crash reports go to " + HeraCrash.config.getServerUrl());

        AccountServer server = AccountServer.start();
        // Set before initAccountSDK, so its requests go to the local server.
        LNAccountHelper.setAccountHostUrl(server.baseUrl());
        System.out.println("account server: " + server.baseUrl());

        LNAccountHelper.initAccountSDK(ok -> result = ok);
        // Robolectric records startActivity calls instead of launching them. The next started
        // intent is taken and its activity is created and set up here; without this the sign-in
        // activity never runs.
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), started).setup();
        // Each pass idles the main looper so callbacks posted there run, then sleeps 10 ms. After
        // 10000 ms result may still be null, and it prints as null.
        long end = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("initAccountSDK -> " + result);
        System.out.println("isLogined: " + LNAccountHelper.isLogined()
                + ", isGuestLogined: " + LNAccountHelper.isGuestLogined());
        System.out.println("account number: " + LNAccountHelper.getAccountNum());
        System.out.println("nickname: " + LNAccountHelper.getNickName());
        System.out.println("cookie: " + LNAccountHelper.getCookie("{\"level\":3}".getBytes("UTF-8")));
        server.stop();
    }
}
