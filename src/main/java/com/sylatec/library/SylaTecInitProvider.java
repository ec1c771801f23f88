/*
 * Starts a set of SDKs when the process creates this content provider, which Android does before
 * Application.onCreate runs. onCreate calls init, where an AtomicBoolean lets the one-time setup
 * run at most once per instance: configuration, crash reporting, core service, cloud config,
 * activation, analytics, update, Flurry, daemon, Facebook, activity lifecycle tracking, ad consent
 * and push. The app-id check and the "com.sylatec.initCompleted" broadcast sit outside that guard,
 * so they run on every call. The public static fields at the end are written here and read by the
 * lifecycle callbacks. The query, insert, delete, update and getType overrides return null or 0,
 * so the provider serves no data.
 */
package com.sylatec.library;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.fantasy.reporter.PersonalAdHelper;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.lachesis.daemon.LachesisDaemonSDK;
import com.sylatec.library.util.Configurations;
import com.sylatec.library.util.PushInitor;
import com.nox.Nox;
import com.nox.update.NeptuneDownloader;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.adoto.xrg.AdotoActivateConfigBuilder;
import org.adoto.xrg.AdotoActivateSDK;
import org.adoto.xrg.IAdotoActivateListener;
import org.alex.analytics.Alex;
import org.cloud.library.AbstractCloudConfig;
import org.cloud.library.Cloud;
import org.hera.crash.HeraCrash;
import org.hera.crash.HeraCrashConfig;
import org.homeplanet.coreservice.CoreServiceManager;
import org.interlaken.common.XalContext;
import org.interlaken.common.impl.BaseXalContext;
import org.interlaken.common.impl.WrapperXalContext;
import org.interlaken.common.utils.StringCodeUtils;
import org.odin.Odin;
import org.xal.config.NoxInitConfig;

public class SylaTecInitProvider extends ContentProvider {


    /**
     * Guards the one-time setup in init: only the caller whose compareAndSet flips it from false
     * to true runs that block.
     */
    public AtomicBoolean init = new AtomicBoolean(false);
    public HashMap<String, String> pushMessageBodyMap;


    public SylaTecInitProvider() {
        pushMessageBodyMap = new HashMap<String, String>();
    }

    @Override
    public boolean onCreate() {
        // init calls ensureInstalled again. onCreate always returns true, so the provider always
        // reports that it loaded.
        BaseXalContext.ensureInstalled(getContext());

        init(getContext());

        return true;
    }

