/*
 * Holds one position fix for a wearer: coordinates, coordtype, heading (direct), speed,
 * satellites, a warning flag, multilbs text and an address. It is built empty and filled through
 * setters and public fields, or copied from one database row by the Cursor constructor. No field
 * is computed from another.
 */
package com.teldatix.guardiancloud.bean;

import android.database.Cursor;

/**
 * One position record as stored in the local database (HealthSettings.Locations). address is
 * kept in the "location" column; latitude and longitude are -999 when the record has none.
 */
public class DataPos {
    /**
     * _id is private with a getter only, so it is 0 unless the object came from a cursor.
     */
    private long _id = 0;
    /**
     * id is public and kept apart from _id; setId writes the same field that direct access does.
     */
    public long id = 0;
    public int type = 0;
    public int coordtype = 0;
    public double direct = 0;
    public double speed = 0;
    public int satellites = 0;
    public int warning = 0;
    public String multilbs;
    public String address;
    /**
     * latitude and longitude have no initializer, so a new empty object holds 0.0 for both. The
     * -999 marker appears only when a caller sets it or the stored row holds it.
     */
    public double latitude;
    public double longitude;

    public long datetime;
    public long savetime;

    public int did;
    public String desc;

    public DataPos() {
    }

    /**
     * Reads the row the cursor is on; the query's projection must hold the columns of
     * LOCATIONS_QUERY_COLUMNS. address comes from "location" and desc from "discrible".
     */
    public DataPos(Cursor cursor) {
        // Each value is found by column name, so the projection's order does not matter; the
        // cursor must already be on the row, because the constructor never moves it.
        this._id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.id = cursor.getLong(cursor.getColumnIndex("id"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.coordtype = cursor.getInt(cursor.getColumnIndex("coordtype"));
        this.direct = cursor.getDouble(cursor.getColumnIndex("direct"));
        this.speed = cursor.getDouble(cursor.getColumnIndex("speed"));
        this.satellites = cursor.getInt(cursor.getColumnIndex("satellites"));
        this.warning = cursor.getInt(cursor.getColumnIndex("warning"));
        this.multilbs = cursor.getString(cursor.getColumnIndex("multilbs"));
        this.address = cursor.getString(cursor.getColumnIndex("location"));
        this.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        this.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        this.datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
        this.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
        this.did = cursor.getInt(cursor.getColumnIndex("did"));
        this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
    }

    /**
     * Accessors only read or write one field each; multilbs, for example, has neither getter nor
     * setter and is used through the public field.
     */
    public long get_id() {
        return _id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCoordtype(int coordtype) {
        this.coordtype = coordtype;
    }

    public void setDirect(double direct) {
        this.direct = direct;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public long getSavetime() {
        return savetime;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }

    public void setDid(int did) {
        this.did = did;
    }
}
