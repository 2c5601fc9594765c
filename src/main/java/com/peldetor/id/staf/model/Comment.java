/*
 * Holds one comment record as plain fields and converts it to and from a flat JSON object. Most
 * keys carry the comment_ prefix, while the four otl_ keys are written without it. The no-argument
 * constructor prepares a new record with a fresh uxid and the current time. The string constructor
 * fills fields from JSON text and leaves any absent or unreadable key at its default. toJSON
 * writes every field back under the same key names, so passing getString() output to the string
 * constructor restores the same non-null field values.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    // object information
    private int id = 0;
    /**
     * Filled by the no-argument constructor; the JSON constructor leaves it empty when
     * comment_uxid is absent, because it does not generate one.
     */
    private String uxid = "";
    private String account_uxid = "";
    private String otl_uxid = "";
    private String otl_username = "";
    private String otl_realname = "";
    private String otl_avatar = "";

    // comment information
    private String ref_type = "";
    private String ref_uxid = "";
    private String parent_type = "";
    private String parent_uxid = "";
    private String text = "";
    private String title = "";
    private String info = "";
    private String detail = "";
    private String image = "";
    private String link = "";
    /**
     * Both flags are kept as text and copied through unchanged; "0" is what a record ends up with
     * when the JSON lacks comment_is_like or comment_is_self.
     */
    private String is_like = "0";
    private String is_self = "0";
    /**
     * Holds JSON array text, not a parsed array: it is read with getString and written back as a
     * string value, so a consumer must parse it itself, and "[]" stands for no replies.
     */
    private String replies = "[]";

    /**
     * Counters start at 0 and change only through their setters or the JSON constructor.
     */
    private int view = 0;
    private int like = 0;
    private int reply = 0;

    // time and date information
    private int timestamp = 0;

    /**
     * Used for a brand-new comment: generateUxid gets the "CMT" prefix and the creation time is
     * taken here, while id stays 0 until a caller sets it.
     */
    public Comment() {
        this.uxid = TimeFunc.generateUxid("CMT");
        this.timestamp = TimeFunc.getTimestamp();
    }

    /**
     * Each key sits in its own try, so one missing or mistyped key leaves only that field at its
     * default instead of aborting the rest. Text that is not a JSON object fails at parsing and
     * leaves every field at its default, including an empty uxid and timestamp 0.
     */
    public Comment(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            try {
                this.id = jsonObject.getInt("comment_id");
            } catch (JSONException ignored) {
            }
            try {
                this.uxid = jsonObject.getString("comment_uxid");
            } catch (JSONException ignored) {
            }
            try {
                this.account_uxid = jsonObject.getString("comment_account_uxid");
            } catch (JSONException ignored) {
            }
            try {
                this.otl_uxid = jsonObject.getString("otl_uxid");
            } catch (JSONException ignored) {
            }
            try {
                this.otl_username = jsonObject.getString("otl_username");
            } catch (JSONException ignored) {
            }
            try {
                this.otl_realname = jsonObject.getString("otl_realname");
            } catch (JSONException ignored) {
            }
            try {
                this.otl_avatar = jsonObject.getString("otl_avatar");
            } catch (JSONException ignored) {
            }
            try {
                this.ref_type = jsonObject.getString("comment_ref_type");
            } catch (JSONException ignored) {
            }
            try {
                this.ref_uxid = jsonObject.getString("comment_ref_uxid");
            } catch (JSONException ignored) {
            }
            try {
                this.parent_type = jsonObject.getString("comment_parent_type");
            } catch (JSONException ignored) {
            }
            try {
                this.parent_uxid = jsonObject.getString("comment_parent_uxid");
            } catch (JSONException ignored) {
            }
            try {
                this.text = jsonObject.getString("comment_text");
            } catch (JSONException ignored) {
            }
            try {
                this.title = jsonObject.getString("comment_title");
            } catch (JSONException ignored) {
            }
            try {
                this.info = jsonObject.getString("comment_info");
            } catch (JSONException ignored) {
            }
            try {
                this.detail = jsonObject.getString("comment_detail");
            } catch (JSONException ignored) {
            }
            try {
                this.image = jsonObject.getString("comment_image");
            } catch (JSONException ignored) {
            }
            try {
                this.link = jsonObject.getString("comment_link");
            } catch (JSONException ignored) {
            }
            try {
                this.is_like = jsonObject.getString("comment_is_like");
            } catch (JSONException ignored) {
            }
            try {
                this.is_self = jsonObject.getString("comment_is_self");
            } catch (JSONException ignored) {
            }
            try {
                this.replies = jsonObject.getString("comment_replies");
            } catch (JSONException ignored) {
            }
            try {
                this.view = jsonObject.getInt("comment_view");
            } catch (JSONException ignored) {
            }
            try {
                this.like = jsonObject.getInt("comment_like");
            } catch (JSONException ignored) {
            }
            try {
                this.reply = jsonObject.getInt("comment_reply");
            } catch (JSONException ignored) {
            }
            // This read has no try of its own, so a missing comment_timestamp jumps straight to
            // the outer catch and timestamp stays 0. That skips nothing only because it is the
            // last assignment; any key read added below it would also be skipped in that case.
            this.timestamp = jsonObject.getInt("comment_timestamp");
        } catch (JSONException ignored) {
        }
    }

    /**
     * Builds a new object on each call, with one key per field. The only keys without the comment_
     * prefix are the otl_ ones. org.json's put drops a key whose value is null, so a field set to
     * null through a setter is left out of the output rather than written.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comment_id", this.id);
            jsonObject.put("comment_uxid", this.uxid);
            jsonObject.put("comment_account_uxid", this.account_uxid);
            jsonObject.put("otl_uxid", this.otl_uxid);
            jsonObject.put("otl_username", this.otl_username);
            jsonObject.put("otl_realname", this.otl_realname);
            jsonObject.put("otl_avatar", this.otl_avatar);
            jsonObject.put("comment_ref_type", this.ref_type);
            jsonObject.put("comment_ref_uxid", this.ref_uxid);
            jsonObject.put("comment_parent_type", this.parent_type);
            jsonObject.put("comment_parent_uxid", this.parent_uxid);
            jsonObject.put("comment_text", this.text);
            jsonObject.put("comment_title", this.title);
            jsonObject.put("comment_info", this.info);
            jsonObject.put("comment_detail", this.detail);
            jsonObject.put("comment_image", this.image);
            jsonObject.put("comment_link", this.link);
            jsonObject.put("comment_is_like", this.is_like);
            jsonObject.put("comment_is_self", this.is_self);
            jsonObject.put("comment_replies", this.replies);
            jsonObject.put("comment_view", this.view);
            jsonObject.put("comment_like", this.like);
            jsonObject.put("comment_reply", this.reply);
            jsonObject.put("comment_timestamp", this.timestamp);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    /**
     * Compact text of toJSON; this is the format the string constructor accepts. Key order in the
     * text is not fixed, because JSONObject does not keep insertion order.
     */
    public String getString() {
        return this.toJSON().toString();
    }

    public String getAccountUxid() {
        return account_uxid;
    }

    public String getDetail() {
        return detail;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getInfo() {
        return info;
    }

    public String getIsLike() {
        return is_like;
    }

    public String getIsSelf() {
        return is_self;
    }

    public int getLike() {
        return like;
    }

    public String getLink() {
        return link;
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

    public String getRefType() {
        return ref_type;
    }

    public String getRefUxid() {
        return ref_uxid;
    }

    public String getReplies() {
        return replies;
    }

    public int getReply() {
        return reply;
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

    public int getView() {
        return view;
    }

    public void setAccountUxid(String account_uxid) {
        this.account_uxid = account_uxid;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsLike(String is_like) {
        this.is_like = is_like;
    }

    public void setIsSelf(String is_self) {
        this.is_self = is_self;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setLink(String link) {
        this.link = link;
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

    public void setRefType(String ref_type) {
        this.ref_type = ref_type;
    }

    public void setRefUxid(String ref_uxid) {
        this.ref_uxid = ref_uxid;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Stores the value as given; no date text is derived here.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Replaces the generated uxid; toJSON writes whatever is stored, including an empty string.
     */
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setView(int view) {
        this.view = view;
    }
}
