/*
 * Base for file-transfer callbacks that can be called from background threads but whose hooks run
 * on the main thread. update() and the onInternal methods wrap their arguments in messages for a
 * UIHandler. The UIHandler calls the matching on-hook on the main looper. Messages are delivered
 * in the order they were sent, and the handler holds this callback only weakly.
 */
package org.n.account.net;

import android.os.Handler;
import android.os.Message;

import org.n.account.core.contract.NotProguard;

public abstract class UINetFileCallback<T> implements NetFileCallback {

    public boolean isFirst = false;

    public final Handler mHandler;

    public UINetFileCallback() {
        // Each instance gets its own handler, which points back to it through a weak reference.
        this.mHandler = new UIHandler(this);
    }

    public static class UIHandler extends ProgressHandler {

        public UIHandler(UINetFileCallback callback) {
            super(callback);
        }

        @Override
        public void start() {
            UINetFileCallback callback = mUIProgressListenerWeakReference.get();
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void progress(UINetFileCallback progressListener, long currentBytes, long contentLength, boolean done) {
            if (progressListener != null) {
                progressListener.onUIProgress(currentBytes, contentLength, done);
            }
        }

        @Override
        public void finish() {
            UINetFileCallback callback = mUIProgressListenerWeakReference.get();
            if (callback != null) {
                callback.onFinish();
            }
        }

        @Override
        public void failure(int errorCode, String message) {
            UINetFileCallback callback = mUIProgressListenerWeakReference.get();
            if (callback != null) {
                callback.onFailure(errorCode, message);
            }
        }

        @Override
        public void success(Object result) {
            UINetFileCallback callback = mUIProgressListenerWeakReference.get();
            if (callback != null) {
                callback.onSuccess(result);
            }
        }
    }

    /**
     * 由于是网络请求都是在子线程中,此方法依然执行在子线程中
     * @param bytesWrite
     * @param contentLength
     * @param done
     */
    @Override
    public void update(long bytesWrite, long contentLength, boolean done) {
        // A pooled Message carries a ProgressModel with the counts and the done flag to the UPDATE
        // case.
        Message message = Message.obtain();
        message.obj = new ProgressModel(bytesWrite, contentLength, done);
        message.what = ProgressHandler.UPDATE;
        mHandler.sendMessage(message);
    }

    @NotProguard
    public void onUIProgress(long bytesWrite, long contentLength, boolean done) {

    }

    @NotProguard
    public abstract void onStart();

    @NotProguard
    public abstract void onFinish();

    @NotProguard
    public abstract void onSuccess(T result);

    @NotProguard
    public abstract void onFailure(int errorCode, String message);

    /**
     * Posts START. The handler then calls onStart on the main thread.
     */
    public void onInternalStart() {mHandler.sendEmptyMessage(ProgressHandler.START);}

    /**
     * The result goes in obj and reaches onSuccess unchanged.
     */
    public void onInternalSuccess(T result) {
        Message msg = Message.obtain();
        msg.what = ProgressHandler.SUCCESS;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    public void onInternalFinish() {
        mHandler.sendEmptyMessage(ProgressHandler.FINISH);
    }

    /**
     * The error code goes in arg1 and the message in obj, matching how ProgressHandler unpacks
     * FAILURE.
     */
    public void onInternalFailure(int errorCode, String message) {
        Message msg = Message.obtain();
        msg.what = ProgressHandler.FAILURE;
        msg.obj = message;
        msg.arg1 = errorCode;
        mHandler.sendMessage(msg);
    }
}
