package app.feedback;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a view's gestures apart: a move past the thresholds is a fling, a press held half a second
 * a long press, two taps within 300 ms a double tap, any other a single tap. The events go on to
 * the view.
 */
public abstract class GestureListener implements View.OnTouchListener {

    public final int thresholdX;
    public final int thresholdY;
    public float downX;
    public float downY;
    public long lastTapTime;

    public GestureListener(int thresholdX, int thresholdY) {
        this.thresholdX = thresholdX;
        this.thresholdY = thresholdY;
    }

    public abstract void onSingleTap();

    public abstract void onDoubleTap();

    public abstract void onLongPress();

    public abstract void onFling();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Math.abs(event.getX() - downX) > thresholdX || Math.abs(event.getY() - downY) > thresholdY) {
                onFling();
            } else if (event.getEventTime() - event.getDownTime() >= 500) {
                onLongPress();
            } else if (event.getEventTime() - lastTapTime < 300) {
                lastTapTime = 0;
                onDoubleTap();
            } else {
                lastTapTime = event.getEventTime();
                onSingleTap();
            }
        }
        return false;
    }
}
