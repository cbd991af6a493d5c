package nl.elmeno.netwerkradar.eu.model.entity;

import android.database.Cursor;

import java.util.Date;

import org.json.JSONObject;

/**
 * A network disruption, from the server's JSON or from a row of the disruption table. It is
 * resolved once it has a resolved date.
 */
public class Disruption {
    protected int id;
    protected String title;
    protected String description;
    protected String location;
    protected double lat;
    protected double lng;
    protected Date createdDate;
    protected Date resolvedDate;

    public Disruption(JSONObject json) {
        this.id = json.optInt("id");
        this.title = json.optString("title");
        this.description = json.optString("description");
        this.location = json.optString("location");
        this.lat = json.optDouble("latitude", 0);
        this.lng = json.optDouble("longitude", 0);
        this.createdDate = Dates.fromJson(json, "created");
        this.resolvedDate = Dates.fromJson(json, "resolved");
    }

    public Disruption(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        this.location = cursor.getString(cursor.getColumnIndex("location"));
        this.lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
        this.lng = cursor.getDouble(cursor.getColumnIndex("longitude"));
        this.createdDate = Dates.fromRow(cursor, "created");
        this.resolvedDate = Dates.fromRow(cursor, "resolved");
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

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public Date getResolvedDate() {
        return this.resolvedDate;
    }

    public boolean isResolvedDateNull() {
        return this.resolvedDate == null;
    }

    public boolean isResolved() {
        return !isResolvedDateNull();
    }
}
