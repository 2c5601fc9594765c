/*
 * Holds a map point as four strings and converts it to and from a flat JSON object with the same
 * keys in both directions. Coordinates stay text, never parsed here; getLocationAvailable is the
 * only check on them. A point is built either from JSON text or by creating an empty one and
 * calling the setters before toJSON or getString.
 */
package com.peldetor.id.staf.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One point to show on a map: a title, a detail (the reference uxid of the entry) and the
 * position as latitude and longitude strings defaulting to "0". Stored as a flat JSON object
 * whose keys carry the "marker_" prefix.
 */
public class MarkerLocation {

    private String title = "";
    private String detail = "";
    /**
     * Both coordinates default to the same text, so a point whose position was never set reports
     * no location.
     */
    private String latitude = "0";
    private String longitude = "0";

    public MarkerLocation() {
    }

    /**
     * Builds a point from JSON text; any missing key leaves that field at its default.
     */
    public MarkerLocation(String string) {
        try {
            // Text that is not a JSON object leaves all four fields at their defaults; the
            // constructor never throws.
            JSONObject json = new JSONObject(string);
            // Each key is read in its own try, so one missing key does not stop the rest from
            // being read.
            try { this.title = json.getString("marker_title"); } catch (JSONException ex) { }
            try { this.detail = json.getString("marker_detail"); } catch (JSONException ex) { }
            try { this.latitude = json.getString("marker_latitude"); } catch (JSONException ex) { }
            try { this.longitude = json.getString("marker_longitude"); } catch (JSONException ex) { }
        }
        catch (JSONException ex) {

        }
    }

    /**
     * Location counts as present only when longitude and latitude differ, as in Cashflow and
     * Customer; the defaults "0" and "0" mean no location.
     */
    public boolean getLocationAvailable() {
        // Compares the two strings, not numbers. For example, latitude "-6.2" and longitude
        // "106.8" give true, and the defaults "0" and "0" give false.
        return !this.longitude.equals(this.latitude);
    }

    /**
     * Writes all four keys every time, so the constructor can read back everything written here.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("marker_title", this.title);
            json.put("marker_detail", this.detail);
            json.put("marker_latitude", this.latitude);
            json.put("marker_longitude", this.longitude);
        }
        catch (JSONException ex) {

        }
        return json;
    }

    /**
     * The returned text is what the String constructor accepts.
     */
    public String getString() {
        return this.toJSON().toString();
    }

    public String getTitle() {
        return this.title;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

}
