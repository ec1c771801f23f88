/*
 * Detects the soft keyboard and its height for the layout that hosts it, in two ways. First, a
 * one-shot global-layout listener compares the screen height with the visible window frame, saves
 * the gap through UIAccountUtils and reports it. After that, each later size change of this layout
 * counts as the keyboard showing or hiding and goes to the single registered listener.
 */
package org.n.account.ui.component.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.n.account.core.utils.Utils;
import org.n.account.ui.utils.UIAccountUtils;

/**
 * 描述：用于监听keyboard的高度
 *
 */
public class KeyboardLayout extends FrameLayout {

    public static final String TAG = "KeyboardLayoutTAG";

    /**
     * Receives both the one-shot measured height and every later size-change report; may be null.
     */
    public onKeyboardSizeChangedListener mChangedListener;
    /**
     * Set only by onSizeChanged: true after the layout shrank, false after it grew or kept its
     * height.
     */
    public boolean mShowKeyboard = false;
    /**
     * Kept in a field so onDetachedFromWindow can unregister this same instance.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindowVisibleDisplayFrame(rect);
                // Keyboard height is the screen height minus the visible frame height; e.g. screen
                // 1920, frame top 60 and bottom 1100 give 1920 - 1040 = 880.
                int keyBoardHeight = UIAccountUtils.getScreenHeight(context) - (rect.bottom - rect.top);
                // A gap of 100 pixels or less counts as no keyboard, so the listener stays
                // registered and keeps waiting.
                if (keyBoardHeight > 100) {
                    int statusBarHeight = Utils.getStatusHeight(context);
                    // A positive frame top means the status bar is inside the gap, so its height
                    // is subtracted; with a 60-pixel status bar the example becomes 820.
                    if (rect.top > 0) {
                        keyBoardHeight -= statusBarHeight;
                    }
                    if (UIAccountUtils.getKeyboardHeight(context) <= 0
                            || UIAccountUtils.getKeyboardHeight(context) != keyBoardHeight) {
                        UIAccountUtils.setKeyboardHeight(context, keyBoardHeight);
                    }
                    // Removing itself makes the measurement one-shot; later changes arrive only
                    // through onSizeChanged.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (mChangedListener != null) {
                        mChangedListener.onChanged(true,keyBoardHeight);
                    }
                }
            }
        });
    }

    /**
     * A layout removed before any keyboard showed stops listening here.
     */
    @Override
    public void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On the first layout the old size is zero, so there is nothing to compare and no callback
        // fires.
        if (oldw == 0 || oldh == 0) {
            return;
        }
        //判断2次layout的大小，新的布局的height小，说明键盘弹出来了
        if (h < oldh) {
            mShowKeyboard = true;
            // Saves the shrink as the keyboard height only while none is stored, so a saved
            // measurement is not overwritten here.
            if (UIAccountUtils.getKeyboardHeight(getContext()) <= 0
                    && UIAccountUtils.getKeyboardHeight(getContext()) != (oldh - h)) {
                UIAccountUtils.setKeyboardHeight(getContext(), (oldh - h));
            }
        } else {
            mShowKeyboard = false;
        }
        if (mChangedListener != null) {
            // Reports the absolute height change; e.g. going from 1800 to 1000 and back both
            // report 800.
            mChangedListener.onChanged(mShowKeyboard, Math.abs(h - oldh));
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnSizeChangedListener(onKeyboardSizeChangedListener changedListener) {
        mChangedListener = changedListener;
    }

    public interface onKeyboardSizeChangedListener {
        /**
         * 当size变化的时候
         *
         * @param keyboardIsShowing 键盘是否显示
         * @param size              键盘高度
         */
        void onChanged(boolean keyboardIsShowing, int size);
    }
}
