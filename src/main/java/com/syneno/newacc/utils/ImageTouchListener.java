/*
 * Lets a view be dragged with one finger and pinch-scaled with two, keeping only the gesture's
 * start values between events. A first finger records its raw screen position; a second finger
 * stops dragging and saves the finger distance and current scale; later moves either scale against
 * that saved pair or translate by the raw delta.
 */
package com.syneno.newacc.utils;

import android.view.MotionEvent;
import android.view.View;

// One finger moves the view, two fingers scale it.
public class ImageTouchListener implements View.OnTouchListener {
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startScale;
    private boolean moving;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because translating the view shifts its own
                // local coordinates under the finger.
                this.lastX = event.getRawX();
                this.lastY = event.getRawY();
                this.moving = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.startDistance = distance(view, event);
                this.startScale = view.getScaleX();
                // Dragging stays off after the second finger lifts, until a new first touch, so
                // the view does not jump to the remaining finger.
                this.moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (this.startDistance > 0) {
                        // Fingers starting 100 px apart at scale 1 and now 150 px apart give scale
                        // 1.5.
                        float scale = this.startScale * distance(view, event) / this.startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (this.moving) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - this.lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - this.lastY);
                    this.lastX = event.getRawX();
                    this.lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                this.moving = false;
                break;
        }
        return true;
    }

    // The distance between the first two fingers on screen: event points are in the view's scaled space.
    private static float distance(View view, MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * view.getScaleX();
    }
}
