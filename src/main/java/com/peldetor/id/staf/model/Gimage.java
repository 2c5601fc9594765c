/*
 * Holds an image's uxid and url and converts them to and from a JSON object keyed gimage_uxid and
 * gimage_url, so getString output passed back to the String constructor restores both values.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Gimage {
    private String uxid = "";
    private String url = "";

    /**
     * Only this constructor generates a uxid, from the prefix "IMG"; url stays empty until setUrl
     * is called.
     */
    public Gimage(){
        uxid = TimeFunc.generateUxid("IMG");
    }

    public Gimage(String uxid, String url){
        this.uxid = uxid;
        this.url = url;
    }

    public Gimage(String ImageJson){
        JSONObject object;
        try {
            // If the text is not valid JSON, both fields stay empty strings; each key is read in
            // its own try, so a missing key empties only its field.
            object = new JSONObject(ImageJson);
            try { uxid = object.getString("gimage_uxid"); } catch ( JSONException e ) { }
            try { url = object.getString("gimage_url"); } catch ( JSONException e ) { }
        } catch ( JSONException e ) { }
    }

    public JSONObject toJSON(){
        JSONObject object = new JSONObject();
        try {
            object.put("gimage_uxid", uxid);
            object.put("gimage_url", url);
        }catch ( JSONException ignored ){ }
        return object;
    }

    public String getString(){
        JSONObject object = toJSON();
        return object.toString();
    }

    public String getUrl() {
        return url;
    }

    public String getUxid() {
        return uxid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
}
