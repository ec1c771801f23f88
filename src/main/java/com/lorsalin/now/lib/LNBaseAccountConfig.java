/*
 * Supplies the account SDK with client, channel, host and app ID values, handles its error codes,
 * and forwards its analytics events to an "Account" logger. Host and app ID come from
 * LNAccountHelper and string resources; subclasses choose the allowed login types.
 */
package com.lorsalin.now.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import org.alex.analytics.Alex;
import org.alex.analytics.biz.logger.general.AppEventsLogger;
import org.interlaken.common.XalContext;
import org.interlaken.common.impl.BaseXalContext;
import org.n.account.core.api.NjordAccountManager;
import org.n.account.core.constant.Constant;
import org.n.account.core.contract.IAlexLogger;
import org.n.account.core.contract.IConfiguration;
import org.n.account.core.contract.IExceptionHandler;
import org.n.account.net.NetCode;

public abstract class LNBaseAccountConfig implements IAlexLogger, IConfiguration, IExceptionHandler {

    public AppEventsLogger analyticsLogger;

    public LNBaseAccountConfig() {

        analyticsLogger = Alex.newLogger("Account");

    }

    @Override
    public int getClientType() {
        return Constant.ClientType.ANDROID;
    }

    @Override
    public String getChannelId() {
        return XalContext.getChannelId();
    }

    @Override
    public String getXALClientId() {
        return XalContext.getClientId();
    }

    /**
     * Reports the same XAL client ID as getXALClientId.
     */
    @Override
    public String getTLVClientId() {
        return XalContext.getClientId();
    }

    @Override
    public String getAppId() {
        // Read from the LN_ACCOUNT_ID string resource; an app without that resource supplies an
        // empty ID.
        return LNConfigurationUtils.getConfigString(BaseXalContext.getContext(), "LN_ACCOUNT_ID");
    }

    @Override
    public void onLogout() {

    }

    @Override
    public Bundle getExtChannelId() {
        return new Bundle();
    }

    @Override
    public Bundle getRequestExtParams() {
        return new Bundle();
    }

    @Override
    public String getHost() {
        // Delegates to the helper, so a host set through setAccountHostUrl takes precedence over
        // the LN_ACCOUNT_HOST_URL resource.
        return LNAccountHelper.getAccountHostUrl();
    }

    @Override
    public void handleException(Context context, int error, String message) {
        // The four auth and account-data codes drop the local login and close the screen when the
        // context is an activity. NEED_TOAST shows the server message briefly. Every other code is
        // ignored.
        switch (error) {
            case NetCode.VERIFICATION_ERROR:
            case NetCode.USER_MISSING_AUTHORITY:
            case NetCode.ACCOUNT_DATA_ERROR_NET:
            case NetCode.ACCOUNT_DATA_ERROR_TOKEN:
                NjordAccountManager.localLogout(context);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                break;

            case NetCode.NEED_TOAST:
                Toast.makeText(context, message, Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    public void log(int eventId, Bundle bundle) {
        analyticsLogger.logEvent(eventId, bundle);
    }

    @Override
    public void setState(Bundle bundle) {
        Object o = bundle.get("");
        Object cObject = bundle.get("");
        String key = bundle.getString("name_s");
        // Dispatches on the value's runtime type to the matching logger overload, keyed by name_s;
        // values of other types are not recorded.
        if (o instanceof String) {
            analyticsLogger.setState(key, (String) o, (String) cObject);
        } else if (o instanceof Integer) {
            analyticsLogger.setState(key, (int) o, (int) cObject);
        } else if (o instanceof Boolean) {
            analyticsLogger.setState(key, (boolean) o, (boolean) cObject);
        }
    }
}
