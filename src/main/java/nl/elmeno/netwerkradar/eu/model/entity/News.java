package nl.elmeno.netwerkradar.eu.model.entity;

import java.util.Date;

import org.json.JSONObject;

/**
 * A news item from the server. The link may be empty and the date null.
 */
public class News {
    protected String title;
    protected String text;
    protected String link;
    protected Date date;

    public News(JSONObject json) {
        this.title = json.optString("title");
        this.text = json.optString("text");
        this.link = json.optString("link");
        this.date = Dates.fromJson(json, "date");
    }

    public String getTitle() {
        return this.title;
    }

    public String getText() {
        return this.text;
    }

    public String getLink() {
        return this.link;
    }

    public Date getDate() {
        return this.date;
    }
}
