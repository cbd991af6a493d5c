/*
 * Holds the six fields that disruptions and maintenance items share, filled either from the
 * server's JSON or from a database row. A subclass calls one of the two constructors first and
 * then reads its own dates. After construction only the id can change, through setId.
 */
package nl.elmeno.netwerkradar.eu.model.entity;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * What a disruption and a maintenance item share: an id, texts and a place, under the same keys in
 * the server's JSON and the same columns in their tables.
 */
public abstract class NetworkEvent {
    protected int id;
    protected String title;
    protected String description;
    protected String location;
    protected double lat;
    protected double lng;

    /**
     * Missing JSON keys do not throw: numbers become 0 and texts become empty strings, so a
     * partial object still builds an event.
     */
    protected NetworkEvent(JSONObject json) {
        this.id = json.optInt("id");
        this.title = json.optString("title");
        this.description = json.optString("description");
        this.location = json.optString("location");
        this.lat = json.optDouble("latitude", 0);
        this.lng = json.optDouble("longitude", 0);
    }

    /**
     * The cursor must sit on a row whose projection holds all six columns, which are looked up by
     * name rather than by position.
     */
    protected NetworkEvent(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        this.location = cursor.getString(cursor.getColumnIndex("location"));
        this.lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
        this.lng = cursor.getDouble(cursor.getColumnIndex("longitude"));
    }

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getLocation() {
        return this.location;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }
}
