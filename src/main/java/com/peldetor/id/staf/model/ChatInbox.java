/*
 * Holds an inbox entry pointing at a chat room and converts it to and from JSON with inbox_
 * prefixed keys. The entry carries a reference code and uxid, recipient, title, text, read flag
 * and timestamp. A new entry gets its own generated uxid, a freshly generated room uxid and the
 * current timestamp, while a parsed entry takes all of these from the input. toJSON writes every
 * stored field, so output from getString can be passed back to the string constructor.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatInbox {
    
    private String id = "";
    private String uxid = "";
    private String room_uxid = "";
    private String ref_code = "";
    private String ref_uxid = "";
    private String to = "";
    private String title = "";
    private String text = "";
    /**
     * read is a string that stays empty until set or parsed. No value of it is interpreted in this
     * code.
     */
    private String read = "";
    private int timestamp = 0;
    
    public ChatInbox() {
        this.uxid = TimeFunc.generateUxid("IBX");
        this.timestamp = TimeFunc.getTimestamp();
        // Each new entry starts with a new room uxid, so an entry meant for an existing room needs
        // setRoomUxid afterwards.
        this.room_uxid = TimeFunc.generateUxid("ROOM");
    }
    
    /**
     * Optional keys are read one by one and skipped when absent. If the input is not valid JSON,
     * every field keeps its default, including an empty uxid and room uxid.
     */
    public ChatInbox(String string) {
        try {
            JSONObject json = new JSONObject(string);
            try { this.id = json.getString("inbox_id"); }
            catch (JSONException ex) { }
            try { this.uxid = json.getString("inbox_uxid"); }
            catch (JSONException ex) { }
            try { this.room_uxid = json.getString("inbox_room_uxid"); }
            catch (JSONException ex) { }
            try { this.ref_code = json.getString("inbox_ref_code"); }
            catch (JSONException ex) { }
            try { this.ref_uxid = json.getString("inbox_ref_uxid"); }
            catch (JSONException ex) { }
            try { this.to = json.getString("inbox_to"); }
            catch (JSONException ex) { }
            try { this.title = json.getString("inbox_title"); }
            catch (JSONException ex) { }
            try { this.text = json.getString("inbox_text"); }
            catch (JSONException ex) { }
            try { this.read = json.getString("inbox_read"); }
            catch (JSONException ex) { }
            // The timestamp is read last with no guard of its own. If it is missing, the outer
            // catch leaves it at 0 while earlier fields keep their parsed values.
            this.timestamp = json.getInt("inbox_timestamp");
        }
        catch (JSONException ex) {
            
        }
    }
    
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("inbox_id", this.id);
            json.put("inbox_uxid", this.uxid);
            json.put("inbox_title", this.title);
            json.put("inbox_room_uxid", this.room_uxid);
            json.put("inbox_ref_code", this.ref_code);
            json.put("inbox_ref_uxid", this.ref_uxid);
            json.put("inbox_to", this.to);
            // inbox_title is put a second time with the same value. JSONObject.put replaces the
            // existing key, so the output still has one title entry.
            json.put("inbox_title", this.title);
            json.put("inbox_text", this.text);
            json.put("inbox_read", this.read);
            json.put("inbox_timestamp", this.timestamp);
        }
        catch (JSONException ex) {
            
        }
        return json;
    }
    
    public String getString() {
        return this.toJSON().toString();
    }
    
    public String getId() {
        return this.id;
    }
    
    public String getRead() {
        return this.read;
    }
    
    public String getRefCode() {
        return this.ref_code;
    }
    
    public String getRefUxid() {
        return this.ref_uxid;
    }
    
    public String getRoomUxid() {
        return this.room_uxid;
    }
    
    public String getText() {
        return this.text;
    }
    
    public int getTimestamp() {
        return this.timestamp;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public String getTo() {
        return this.to;
    }
    
    public String getUxid() {
        return this.uxid;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setRead(String read) {
        this.read = read;
    }
    
    public void setRefCode(String ref_code) {
        this.ref_code = ref_code;
    }
    
    public void setRefUxid(String ref_uxid) {
        this.ref_uxid = ref_uxid;
    }
    
    public void setRoomUxid(String room_uxid) {
        this.room_uxid = room_uxid;
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setTo(String to) {
        this.to = to;
    }
    
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
    
}
