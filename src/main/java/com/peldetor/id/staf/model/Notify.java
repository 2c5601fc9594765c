/*
 * Models one notification record and converts it to and from JSON text under the key names below.
 * The no-argument constructor gives a new instance a generated uxid with the NTF prefix and the
 * current timestamp. The JSON-text constructor instead takes every value from the parsed text, so
 * neither of those is generated there. toJSON writes every field under the same keys the parsing
 * constructor reads, so getString output passed back to that constructor reproduces the same field
 * values. The remaining methods are plain accessors that store and return values with no checks.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Notify {
    /**
     * Every string field starts as an empty string, so a key missing from parsed JSON, or a field
     * never set, yields "" rather than null, and toJSON then writes "".
     */
    private String uxid = "";
    private String account_uxid = "";
    private String from_uxid = "";
    private String otl_uxid = "";
    private String otl_username = "";
    private String otl_realname = "";
    private String otl_avatar = "";
    private String ref_type = "";
    private String ref_uxid = "";
    private String parent_type = "";
    private String parent_uxid = "";
    private String title = "";
    private String text = "";
    /**
     * Kept as a string that starts at "0", not a boolean; parsing copies whatever string
     * notify_read holds, and setRead accepts any string.
     */
    private String read = "0";
    /**
     * Stays 0 unless the no-argument constructor, the parser or setTimestamp assigns it.
     */
    private int timestamp = 0;

    public Notify() {
        // Only this constructor generates an id and a timestamp; a Notify built from JSON text
        // keeps "" and 0 when those keys are absent.
        uxid = TimeFunc.generateUxid("NTF");
        timestamp = TimeFunc.getTimestamp();
    }


    /**
     * If strNotify is not a JSON object, the outer catch swallows the error and every field keeps
     * its default, including an empty uxid and a timestamp of 0.
     */
    public Notify(String strNotify) {
        JSONObject notifyJSON;

        try {
            notifyJSON = new JSONObject(strNotify);

            // Each key is read in its own try, so a missing key skips only that one field and
            // parsing goes on with the next.
            try {
                this.uxid = notifyJSON.getString("notify_uxid");
            } catch (JSONException e) {

            }

            try {
                this.account_uxid = notifyJSON.getString("notify_account_uxid");

            } catch (JSONException e) {

            }

            try {
                this.from_uxid = notifyJSON.getString("notify_from_uxid");
            } catch (JSONException e) {

            }

            try {
                this.otl_uxid = notifyJSON.getString("otl_uxid");
            } catch (JSONException e) {

            }

            try {
                this.otl_username = notifyJSON.getString("otl_username");
            } catch (JSONException e) {

            }

            try {
                this.otl_realname = notifyJSON.getString("otl_realname");
            } catch (JSONException e) {

            }

            try {
                this.otl_avatar = notifyJSON.getString("otl_avatar");
            } catch (JSONException e) {

            }


            try {
                this.ref_type = notifyJSON.getString("notify_ref_type");
            } catch (JSONException e) {

            }

            try {
                this.ref_uxid = notifyJSON.getString("notify_ref_uxid");
            } catch (JSONException e) {

            }


            try {
                this.parent_type = notifyJSON.getString("notify_parent_type");
            } catch (JSONException e) {

            }

            try {
                this.parent_uxid = notifyJSON.getString("notify_parent_uxid");
            } catch (JSONException e) {

            }

            try {
                this.title = notifyJSON.getString("notify_title");
            } catch (JSONException e) {

            }

            try {
                this.text = notifyJSON.getString("notify_text");
            } catch (JSONException e) {

            }

            try {
                this.read = notifyJSON.getString("notify_read");
            } catch (JSONException e) {

            }

            // This read has no inner try, so if it throws, the outer catch ends parsing. That
            // costs nothing only because it is the last step; a field read added after it would be
            // skipped whenever notify_timestamp is missing.
            this.timestamp = notifyJSON.getInt("notify_timestamp");

        } catch (final JSONException e) {

        }

    }

    /**
     * Builds a new JSONObject on each call. If a put throws, the remaining puts are skipped and
     * the partly filled object is still returned.
     */
    public JSONObject toJSON() {
        JSONObject notifyJSON = new JSONObject();
        try {
            notifyJSON.put("notify_uxid", this.uxid);
            notifyJSON.put("notify_account_uxid", this.account_uxid);
            notifyJSON.put("notify_from_uxid", this.from_uxid);
            notifyJSON.put("otl_uxid", this.otl_uxid);
            notifyJSON.put("otl_username", this.otl_username);
            notifyJSON.put("otl_realname", this.otl_realname);
            notifyJSON.put("otl_avatar", this.otl_avatar);
            notifyJSON.put("notify_ref_type", this.ref_type);
            notifyJSON.put("notify_ref_uxid", this.ref_uxid);
            notifyJSON.put("notify_parent_type", this.parent_type);
            notifyJSON.put("notify_parent_uxid", this.parent_uxid);
            notifyJSON.put("notify_title", this.title);
            notifyJSON.put("notify_text", this.text);
            notifyJSON.put("notify_read", this.read);
            // Written as a JSON number, which is what the parsing constructor's getInt reads back.
            notifyJSON.put("notify_timestamp", this.timestamp);

        } catch (final JSONException e) {
        }

        return notifyJSON;
    }

    /**
     * Serializes the result of toJSON; this is the text form the JSON-text constructor accepts.
     */
    public String getString() {
        JSONObject notifyJSON = this.toJSON();
        return notifyJSON.toString();
    }

    public String getAccountUxid() {
        return account_uxid;
    }

    public String getFromUxid() {
        return from_uxid;
    }

    public String getOtlAvatar() {
        return otl_avatar;
    }

    public String getOtlRealname() {
        return otl_realname;
    }

    public String getOtlUsername() {
        return otl_username;
    }

    public String getOtlUxid() {
        return otl_uxid;
    }

    public String getParentType() {
        return parent_type;
    }

    public String getParentUxid() {
        return parent_uxid;
    }

    public String getRead() {
        return read;
    }

    public String getRefType() {
        return ref_type;
    }

    public String getRefUxid() {
        return ref_uxid;
    }

    public String getText() {
        return text;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getUxid() {
        return uxid;
    }

    public void setAccountUxid(String account_uxid) {
        this.account_uxid = account_uxid;
    }

    public void setFromUxid(String from_uxid) {
        this.from_uxid = from_uxid;
    }

    public void setOtlAvatar(String otl_avatar) {
        this.otl_avatar = otl_avatar;
    }

    public void setOtlRealname(String otl_realname) {
        this.otl_realname = otl_realname;
    }

    public void setOtlUsername(String otl_username) {
        this.otl_username = otl_username;
    }

    public void setOtlUxid(String otl_uxid) {
        this.otl_uxid = otl_uxid;
    }

    public void setParentType(String parent_type) {
        this.parent_type = parent_type;
    }

    public void setParentUxid(String parent_uxid) {
        this.parent_uxid = parent_uxid;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setRefType(String ref_type) {
        this.ref_type = ref_type;
    }

    public void setRefUxid(String ref_uxid) {
        this.ref_uxid = ref_uxid;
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

    public void setUxid(String uxid) {
        this.uxid = uxid;
    }
}
