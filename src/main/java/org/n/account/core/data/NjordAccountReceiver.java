/*
 * Lets code in the same app react to account register, login, logout and info-update events.
 * postAccountAction sends the action as a broadcast limited to the app's own package, and register
 * subscribes a receiver to the four actions. onReceive then dispatches each action to an empty
 * hook that subclasses override. unRegister undoes register and swallows any exception it throws,
 * such as for a receiver that was never registered.
 */
package org.n.account.core.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import org.n.account.core.constant.Constant;
import org.n.account.core.contract.NotProguard;

/**
 * 需要监听账号注册、登录、退出、更新广播的继承实现
 *
 */
public class NjordAccountReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String intentAction = intent.getAction();
            // Actions other than the four constants are ignored.
            switch (intentAction) {
                case Constant.ACTION_LOGIN:
                    onLogin();
                    break;
                case Constant.ACTION_REGISTER:
                    onRegister();
                    break;
                case Constant.ACTION_LOGOUT:
                    onLogout();
                    break;
                case Constant.ACTION_UPDATE_INFO:
                    onUpdateInfo();
                    break;
            }
        }
    }

    @NotProguard
    public static void postAccountAction(Context context, String action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        try {
            // Send failures are swallowed, so a post never throws to the caller.
            context.sendBroadcast(intent);
        } catch (Exception ignored) {
        }

    }

    @NotProguard
    public static void register(Context cxt, NjordAccountReceiver receiver) {
        if (receiver != null && cxt != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constant.ACTION_LOGIN);
            filter.addAction(Constant.ACTION_REGISTER);
            filter.addAction(Constant.ACTION_LOGOUT);
            filter.addAction(Constant.ACTION_UPDATE_INFO);
            try {
                // Registration errors are swallowed, and the receiver then quietly gets no events.
                // Where Android has the flag, other apps can't send it these actions.
                if (Build.VERSION.SDK_INT >= 33) {
                    cxt.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    cxt.registerReceiver(receiver, filter);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @NotProguard
    public static void unRegister(Context cxt, NjordAccountReceiver receiver) {
        if (receiver != null && cxt != null) {
            try {
                cxt.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The hooks do nothing unless overridden, and they run on the thread that receives the
     * broadcast, which is the main thread for a receiver registered without a handler.
     */
    @NotProguard
    public void onRegister() {
    }

    @NotProguard
    public void onLogin() {
    }

    @NotProguard
    public void onLogout() {
    }

    @NotProguard
    public void onUpdateInfo() {
    }
}
