package com.baidu.location;

/**
 * Stand-in for the Baidu SDK location options. Only the scan span is used (a span of 1000 ms or
 * more repeats the fix at that interval); the coordinate type is accepted, fixes are reported as
 * given.
 */
public class LocationClientOption {
    int scanSpan;

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
