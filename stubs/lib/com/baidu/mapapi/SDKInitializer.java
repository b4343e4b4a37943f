package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu SDK initializer: it accepts its calls and keeps the coordinate type.
 * The stand-in map, search and location classes work whether or not it was called.
 */
public class SDKInitializer {
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
    }

    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
