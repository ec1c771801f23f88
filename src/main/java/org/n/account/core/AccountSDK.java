/*
 * Keeps one process-wide Builder that the host app fills in, and exposes its settings through
 * static getters. newBuilder creates that Builder with a context under double-checked locking.
 * getBuilder creates one lazily with a null context, so no getter ever finds the Builder missing.
 * Builder setters either store values on the shared Builder or pass them straight to the CerHelper
 * singleton, and build only runs init. Call newBuilder before any getter: a getter called first
 * creates a Builder with no context, and newBuilder then returns that Builder unchanged.
 */
package org.n.account.core;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import org.n.account.core.constant.Constant;
import org.n.account.core.contract.IAlexLogger;
import org.n.account.core.contract.IConfiguration;
import org.n.account.core.contract.IExceptionHandler;
import org.n.account.core.contract.IPageStrategy;
import org.n.account.core.contract.LoadImageHandler;
import org.n.account.core.contract.NotProguard;
import org.n.account.core.net.CerHelper;
import org.n.account.core.utils.ReflectUtils;
import org.n.account.core.utils.Utils;

@NotProguard
public class AccountSDK {

    /**
     * Shared by newBuilder, getBuilder and init. Whichever of newBuilder or getBuilder runs first
     * decides which context the SDK holds.
     */
    public static Builder mBuilder;

    /**
     * Throws only when no Builder exists yet. Any earlier getter call creates one through
     * getBuilder, so after that this check always passes.
     */
    public static void init() throws Exception {
        if (mBuilder == null) {
            throw new Exception("config must not be null");
        }
        try {
            // Facebook login gates the reflective Facebook SDK start; any failure, including the
            // class being absent, is swallowed so init never fails because of it.
            if (Utils.allowLogin(Constant.LoginType.FACEBOOK)) {
                ReflectUtils.invokeStaticMethod("com.facebook.FacebookSdk",
                        "sdkInitialize", new Class[]{Context.class},
                        new Object[]{AccountSDK.getAppContext()});
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the stored context when it already is an Application, and otherwise its application
     * context. Returns null when the Builder was created without a context.
     */
    public static Context getAppContext() {
        if (getBuilder().sContext == null) {
            return null;
        }
        if (getBuilder().sContext instanceof Application) {
            return getBuilder().sContext;
        }
        return getBuilder().sContext.getApplicationContext();
    }

    public static IConfiguration getConfig() {
        return getBuilder().sConfig;
    }

    public static IExceptionHandler getExceptionHandler() {
        return getBuilder().exceptionHandler;
    }

    public static LoadImageHandler getLoadImageHandler() {
        return LoadImageHandler.get();
    }

    public static IPageStrategy getPageStrategy() {
        return getBuilder().mPageStrategy;
    }

    public static int getCustomLoginLayoutId() {
        return getBuilder().loginWindowResId;
    }

    public static boolean windowIsTranslucent() {
        return getBuilder().windowIsTranslucent;
    }

    public static boolean isV5Prop() {
        return true;
    }

    public static Locale getLocale() {
        return getBuilder().locale;
    }

    /**
     * Lazily creates a Builder with a null context, so getters return field defaults (null, 0,
     * false) until the host configures it.
     */
    public static synchronized Builder getBuilder() {
        if (mBuilder == null)
            mBuilder = new Builder(null);
        return mBuilder;
    }

    public static IAlexLogger getAlexLogWatcher() {
        return getBuilder().alexLogger;
    }

    /**
     * The context argument is used only when no Builder exists. For example, calling getLocale and
     * then newBuilder(ctx) leaves sContext null, and getAppContext then returns null.
     */
    public static Builder newBuilder(Context context) {
        if (mBuilder == null) {
            synchronized (AccountSDK.class) {
                if (mBuilder == null) {
                    mBuilder = new Builder(context);
                }
            }
        }
        return mBuilder;
    }

    public static class Builder {
        public Context sContext;
        public IConfiguration sConfig;
        public IPageStrategy mPageStrategy;
        public IExceptionHandler exceptionHandler;
        /**
         * Stays 0 unless setCustomLoginLayoutId is called. getCustomLoginLayoutId returns it
         * unchanged.
         */
        public int loginWindowResId;
        public boolean windowIsTranslucent = false;
        public boolean isV5Prop = false;
        public Locale locale = null;
        public IAlexLogger alexLogger;

        public Builder(Context context) {
            this.sContext = context;
        }

        @NotProguard
        public Builder initConfiguration(IConfiguration configuration) {
            this.sConfig = configuration;
            return this;
        }

        @NotProguard
        public Builder setPageStrategy(IPageStrategy strategy) {
            this.mPageStrategy = strategy;
            return this;
        }

        @NotProguard
        public Builder setExceptionHandler(IExceptionHandler handler) {
            exceptionHandler = handler;
            return this;
        }

        @NotProguard
        public Builder setCustomLoginLayoutId(int layoutId) {
            this.loginWindowResId = layoutId;
            return this;
        }

        /**
         * Not kept on the Builder; the scopes go straight to the CerHelper singleton when this is
         * called.
         */
        @NotProguard
        public Builder setProfileScopes(int[] scopes) {
            CerHelper.getInstance().putProfileScopes(scopes);
            return this;
        }

        /**
         * Like the profile scopes, these permissions go directly to CerHelper.
         */
        @NotProguard
        public Builder setFacebookReadPermissions(String[] permissions) {
            CerHelper.getInstance().putFacebookReadPermissions(permissions);
            return this;
        }

        @NotProguard
        public Builder putAlexLogWatcher(IAlexLogger alexLogWatcher) {
            this.alexLogger = alexLogWatcher;
            return this;
        }

        @NotProguard
        public Builder setWindowIsTranslucent(boolean windowIsTranslucent) {
            this.windowIsTranslucent = windowIsTranslucent;
            return this;
        }

        @NotProguard
        public Builder setIsV5Prop(boolean isV5Prop) {
            this.isV5Prop = isV5Prop;
            return this;
        }

        @NotProguard
        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        /**
         * Setters already change the shared Builder, so their values are visible to getters before
         * build runs. build only adds the init check and the optional Facebook SDK start.
         */
        @NotProguard
        public void build() throws Exception {
            AccountSDK.init();
        }

        @NotProguard
        public void buildAppend() throws Exception {
        }
    }

    public static int getAllowWebToken() {
        return 1;
    }
}