    private void init(final Context context) {
        Log.i("SylatecSDK", "");
        if (init.compareAndSet(false, true)) {
            final Application application = (Application) context.getApplicationContext();

            BaseXalContext.ensureInstalled(context);
            // This runs before the init helpers because initHera, initCloud, initAdoto and the
            // PersonalAdHelper call below all read URLs through Configurations.get.
            Configurations.init(context);

            initHera(application);
            CoreServiceManager.init(application);

            // This must be set before initAdoto, initFlurry and checkAppId, because each of them
            // branches on it. For example, flags with the FLAG_DEBUGGABLE bit set give true; flags
            // without it give false.
            SylaTecInitProvider.appDebuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
            initCloud();
            WrapperXalContext.registerCloudAttributeModules("g_game_center");

            initAdoto();
            initAlex(application);
            initOdin(application);

            initNox(application);
            // initFlurry is the only place that sets FLURRY_ENABLE, so the log line below and the
            // lifecycle callback see true only once a key was found.
            initFlurry(application);
            initLachesis(application);
            initFacebook(application);
            Log.i("SylatecSDK", (appDebuggable?"1":"0") + (FLURRY_ENABLE ?"1":"0"));

            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // activityCount counts activities that have started but not yet stopped, and
                    // the step from 0 to 1 marks the app coming to the foreground. For example: A
                    // starts (count 1, events fire), B starts (2, nothing), both stop (0), then A
                    // starts again (1, events fire again).
                    activityCount++;
                    if (activityCount == 1) {
                        Log.i("SylatecSDK", "");
                        AdotoActivateSDK.onMainActivityStart();
                        if (FLURRY_ENABLE) {
                            FlurryAgent.logEvent("MainActivityStart");
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Holds the most recently resumed activity. onActivityPaused clears it only
                    // when the paused activity is this same object, so pausing any other activity
                    // leaves it set.
                    sForegroundActivity = activity;

                    final String appKey = BaseXalContext.getAppId();
                    // An empty app id is always logged as an error. A present id is printed only
                    // in debuggable builds.
                    final boolean hasAppKey = !TextUtils.isEmpty(appKey);
                    if (!hasAppKey) {
                        Log.e("SylatecSDK", "App Key is Empty");
                    } else if (appDebuggable) {
                        Log.i("SylatecSDK", appKey);
                    }

                    boolean registered = XalContext.registered();
                    Log.i("SylatecSDK", (registered ? "" : "") + (hasAppKey ? "" : ""));
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity == sForegroundActivity) {
                        sForegroundActivity = null;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activityCount--;
                    // Clamps the count at zero. Without it, a stop with no counted start (for
                    // example, an activity started before these callbacks were registered) would
                    // leave the count at -1, and the next start would reach only 0, so the
                    // foreground events would not fire.
                    if (activityCount < 0) {
                        activityCount = 0;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });

            // The GDPR report URL is handed over first. Then, outside Europe, when personalized
            // ads are not yet enabled and XalContext is not registered, consent is set to true.
            PersonalAdHelper.init(Configurations.get("GDPR_REPORT_URL"));
            if (!SylaTecSDK.isEurope() && !SylaTecSDK.isPersonalizedAdEnable() && !XalContext.registered()) {
                SylaTecSDK.setPersonalizedAdAgree(true);
            }

            PushInitor.initPush(application);
        }
        // Outside the guard, so this runs on every init call. In debuggable builds it sets the app
        // id to "test".
        checkAppId();

        final Intent intent = new Intent("com.sylatec.initCompleted");
        // setPackage limits delivery of the completion broadcast to receivers in this app's own
        // package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void initCloud() {
        // The config reads both sync URLs through Configurations.get each time Cloud calls the
        // getter, not once at this point.
        Cloud.Companion.init(new AbstractCloudConfig() {
            @Override public String getAttributeSyncUrl() {
                return Configurations.get("CLOUD_ATTRIBUTE_URL");
            }
            @Override public String getFileSyncUrl() {
                return Configurations.get("CLOUD_FILE_URL");
            }
        });
    }

    public static void initAlex(Application application) {
        Alex.init(application, ACB.class);
        // The callback fills the status Bundle Alex passes in with the SDK and component version
        // strings from BuildConfig.
        Alex.registerCallBack(new Alex.InitCallback() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onCollectStatus(Bundle data) {
                data.putString(BuildConfig.MS_BD, BuildConfig.SDK_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.ALEX_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.ODIN_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.REGISTER_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.USER_TAG_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.CORE_SERVICE_PROVIDER_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.EVERNOTE_JOB_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.ZEUS_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.PUUID_MANAGER_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.SHUMENG_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.CRASH_GUARD_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.CRASH_NATIVE_GUARD_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.FANTASY_REPORTER_VERSION);
                data.putString(StringCodeUtils.decodeString(new byte[]{}), BuildConfig.FANTASY_CORE_VERSION);
                // Entries from the Unity-side collector, when one is set, are added after the
                // fixed version entries, so an equal key replaces the earlier value. Pairs with an
                // empty key or value are dropped, and each kept key is made to end with
                // BuildConfig.MS_BD before it is put.
                UnityStatusCollectorInterface statusCollectorInterface = SylaTecSDK.unityStatusCollectorInterface;
                if (statusCollectorInterface != null) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    statusCollectorInterface.onCollectStatus(map);
                    for (String key : map.keySet()) {
                        final String value = map.get(key);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            if (!key.endsWith(BuildConfig.MS_BD)) {
                                key += BuildConfig.MS_BD;
                            }
                            data.putString(key, value);
                        }
                    }
                }
            }
        });
    }


    /**
     * Each data method is a stub. The provider exists only so that onCreate runs early in the
     * process.
     */
    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    private void initAdoto() {
        // Only debuggable builds get this listener. After activation succeeds it warns with a
        // Toast if no app id is set, posted through a main-looper Handler because a Toast needs a
        // thread with a Looper.
        if (appDebuggable) {
            AdotoActivateSDK.setAdotoActivateListener(new IAdotoActivateListener() {
                @Override
                public void onActivateSuccess(boolean isFirstActive) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(BaseXalContext.getAppId())) {
                                Toast.makeText(BaseXalContext.getContext(), "SylaTec need app key", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }

        // The app id is read from BaseXalContext each time the SDK asks for it, so an id set later
        // (as checkAppId does) is still picked up. The hosts come from Configurations, and both
        // paths are empty strings.
        AdotoActivateSDK.init(new AdotoActivateConfigBuilder() {
            @Override
            public String getAppId() {
                return BaseXalContext.getAppId();
            }

            @Override
            public String getActivateServerHost() {
                return Configurations.get("REG_URL");
            }

            @Override
            public String getActivateServerPath() {
                return "";
            }

            @Override
            public String getUserTagServerHost() {
                return Configurations.get("REG_USERTAG_URL");
            }

            @Override
            public String getUserTagServerPath() {
                return "";
            }
        });
    }


    private void initFlurry(Application application) {
        ApplicationInfo appInfo = null;
        try {
            // Reads the manifest meta-data. A missing package, missing meta-data or empty
            // FLURRY_API_KEY returns early, leaving FLURRY_ENABLE false so the lifecycle callback
            // never logs MainActivityStart.
            appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null || appInfo.metaData == null) {
            return;
        }
        String flurryApiKey = appInfo.metaData.getString("FLURRY_API_KEY", null);
        Log.i("SylatecSDK", "" + flurryApiKey);
        if (TextUtils.isEmpty(flurryApiKey)) {
            return;
        }

        FLURRY_ENABLE = true;
        final FlurryAgent.Builder builder = new FlurryAgent.Builder();
        // Flurry logs at verbose level in debuggable builds and is silent otherwise.
        if (appDebuggable) {
            builder.withLogEnabled(true).withLogLevel(Log.VERBOSE);
        } else {
            builder.withLogEnabled(false);
        }
        // Sessions continue across a gap of up to 10000 ms (10 s). Each new session logs an
        // onSessionStarted event.
        builder.withContinueSessionMillis(10000)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        FlurryAgent.logEvent("onSessionStarted");
                    }
                })
                .build(application, flurryApiKey);

        // Registered at runtime because Android delivers ACTION_SCREEN_ON only to receivers
        // registered through a Context. Each screen-on logs its action name as a Flurry event.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                final String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                FlurryAgent.logEvent(action);
            }
        }, intentFilter);

        FlurryAgent.logEvent("init");
    }

    private void initFacebook(Application application) {
        // Uses the same meta-data lookup as initFlurry. sdkInitialize runs only when
        // com.facebook.sdk.ApplicationId is present and non-empty.
        ApplicationInfo appInfo = null;
        try {
            appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null) {
            return;
        }
        Bundle metaData = appInfo.metaData;
        if (metaData == null) {
            return;
        }

        String FBID = metaData.getString("com.facebook.sdk.ApplicationId");
        Log.i("SylatecSDK", "FBID: " + FBID);
        if (TextUtils.isEmpty(FBID)) {
            return;
        }

        FacebookSdk.sdkInitialize(application);
    }

    private void initLachesis(Application application) {
        // The flag is set before startAllLachesisDaemon so it is already in place when the daemons
        // start.
        LachesisDaemonSDK.setEnableInnerService25Up(false);
        LachesisDaemonSDK.startAllLachesisDaemon(application);
    }

    private void initNox(Application application) {
        final ApplicationInfo appInfo = application.getApplicationInfo();
        // The update notification uses the app's own icon resource, or 0 when no ApplicationInfo
        // is available. The downloader and official URL are left null.
        final int icon = (appInfo != null ? appInfo.icon : 0);

        Nox.init(application, new NoxInitConfig() {
            @Override
            public int getNotificationIconRes() {
                return icon;
            }

            @Nullable
            @Override
            public NeptuneDownloader createDownloader() {
                return null;
            }

            @Nullable
            @Override
            public String getOfficialUrl() {
                return null;
            }
        });
    }

    /**
     * Called after every init call, guarded or not. In debuggable builds it always overwrites the
     * app id with "test", and activation, which reads the id lazily, then sees that value.
     */
    private void checkAppId() {
        if (appDebuggable) {
            BaseXalContext.setAppId("test");
        }
    }

    private void initHera(Application application) {
        // The crash server URL is read from Configurations when HeraCrash asks for it.
        HeraCrash.init(application, new HeraCrashConfig() {
            @Override
            public String getServerUrl() {
                return Configurations.get("HERA_URL");
            }
        });
    }

    private void initOdin(Application application) {
        // install is called before init here.
        Odin.install(application);
        Odin.init(application, OCB.class);
    }

    /**
     * Public static state, set in init and initFlurry and read by the lifecycle callbacks.
     * appDebuggable stays false until init runs. FLURRY_ENABLE becomes true only when initFlurry
     * finds an API key. activityCount is kept at zero or above by onActivityStopped.
     */
    public static boolean appDebuggable = false;
    public static boolean FLURRY_ENABLE = false;
    public static Activity sForegroundActivity;
    public static int activityCount = 0;
}
