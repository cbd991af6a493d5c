package nl.elmeno.netwerkradar.eu.model.entity;

import android.database.Cursor;

import java.util.Date;

import org.json.JSONObject;

/**
 * Planned network maintenance, from the server's JSON or from a row of the maintenance table. The
 * duration is in whole hours.
 */
public class Maintenance {
    protected int id;
    protected String title;
    protected String description;
    protected String location;
    protected double lat;
    protected double lng;
    protected Date startDate;
    protected Date endDate;
    protected int duration;

    public Maintenance(JSONObject json) {
        this.id = json.optInt("id");
        this.title = json.optString("title");
        this.description = json.optString("description");
        this.location = json.optString("location");
        this.lat = json.optDouble("latitude", 0);
        this.lng = json.optDouble("longitude", 0);
        this.startDate = Dates.fromJson(json, "start");
        this.endDate = Dates.fromJson(json, "end");
        this.duration = json.optInt("duration");
    }

    public Maintenance(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        this.location = cursor.getString(cursor.getColumnIndex("location"));
        this.lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
        this.lng = cursor.getDouble(cursor.getColumnIndex("longitude"));
        this.startDate = Dates.fromRow(cursor, "start");
        this.endDate = Dates.fromRow(cursor, "end");
        this.duration = cursor.getInt(cursor.getColumnIndex("duration"));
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

    public Date getStartDate() {
        return this.startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public int getDuration() {
        return this.duration;
    }
}
