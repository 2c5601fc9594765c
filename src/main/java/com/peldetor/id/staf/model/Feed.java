/*
 * Holds one feed entry together with a flattened copy of the post it carries. Feed-side fields
 * have feed_ names, and post-side fields have post_ or otl_ names. The string constructor and
 * toJSON use one flat JSON object with both groups at the top level, so either can round-trip
 * through the other. getPost packs the post-side fields into a new Post, and setPost copies a
 * Post's values back in. The public getters and setters reach only the feed-side fields, so the
 * post-side fields are read or changed only through getPost and setPost or JSON.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed {
    private int feed_id = 0;
    private String feed_uxid = "";
    private String feed_account_uxid = "";
    private String feed_type = "";
    private String feed_post_uxid = "";
    /**
     * A string flag defaulting to "0", not a boolean, and kept as given.
     */
    private String feed_accepted = "0";
    private String feed_title = "";
    private int feed_timeupdate = 0;
    private int feed_timeexpired = 0;
    /**
     * Set to the current time by the no-argument constructor. feed_timeupdate and feed_timeexpired
     * start at 0 and change only through JSON or their setters.
     */
    private int feed_timestamp = 0;

    /**
     * From here on the fields mirror one Post and exist only to be copied through getPost and
     * setPost and written to JSON.
     */
    private int post_id = 0;
    private String post_uxid = "";
    private String post_account_uxid = "";
    private String otl_uxid = "";
    private String otl_username = "";
    private String otl_realname = "";
    private String otl_avatar = "";

    private String post_type = "";
    private String post_text = "";
    private String post_title = "";
    private String post_detail = "";
    private String post_image = "";
    private String post_youtube = "";
    private String post_link = "";
    /**
     * The four post_is_* fields are string flags defaulting to "0", passed through to and from
     * Post without interpretation.
     */
    private String post_is_like = "0";
    private String post_is_share = "0";
    private String post_is_self = "0";
    private String post_is_admin = "0";
    private int post_view = 0;
    private int post_like = 0;
    private int post_comment = 0;
    private int post_share = 0;
    private int post_timestamp = 0;

    /**
     * Only feed_uxid, with the "FEED" prefix, and feed_timestamp are filled. The post fields stay
     * empty until setPost or JSON supplies them.
     */
    public Feed(){
        this.feed_uxid = TimeFunc.generateUxid("FEED");
        this.feed_timestamp = TimeFunc.getTimestamp();
    }

    /**
     * Each key sits in its own try, so a key that is missing or can't be read as the field's type
     * keeps its default while the others load. Invalid JSON leaves every field at its default,
     * including an empty feed_uxid.
     */
    public Feed(String strFeed){
        try {
            JSONObject jsonObject = new JSONObject(strFeed);
            try {
                this.feed_id = jsonObject.getInt("feed_id");
            } catch (JSONException e) { }
            try {
                this.feed_uxid = jsonObject.getString("feed_uxid");
            } catch (JSONException e) { }
            try {
                this.feed_account_uxid = jsonObject.getString("feed_account_uxid");
            } catch (JSONException e) { }
            try {
                this.feed_type = jsonObject.getString("feed_type");
            } catch (JSONException e) { }
            try {
                this.feed_post_uxid = jsonObject.getString("feed_post_uxid");
            } catch (JSONException e) { }
            try {
                this.feed_accepted = jsonObject.getString("feed_accepted");
            } catch (JSONException e) { }
            try {
                this.feed_title = jsonObject.getString("feed_title");
            } catch (JSONException e) { }
            try {
                this.feed_timeupdate = jsonObject.getInt("feed_timeupdate");
            } catch (JSONException e) { }
            try {
                this.feed_timeexpired = jsonObject.getInt("feed_timeexpired");
            } catch (JSONException e) { }
            try {
                this.feed_timestamp = jsonObject.getInt("feed_timestamp");
            } catch (JSONException e) { }

            // Post-side keys use their plain names, with no feed_ prefix, matching what toJSON
            // writes.
            try {
                this.post_id = jsonObject.getInt("post_id");
            } catch (JSONException e) { }
            try {
                this.post_uxid = jsonObject.getString("post_uxid");
            } catch (JSONException e) { }
            try {
                this.post_account_uxid = jsonObject.getString("post_account_uxid");
            } catch (JSONException e) { }
            try {
                this.otl_uxid = jsonObject.getString("otl_uxid");
            } catch (JSONException e) { }
            try {
                this.otl_username = jsonObject.getString("otl_username");
            } catch (JSONException e) { }
            try {
                this.otl_realname = jsonObject.getString("otl_realname");
            } catch (JSONException e) { }
            try {
                this.otl_avatar = jsonObject.getString("otl_avatar");
            } catch (JSONException e) { }
            try {
                this.post_type = jsonObject.getString("post_type");
            } catch (JSONException e) { }
            try {
                this.post_text = jsonObject.getString("post_text");
            } catch (JSONException e) { }
            try {
                this.post_title = jsonObject.getString("post_title");
            } catch (JSONException e) { }
            try {
                this.post_detail = jsonObject.getString("post_detail");
            } catch (JSONException e) { }
            try {
                this.post_image = jsonObject.getString("post_image");
            } catch (JSONException e) { }
            try {
                this.post_youtube = jsonObject.getString("post_youtube");
            } catch (JSONException e) { }
            try {
                this.post_link = jsonObject.getString("post_link");
            } catch (JSONException e) { }
            try {
                this.post_is_like = jsonObject.getString("post_is_like");
            } catch (JSONException e) { }
            try {
                this.post_is_share = jsonObject.getString("post_is_share");
            } catch (JSONException e) { }
            try {
                this.post_is_self = jsonObject.getString("post_is_self");
            } catch (JSONException e) { }
            try {
                this.post_is_admin = jsonObject.getString("post_is_admin");
            } catch (JSONException e) { }
            try {
                this.post_view = jsonObject.getInt("post_view");
            } catch (JSONException e) { }
            try {
                this.post_like = jsonObject.getInt("post_like");
            } catch (JSONException e) { }
            try {
                this.post_comment = jsonObject.getInt("post_comment");
            } catch (JSONException e) { }
            try {
                this.post_share = jsonObject.getInt("post_share");
            } catch (JSONException e) { }
            // Read outside an inner try. If post_timestamp is missing, the outer catch leaves it
            // at 0, after all earlier fields are set.
            this.post_timestamp = jsonObject.getInt("post_timestamp");

        } catch (JSONException e) {
        }
    }

    /**
     * Builds a new Post on each call, so changes made to the returned Post reach this Feed only if
     * it is passed back to setPost.
     */
    public Post getPost(){
        Post p = new Post();
        p.setId(post_id);
        p.setUxid(post_uxid);
        p.setAccountUxid(post_account_uxid);
        p.setOtlUxid(otl_uxid);
        p.setOtlUsername(otl_username);
        p.setOtlRealname(otl_realname);
        p.setOtlAvatar(otl_avatar);
        p.setType(post_type);
        p.setText(post_text);
        p.setTitle(post_title);
        p.setDetail(post_detail);
        p.setImage(post_image);
        p.setYoutube(post_youtube);
        p.setLink(post_link);
        p.setIsLike(post_is_like);
        p.setIsShare(post_is_share);
        p.setIsSelf(post_is_self);
        p.setIsAdmin(post_is_admin);
        p.setView(post_view);
        p.setLike(post_like);
        p.setComment(post_comment);
        p.setShare(post_share);
        p.setTimestamp(post_timestamp);
        return p;
    }

    /**
     * Overwrites every post-side field from p, and p must not be null. feed_post_uxid is a
     * separate feed-side field and is not updated from p.
     */
    public void setPost(Post p){
        post_id = p.getId();
        post_uxid = p.getUxid();
        post_account_uxid = p.getAccountUxid();
        otl_uxid = p.getOtlUxid();
        otl_username = p.getOtlUsername();
        otl_realname = p.getOtlRealname();
        otl_avatar = p.getOtlAvatar();
        post_type = p.getType();
        post_text = p.getText();
        post_title = p.getTitle();
        post_detail = p.getDetail();
        post_image = p.getImage();
        post_youtube = p.getYoutube();
        post_link = p.getLink();
        post_is_like = p.getIsLike();
        post_is_share = p.getIsShare();
        post_is_self = p.getIsSelf();
        post_is_admin = p.getIsAdmin();
        post_view = p.getView();
        post_like = p.getLike();
        post_comment = p.getComment();
        post_share = p.getShare();
        post_timestamp = p.getTimestamp();
    }

    /**
     * Writes both groups into one flat object under the keys the string constructor reads. If put
     * throws, the partly filled object is returned.
     */
    public JSONObject toJSON(){
        JSONObject ho = new JSONObject();
        try {
            ho.put("feed_id", this.feed_id);
            ho.put("feed_uxid", this.feed_uxid);
            ho.put("feed_account_uxid", this.feed_account_uxid);
            ho.put("feed_type", this.feed_type);
            ho.put("feed_post_uxid", this.feed_post_uxid);
            ho.put("feed_accepted", this.feed_accepted);
            ho.put("feed_title", this.feed_title);
            ho.put("feed_timeupdate", this.feed_timeupdate);
            ho.put("feed_timeexpired", this.feed_timeexpired);
            ho.put("feed_timestamp", this.feed_timestamp);

            ho.put("post_id", this.post_id);
            ho.put("post_uxid", this.post_uxid);
            ho.put("post_account_uxid", this.post_account_uxid);
            ho.put("otl_uxid", this.otl_uxid);
            ho.put("otl_username", this.otl_username);
            ho.put("otl_realname", this.otl_realname);
            ho.put("otl_avatar", this.otl_avatar);
            ho.put("post_type", this.post_type);
            ho.put("post_text", this.post_text);
            ho.put("post_title", this.post_title);
            ho.put("post_detail", this.post_detail);
            ho.put("post_image", this.post_image);
            ho.put("post_youtube", this.post_youtube);
            ho.put("post_link", this.post_link);
            ho.put("post_is_like", this.post_is_like);
            ho.put("post_is_share", this.post_is_share);
            ho.put("post_is_self", this.post_is_self);
            ho.put("post_is_admin", this.post_is_admin);
            ho.put("post_view", this.post_view);
            ho.put("post_like", this.post_like);
            ho.put("post_comment", this.post_comment);
            ho.put("post_share", this.post_share);
            ho.put("post_timestamp", this.post_timestamp);

        } catch (JSONException e) { }
        return ho;
    }

    /**
     * The compact JSON text of toJSON, which the string constructor accepts to rebuild the same
     * Feed.
     */
    public String getString(){
        return toJSON().toString();
    }

    public String getAccepted() {
        return feed_accepted;
    }

    public String getAccountUxid() {
        return feed_account_uxid;
    }

    /**
     * feed_id is read with getInt and defaults to 0 when absent.
     */
    public int getId() {
        return feed_id;
    }

    /**
     * Returns feed_post_uxid, which is separate from the post_uxid that getPost copies.
     */
    public String getPostUxid() {
        return feed_post_uxid;
    }

    public int getTimeexpired() {
        return feed_timeexpired;
    }

    public int getTimestamp() {
        return feed_timestamp;
    }

    public int getTimeupdate() {
        return feed_timeupdate;
    }

    public String getTitle() {
        return feed_title;
    }

    public String getType() {
        return feed_type;
    }

    public String getUxid() {
        return feed_uxid;
    }

    public void setAccepted(String feed_accepted) {
        this.feed_accepted = feed_accepted;
    }

    public void setAccountUxid(String feed_account_uxid) {
        this.feed_account_uxid = feed_account_uxid;
    }

    public void setId(int feed_id) {
        this.feed_id = feed_id;
    }

    /**
     * Changes only feed_post_uxid, not the post_uxid held for getPost.
     */
    public void setPostUxid(String feed_post_uxid) {
        this.feed_post_uxid = feed_post_uxid;
    }

    public void setTimeexpired(int feed_timeexpired) {
        this.feed_timeexpired = feed_timeexpired;
    }

    public void setTimestamp(int feed_timestamp) {
        this.feed_timestamp = feed_timestamp;
    }

    public void setTimeupdate(int feed_timeupdate) {
        this.feed_timeupdate = feed_timeupdate;
    }

    public void setTitle(String feed_title) {
        this.feed_title = feed_title;
    }

    public void setType(String feed_type) {
        this.feed_type = feed_type;
    }

    public void setUxid(String feed_uxid) {
        this.feed_uxid = feed_uxid;
    }
}
