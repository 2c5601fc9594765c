/*
 * Holds one chat message and converts it to and from JSON with content_ prefixed keys. The message
 * carries a room uxid, sender, nickname, image, text, link and timestamp. The no-argument
 * constructor gives a new message a generated uxid and the current timestamp. is_me is kept only
 * in memory: neither toJSON nor the string constructor touches it, so it must be set with setIsMe
 * after parsing.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatContent {
    
    private String id = "";
    private String uxid = "";
    private String room_uxid = "";
    private String from = "";
    private String nickname = "";
    private String image = "";
    private String text = "";
    private String link = "";
    private int timestamp = 0;
    /**
     * Defaults to false and stays false on a parsed message until setIsMe is called.
     */
    private boolean is_me = false;
    
    public ChatContent() {
        this.uxid = TimeFunc.generateUxid("CNT");
        this.timestamp = TimeFunc.getTimestamp();
    }
    
    /**
     * Each text key is optional and read in its own try. Since this path generates no values, a
     * message without content_uxid has an empty uxid.
     */
    public ChatContent(String string) {
        try {
            JSONObject json = new JSONObject(string);
            try { this.id = json.getString("content_id"); } catch (JSONException ex) { }
            try { this.uxid = json.getString("content_uxid"); } catch (JSONException ex) { }
            try { this.room_uxid = json.getString("content_room_uxid"); } catch (JSONException ex) { }
            try { this.from = json.getString("content_from"); } catch (JSONException ex) { }
            try { this.nickname = json.getString("content_nickname"); } catch (JSONException ex) { }
            try { this.image = json.getString("content_image"); } catch (JSONException ex) { }
            try { this.text = json.getString("content_text"); } catch (JSONException ex) { }
            try { this.link = json.getString("content_link"); } catch (JSONException ex) { }
            // The timestamp is read last and has no guard of its own. A missing or non-numeric
            // value sends control to the outer catch, leaving timestamp at 0 and the earlier
            // fields as already read.
            this.timestamp = json.getInt("content_timestamp");
        }
        catch (JSONException ex) {
            
        }
    }
    
    /**
     * Writes all stored fields except is_me, with the timestamp as a number and the rest as
     * strings. A JSONException stops the filling, and the object built so far is returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("content_id", this.id);
            json.put("content_uxid", this.uxid);
            json.put("content_room_uxid", this.room_uxid);
            json.put("content_from", this.from);
            json.put("content_nickname", this.nickname); 
            json.put("content_image", this.image);
            json.put("content_text", this.text);
            json.put("content_link", this.link);
            json.put("content_timestamp", this.timestamp);
        }
        catch (JSONException ex) {
            
        }
        return json;
    }
    
    public String getString() {
        return this.toJSON().toString();
    }
    
    public String getFrom() {
        return this.from;
    }
    
    public String getId() {
        return this.id;
    }
    
    public String getImage() {
        return this.image;
    }
    
    /**
     * Reflects only what setIsMe last set, never data from the JSON form.
     */
    public boolean getIsMe() {
        return this.is_me;
    }
    
    public String getLink() {
        return this.link;
    }
    
    public String getNickname() {
        return this.nickname;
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
    
    public String getUxid() {
        return this.uxid;
    }
    
    public void setFrom(String from) {
        this.from = from;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setImage(String image) {
        this.image = image;
    }
    
    public void setIsMe(boolean is_me) {
        this.is_me = is_me;
    }
    
    public void setLink(String link) {
        this.link = link;
    }
    
    public void setNickname(String nickname) {
        this.nickname = nickname;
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
    
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
    
}
