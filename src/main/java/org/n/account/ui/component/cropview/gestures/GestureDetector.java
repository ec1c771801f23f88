/*
 * Contract for a touch handler: it takes MotionEvents, reports to one set listener, and exposes
 * scale and drag state.
 */
package org.n.account.ui.component.cropview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    void setOnGestureListener(OnGestureListener listener);

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();
}
