package com.baidu.location;

/** Stand-in for the Baidu SDK location listener; LocationClient calls it on the main looper. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
