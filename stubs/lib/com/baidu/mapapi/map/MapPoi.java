package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu SDK map POI. The stand-in map shows no POIs of its own, so none is ever
 * handed to a listener; the class is here as the listener's parameter type.
 */
public class MapPoi {
}
