package nl.elmeno.netwerkradar.eu.model.entity;

import android.database.Cursor;

import java.util.Date;

import org.json.JSONObject;

/**
 * A network disruption, from the server's JSON or from a row of the disruption table. It is
 * resolved once it has a resolved date.
 */
public class Disruption extends NetworkEvent {
    protected Date createdDate;
    protected Date resolvedDate;

    public Disruption(JSONObject json) {
        super(json);
        this.createdDate = Dates.fromJson(json, "created");
        this.resolvedDate = Dates.fromJson(json, "resolved");
    }

    public Disruption(Cursor cursor) {
        super(cursor);
        this.createdDate = Dates.fromRow(cursor, "created");
        this.resolvedDate = Dates.fromRow(cursor, "resolved");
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
