package com.briravio.portal.userlocator.gps;

import com.briravio.portal.userlocator.IPosition;

/**
 * Stand-in for the portal library's GPS position (not served by any registry): the coordinates
 * that the transforms read and write. x is the longitude and y the latitude until a transform
 * turns them into map coordinates.
 */
public class GPSPosition implements IPosition {

    public float x;
    public float y;
    public float z;
    public float accuracy;
    /** The time of the fix as HHmmss. */
    public String rawTimeStamp;

    public GPSPosition() {
    }

    public GPSPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Sets the fix from its longitude, latitude, altitude, HHmmss time and accuracy. */
    public void a(float longitude, float latitude, float altitude, String time, float accuracy) {
        this.x = longitude;
        this.y = latitude;
        this.z = altitude;
        this.rawTimeStamp = time;
        this.accuracy = accuracy;
    }

    public String getRawTimeStamp() {
        return rawTimeStamp;
    }

    @Override
    public float getCenterX() {
        return x;
    }

    @Override
    public float getCenterY() {
        return y;
    }

    @Override
    public float getZ() {
        return z;
    }
}
