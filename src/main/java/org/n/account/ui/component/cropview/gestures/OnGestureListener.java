/*
 * Callbacks for a drag delta, a fling with its start point and velocity, and a scale around a
 * focus point.
 */
package org.n.account.ui.component.cropview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
