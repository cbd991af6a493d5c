/*
 * Models one network measurement with provider, network type, location, cell and Wi-Fi
 * identifiers, ping results and upload/download progress, plus its sync state. A scan is built
 * either from a database Cursor row or through setters. Pings, uploads and downloads are turned
 * into JSON strings by getPingsString, getUploadsString and getDownloadsString. setPings,
 * setUploads and setDownloads read those strings back, so a row can be rebuilt from them. Upload
 * and download speeds are not stored but computed on demand from the recorded time/size points.
 */
package nl.elmeno.netwerkradar.eu.model.entity;

import android.database.Cursor;

import com.google.android.maps.GeoPoint;

import nl.elmeno.netwerkradar.eu.model.GeoModel;
import nl.elmeno.netwerkradar.eu.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scan {
    protected int id;
    protected int serverId = 0;
    protected String providerId = "";
    protected String providerName = "";
    protected String type;
    /**
     * Defaults to -1 until set; the Cursor constructor overwrites it from the surrounding column.
     */
    protected int surroundings = -1;
    protected double lat;
    protected double lng;
    protected double accuracy = 0.0d;
    protected long dateCreated;
    protected long dateSynced;
    /**
     * Created lazily by getPingResult, so it may be null until first accessed through that getter.
     */
    protected PingResult pingResult;
    protected boolean synced;
    protected int resultId;
    protected String networkDescription;
    protected int networkDescriptionId;
    protected int cid;
    protected int lac;
    protected int signalStrength;
    protected boolean backgroundScan;
    protected int rating = 0;
    /**
     * Each entry is an object with time and size keys; a fresh scan starts with an empty array,
     * which calculateSpeedKbps reports as -1.
     */
    protected JSONArray uploads = new JSONArray();
    protected JSONArray downloads = new JSONArray();
    protected String ssid = "";
    protected String bssid = "";

    public Scan() {
    }

    /**
     * Reads every field from the row the cursor is currently positioned on. Column names differ
     * from field names in places (surrounding, result, background), and the integer flag columns
     * count as true only when equal to 1.
     */
    public Scan(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        setServerId(cursor.getInt(cursor.getColumnIndex("serverId")));
        setDownloads(cursor.getString(cursor.getColumnIndex("downloads")));
        setUploads(cursor.getString(cursor.getColumnIndex("uploads")));
        // setPings goes through getPingResult, which creates the PingResult if it does not exist
        // yet.
        setPings(cursor.getString(cursor.getColumnIndex("pings")));
        setProviderId(cursor.getString(cursor.getColumnIndex("providerId")));
        setProviderName(cursor.getString(cursor.getColumnIndex("providerName")));
        setSurroundings(cursor.getInt(cursor.getColumnIndex("surrounding")));
        setType(cursor.getString(cursor.getColumnIndex("type")));
        setNetworkDescriptionId(cursor.getInt(cursor.getColumnIndex
                ("networkdescriptionId")));
        setNetworkDescription(cursor.getString(cursor.getColumnIndex
                ("networkdescription")));
        setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
        setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
        setAccuracy(cursor.getDouble(cursor.getColumnIndex("accuracy")));
        setResultId(cursor.getInt(cursor.getColumnIndex("result")));
        // The column value passes through setDateCreated, so it is treated as milliseconds and
        // truncated to whole seconds.
        setDateCreated(cursor.getLong(cursor.getColumnIndex("dateCreated")));
        setSynced(cursor.getInt(cursor.getColumnIndex("synced")) == 1);
        setLac(cursor.getInt(cursor.getColumnIndex("lac")));
        setCid(cursor.getInt(cursor.getColumnIndex("cid")));
        setSignalStrength(cursor.getInt(cursor.getColumnIndex("signalstrength")));
        setBackgroundScan(cursor.getInt(cursor.getColumnIndex("background")) == 1);
        setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
        setBssid(cursor.getString(cursor.getColumnIndex("bssid")));
        setRating(cursor.getInt(cursor.getColumnIndex("rating")));
    }

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getProviderId() {
        return this.providerId;
    }

    public void setProviderId(String value) {
        this.providerId = value;
    }

    public String getProviderName() {
        return this.providerName;
    }

    public void setProviderName(String value) {
        this.providerName = value;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public int getSurroundings() {
        return this.surroundings;
    }

    public void setSurroundings(int value) {
        this.surroundings = value;
    }

    public double getLat() {
        return this.lat;
    }

    public void setLat(double value) {
        this.lat = value;
    }

    public double getLng() {
        return this.lng;
    }

    public void setLng(double value) {
        this.lng = value;
    }

    // Stored in seconds, returned in milliseconds
    public long getDateCreated() {
        // Precision below one second is lost: setDateCreated(1500) stores 1 and this then returns
        // 1000.
        return this.dateCreated * 1000;
    }

    public void setDateCreated(long value) {
        this.dateCreated = value / 1000;
    }

    public long getDateSynced() {
        return this.dateSynced;
    }

    public void setDateSynced(long value) {
        this.dateSynced = value;
    }

    public PingResult getPingResult() {
        // Creating the PingResult on first access lets callers add pings without a null check.
        if (this.pingResult == null) {
            this.pingResult = new PingResult();
        }
        return this.pingResult;
    }

    public void setPingResult(PingResult value) {
        this.pingResult = value;
    }

    public boolean isSynced() {
        return this.synced;
    }

    /**
     * Reads the same field as isSynced.
     */
    public boolean getSynced() {
        return this.synced;
    }

    public void setSynced(boolean value) {
        this.synced = value;
    }

    public int getResultId() {
        return this.resultId;
    }

    public void setResultId(int value) {
        this.resultId = value;
    }

    public int getServerId() {
        return this.serverId;
    }

    public void setServerId(int value) {
        this.serverId = value;
    }

    public final LatLng getLatLng() {
        return new LatLng(this.lat, this.lng);
    }

    public final GeoPoint getGeoPoint() {
        return GeoModel.LatLngToPoint(this.lat, this.lng);
    }

    public String getNetworkDescription() {
        return this.networkDescription;
    }

    public void setNetworkDescription(String value) {
        this.networkDescription = value;
    }

    public int getNetworkDescriptionId() {
        return this.networkDescriptionId;
    }

    public void setNetworkDescriptionId(int value) {
        this.networkDescriptionId = value;
    }

    public String getResultString() {
        StringBuilder builder = new StringBuilder("");
        return builder.toString();
    }

    public String getResultExtraString() {
        // Comma-joined in a fixed order, e.g. signal -85, lac 1234, cid 5678 gives
        // "-85,1234,5678".
        return this.getSignalStrength() + "," + this.getLac() + "," + this.getCid();
    }

    public int getCid() {
        return this.cid;
    }

    public void setCid(int value) {
        this.cid = value;
    }

    public int getLac() {
        return this.lac;
    }

    public void setLac(int value) {
        this.lac = value;
    }

    public int getSignalStrength() {
        return this.signalStrength;
    }

    public void setSignalStrength(int value) {
        this.signalStrength = value;
    }

    public boolean isBackgroundScan() {
        return this.backgroundScan;
    }

    public void setBackgroundScan(boolean value) {
        this.backgroundScan = value;
    }

    public double getAccuracy() {
        return this.accuracy;
    }

    public void setAccuracy(double value) {
        this.accuracy = value;
    }

    @Override
    public String toString() {
        return getResultString();
    }

    /**
     * Discards any previous measurements and stores this one as the only data point
     * @param time Time from the start of the download or upload
     * @param amount The transferred amount (in bytes) at the current moment
     */
    public void setUpload(long time, long amount) {
        // A new array is assigned rather than the old one cleared, so an array obtained earlier
        // from getUploadsAsJSONArray keeps its old points.
        this.uploads = new JSONArray();
        try {
            // A JSONException here is swallowed and leaves the upload list empty; addUpload
            // instead passes the exception to its caller.
            this.uploads.put(new JSONObject("{\"time\":" + time + ",\"size\":" + amount + "}"));
        }
        catch (JSONException ex) {}
    }

    public void setDownload(long time, long amount) {
        this.downloads = new JSONArray();
        try {
            // Same replace-then-store behaviour as setUpload, applied to the downloads list.
            this.downloads.put(new JSONObject("{\"time\":" + time + ",\"size\":" + amount + "}"));
        }
        catch (JSONException ex) {}
    }

    /**
     * Keep track of running upload speed by adding a data point
     * @param time Time from the start of the download or upload
     * @param amount The transferred amount (in bytes) at the current moment
     */
    public void addUpload(long time, long amount) throws JSONException {
        // Points are kept in insertion order, which matters because calculateSpeedKbps scans them
        // in order and takes the last one as the default end point.
        this.uploads.put(new JSONObject("{\"time\":" + time + ",\"size\":" + amount + "}"));
    }

    public void addDownload(long time, long amount) throws JSONException {
        // Unlike setDownload, a JSONException here reaches the caller.
        this.downloads.put(new JSONObject("{\"time\":" + time + ",\"size\":" + amount + "}"));
    }

    public float getDownloadSpeed(int[] range) {
        // range[0] is the start time and the optional range[1] the end time, in the same units as
        // the recorded times; range must hold at least one element.
        return calculateSpeedKbps(this.downloads, range);
    }

    public float getUploadSpeed(int[] range) {
        return calculateSpeedKbps(this.uploads, range);
    }

    /**
     * Calculate the average speed between the range start and end points
     */
    private float calculateSpeedKbps(JSONArray data, int[] range) {
        // Return -1.0f to indicate there is no data in this array
        if (data.length() == 0) {
            return -1.0f;
        }

        // Start with the first node as starting point for calculations
        long start_time = data.optJSONObject(0).optLong("time");
        long start_size = data.optJSONObject(0).optLong("size");

        // Look for the first node at or after the range start
        for (int i=0;i<data.length();i++) {
            // The first point whose time reaches range[0] wins; if none does, the first point
            // recorded stays as the start.
            if (data.optJSONObject(i).optLong("time") >= range[0]) {
                // Choose to take this one as starting measurement
                start_time = data.optJSONObject(i).optLong("time");
                start_size = data.optJSONObject(i).optLong("size");
                break;
            }
        }

        // Without a usable starting point the speed is 0
        if (start_time <= 0 || start_size <= 0) {
            // This also keeps the final division from using a zero time.
            return 0.0f;
        }

        // If there is only one point, the range has one element, or the end does not lie strictly
        // after the start in both time and size, start_time and start_size stay absolute. The
        // result is then the average since time 0: a lone point at 2000 ms with 50000 bytes gives
        // 50000*8/2 = 200000.
        long end_time = 0;
        long end_size = 0;

        // If we have more than one node, and also have a range 2 items long
        if (data.length() > 1 && range.length > 1) {
            // The last point is the fallback end when no point reaches range[1]. Example: with
            // points (100,1000), (500,6000), (1100,20000) and range [400,1000], the start is
            // (500,6000) and the end is (1100,20000). That gives a window of 600 time units and
            // 14000 bytes, so the result is 14000*8/0.6 ≈ 186667, which is bits per second when
            // times are in milliseconds.
            end_time = data.optJSONObject(data.length() - 1).optLong("time");
            end_size = data.optJSONObject(data.length() - 1).optLong("size");
            for (int i=0;i<data.length();i++) {
                if (data.optJSONObject(i).optLong("time") >= range[1]) {
                    end_time = data.optJSONObject(i).optLong("time");
                    end_size = data.optJSONObject(i).optLong("size");
                    break;
                }
            }

            // If we have a proper set of start and end points
            if (end_time > start_time && end_size > start_size) {
                // Change start time variable to this smaller range counted in milliseconds
                start_time = end_time - start_time;
                // difference between start and end size in bytes
                start_size = end_size - start_size;
            }
        }

        // Multiply bytes by 8 to get bits, divided by the time in seconds
        return (float)(start_size * 8) / ((float)start_time / 1000);
    }

    public String getDownloadsString() {
        return this.downloads.toString();
    }

    public JSONArray getDownloadsAsJSONArray() {
        return this.downloads;
    }

    public String getUploadsString() {
        return this.uploads.toString();
    }

    public JSONArray getUploadsAsJSONArray() {
        return this.uploads;
    }

    /**
     * Malformed JSON is swallowed and leaves the previous downloads array in place.
     */
    public void setDownloads(String data) {
        try {
            this.downloads = new JSONArray(data);
        }
        catch (JSONException ex) {}
    }

    /**
     * As with setDownloads, unparsable input keeps the current uploads array.
     */
    public void setUploads(String data) {
        try {
            this.uploads = new JSONArray(data);
        }
        catch (JSONException ex) {}
    }

    /**
     * Values come through getPing, so the output follows the PingResult order; an empty result
     * gives "[]".
     */
    public String getPingsString() {
        JSONArray array = new JSONArray();
        PingResult rs = this.getPingResult();
        for (int i=0;i<rs.size();i++) {
            array.put(rs.getPing(i));
        }
        return array.toString();
    }

    public JSONArray getPingsAsJSONArray() {
        // A new array is built on each call, so changes to it do not reach the PingResult.
        JSONArray array = new JSONArray();
        PingResult rs = this.getPingResult();
        for (int i=0;i<rs.size();i++) {
            array.put(rs.getPing(i));
        }
        return array;
    }

    public void setPings(String data) {
        try {
            // Parsing happens before clear, so an unparsable string keeps the existing pings. A
            // non-integer element stops the loop midway, leaving only the pings read before it.
            JSONArray array = new JSONArray(data);
            this.getPingResult().clear();
            for (int i=0;i<array.length();i++) {
                this.getPingResult().add(array.getInt(i));
            }
        }
        catch (JSONException ex) {}
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

}
