package com.briravio.portal.userlocator.gps;

/** Turns a GPS fix into map coordinates, in place. */
public interface IGPSPositionGeoTransformer {
    /** The name of the target coordinate system. */
    String to();

    void transform(GPSPosition position);
}
