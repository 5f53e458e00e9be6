package com.briravio.portal.userlocator.gps;

import com.briravio.portal.userlocator.IPosition;

/**
 * A GPS fix: x is the longitude and y the latitude until a transformer turns them into map
 * coordinates in place.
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
