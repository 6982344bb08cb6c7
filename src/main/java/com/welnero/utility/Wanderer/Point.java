package com.welnero.utility.Wanderer;

/**
 * Class Point contains information of a Point
 */
public class Point {
    /**
     * Plain holder with package-private fields and no constructor. Callers set fields directly.
     */
    String mName;
    String mDescription;
    double mLongitude;
    double mLatitude;
    String mIconUrl;
}
