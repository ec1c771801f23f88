/*
 * Main-thread Handler that turns messages with the codes below into calls on abstract progress,
 * start, success, failure and finish hooks. The listener is held through a weak reference so that
 * pending messages do not keep it alive.
 */
package org.n.account.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class ProgressHandler extends Handler {

    public static final int UPDATE = 1;

    public static final int START = 2;

    public static final int FINISH = 3;

    public static final int SUCCESS = 4;

    public static final int FAILURE = 5;

    public final WeakReference<UINetFileCallback> mUIProgressListenerWeakReference;

    public ProgressHandler(UINetFileCallback callback) {
        // Bound to the main looper, so every hook runs on the main thread no matter which thread
        // sent the message.
        super(Looper.getMainLooper());
        this.mUIProgressListenerWeakReference = new WeakReference<>(callback);
    }

    public abstract void failure(int errorCode, String message);

    public abstract void finish();

    public abstract void start();

    public abstract void success(Object result);

    public abstract void progress(UINetFileCallback progressListener,
                                     long currentBytes, long contentLength, boolean done);

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Progress messages are dropped once the listener has been collected. The model in obj
            // carries the byte counts and the done flag.
            case UPDATE: {
                UINetFileCallback progressListener = mUIProgressListenerWeakReference.get();
                if (progressListener != null) {
                    ProgressModel model = (ProgressModel) msg.obj;
                    progress(progressListener, model.getCurrentBytes(), model.getContentLength(), model.isDone());
                }
                break;
            }
            case START:
                start();
                break;
            case FINISH:
                finish();
                break;
            case SUCCESS:
                success(msg.obj);
                break;
            case FAILURE:
                // Failure messages carry the error code in arg1 and the text in obj.
                failure(msg.arg1, (String) msg.obj);
                break;
            default:
                break;
        }
    }
}
