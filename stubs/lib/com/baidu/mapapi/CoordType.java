package com.baidu.mapapi;

/** Stand-in for the Baidu SDK coordinate type: a plain name, nothing converts by it. */
public enum CoordType {
    BD09LL, GCJ02
}
