package com.briravio.portal.geotransform;

/**
 * Stand-in for the portal library's map-to-geographic transform (not served by any registry):
 * only the member that the project calls.
 */
public interface IGeoTransformer {

    /** Map coordinates to longitude, latitude and elevation. */
    double[] transform(double x, double y, double elevation);
}
