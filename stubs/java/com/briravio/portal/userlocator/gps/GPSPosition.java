package com.briravio.portal.userlocator.gps;

import com.briravio.portal.userlocator.IPosition;

/**
 * Stand-in for the portal library's GPS position (not served by any registry): the coordinates
 * that the transforms read and write, the altitude, the fix time ("HHmmss") and its accuracy.
 */
public class GPSPosition implements IPosition {

    public float x;
    public float y;
    public float z;
    public String time;
    public float accuracy;

    public GPSPosition() {
    }

    public GPSPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Sets the whole fix: x, y, altitude, time "HHmmss" and accuracy. */
    public void a(float x, float y, float z, String time, float accuracy) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.time = time;
        this.accuracy = accuracy;
    }

    @Override
    public float getCenterX() {
        return x;
    }

    @Override
    public float getCenterY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public String getRawTimeStamp() {
        return time;
    }
}
