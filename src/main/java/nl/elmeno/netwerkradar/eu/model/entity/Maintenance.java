package nl.elmeno.netwerkradar.eu.model.entity;

import android.database.Cursor;

import java.util.Date;

import org.json.JSONObject;

/**
 * Planned network maintenance, from the server's JSON or from a row of the maintenance table. The
 * duration is in whole hours.
 */
public class Maintenance extends NetworkEvent {
    protected Date startDate;
    protected Date endDate;
    protected int duration;

    public Maintenance(JSONObject json) {
        super(json);
        this.startDate = Dates.fromJson(json, "start");
        this.endDate = Dates.fromJson(json, "end");
        this.duration = json.optInt("duration");
    }

    public Maintenance(Cursor cursor) {
        super(cursor);
        this.startDate = Dates.fromRow(cursor, "start");
        this.endDate = Dates.fromRow(cursor, "end");
        this.duration = cursor.getInt(cursor.getColumnIndex("duration"));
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
