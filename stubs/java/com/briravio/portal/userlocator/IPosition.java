package com.briravio.portal.userlocator;

/**
 * Stand-in for the portal library's user position (not served by any registry): only the members
 * that the project calls.
 */
public interface IPosition {

    float getCenterX();

    float getCenterY();

    float getZ();
}
