package com.briravio.portal.userlocator;

/** A located point, in the coordinates of the map. */
public interface IPosition {
    float getCenterX();

    float getCenterY();

    float getZ();
}
