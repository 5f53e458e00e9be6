package com.briravio.portal.userlocator.gps;

import com.briravio.portal.userlocator.IPosition;

/**
 * Stand-in for the portal library's GPS position (not served by any registry): the coordinates
 * that the transforms read and write.
 */
public class GPSPosition implements IPosition {

    public float x;
    public float y;

    @Override
    public float getCenterX() {
        return x;
    }

    @Override
    public float getCenterY() {
        return y;
    }
}
