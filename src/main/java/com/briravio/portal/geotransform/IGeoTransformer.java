package com.briravio.portal.geotransform;

/** Turns map coordinates into longitude, latitude and elevation. */
public interface IGeoTransformer {
    double[] transform(double x, double y, double elevation);
}
