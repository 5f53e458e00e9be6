package com.briravio.android.gles;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GL map view hands its touches to its renderer, telling double taps apart. */
@RunWith(RobolectricTestRunner.class)
public class GlesSurfaceViewTest {

    static void tap(GlesSurfaceView view, long time, float x) {
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 100, 0));
    }

    @Test
    public void aSecondTapWithin300msAnd30pxIsADoubleTap() {
        final List<String> touches = new ArrayList<String>();
        GlesSurfaceView view = new GlesSurfaceView(RuntimeEnvironment.getApplication());
        view.setRenderer(new AGlesRenderer() {
            public long initCppObject() {
                return 0;
            }

            public void touchDown(float x, float y) {
                touches.add("down " + (int) x);
            }

            public void touchDownDouble(float x, float y) {
                touches.add("double " + (int) x);
            }

            public void touchUp() {
                touches.add("up");
            }
        });
        tap(view, 1000, 100);
        tap(view, 1200, 120);
        // too late after the first tap, then too far from the one before
        tap(view, 1900, 120);
        tap(view, 2000, 200);
        assertEquals(Arrays.asList("down 100", "up", "double 120", "up", "down 120", "up", "down 200", "up"), touches);
    }
}
