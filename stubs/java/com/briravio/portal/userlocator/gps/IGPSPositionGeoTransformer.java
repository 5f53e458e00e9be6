package com.briravio.portal.userlocator.gps;

/**
 * Stand-in for the portal library's GPS-to-map transform (not served by any registry): only the
 * members that the project calls.
 */
public interface IGPSPositionGeoTransformer {

    /** Name of the map projection the positions are turned into. */
    String to();

    /** Turns the position's longitude (x) and latitude (y) into map coordinates, in place. */
    void transform(GPSPosition position);
}
