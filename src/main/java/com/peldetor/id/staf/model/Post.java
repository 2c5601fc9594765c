/*
 * Holds one post record with its text, media links, per-viewer flags and counters, and converts it
 * to and from a flat JSON object. Most keys carry the post_ prefix, but the four otl_ fields use
 * bare otl_ keys in both directions. A fresh post gets a uxid with the "POST" prefix and a
 * timestamp from TimeFunc. The string constructor instead rebuilds one from JSON with every key
 * optional. toJSON writes the same keys the parser reads, so getString output round-trips every
 * field.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Post {

  /**
   * Unlike the other identifiers, id is an int, read with getInt and written as a number; it stays
   * 0 when absent.
   */
  private int id = 0;
  private String uxid = "";
  private String account_uxid = "";
  /**
   * These four fields map to keys named otl_uxid, otl_username, otl_realname and otl_avatar,
   * without the post_ prefix.
   */
  private String otl_uxid = "";
  private String otl_username = "";
  private String otl_realname = "";
  private String otl_avatar = "";
  private String type = "";
  private String text = "";
  private String title = "";
  private String detail = "";
  private String image = "";
  private String youtube = "";
  private String link = "";
  /**
   * Flags are Strings defaulting to "0", not booleans; they are read with getString and written
   * back as text.
   */
  private String is_like = "0";
  private String is_share = "0";
  private String is_self = "0";
  private String is_admin = "0";
  /**
   * Counters are ints starting at 0; nothing here increments them, and only the setters and the
   * parser change them.
   */
  private int view = 0;
  private int like = 0;
  private int comment = 0;
  private int share = 0;
  private int timestamp = 0;
  
  /**
   * Sets only uxid and timestamp; id stays 0 and every text, flag and counter keeps its default.
   */
  public Post() {

    // Generate Post uxid
    this.uxid = TimeFunc.generateUxid("POST");

    // Timestamp
    this.timestamp = TimeFunc.getTimestamp();
  }
  
  public Post(String str_variable) {
    // If the input is not valid JSON, the exception skips every field and the outer catch leaves
    // all defaults, including an empty uxid and a zero timestamp.
    try {
      JSONObject jsonObject = new JSONObject(str_variable);

      // id
      try {
        // Each key has its own try, so a missing key, or one that getInt or getString cannot read,
        // leaves just that field at its default.
        this.id = jsonObject.getInt("post_id");
      } catch (JSONException ex) {
      }
      // uxid
      try {
        this.uxid = jsonObject.getString("post_uxid");
      } catch (JSONException ex) {
      }
      // account_uxid
      try {
        this.account_uxid = jsonObject.getString("post_account_uxid");
      } catch (JSONException ex) {
      }
      // otl_uxid
      try {
        // Read from the unprefixed otl_ keys, matching what toJSON writes.
        this.otl_uxid = jsonObject.getString("otl_uxid");
      } catch (JSONException ex) {
      }
      // otl_username
      try {
        this.otl_username = jsonObject.getString("otl_username");
      } catch (JSONException ex) {
      }
      // otl_realname
      try {
        this.otl_realname = jsonObject.getString("otl_realname");
      } catch (JSONException ex) {
      }
      // otl_avatar
      try {
        this.otl_avatar = jsonObject.getString("otl_avatar");
      } catch (JSONException ex) {
      }

      // type
      try {
        this.type = jsonObject.getString("post_type");
      } catch (JSONException ex) {
      }
      // text
      try {
        this.text = jsonObject.getString("post_text");
      } catch (JSONException ex) {
      }
      // title
      try {
        this.title = jsonObject.getString("post_title");
      } catch (JSONException ex) {
      }
      // detail
      try {
        this.detail = jsonObject.getString("post_detail");
      } catch (JSONException ex) {
      }
      // image
      try {
        this.image = jsonObject.getString("post_image");
      } catch (JSONException ex) {
      }
      // youtube
      try {
        this.youtube = jsonObject.getString("post_youtube");
      } catch (JSONException ex) {
      }
      // link
      try {
        this.link = jsonObject.getString("post_link");
      } catch (JSONException ex) {
      }

      // is_like
      try {
        this.is_like = jsonObject.getString("post_is_like");
      } catch (JSONException ex) {
      }
      // is_share
      try {
        this.is_share = jsonObject.getString("post_is_share");
      } catch (JSONException ex) {
      }
      // is_self
      try {
        this.is_self = jsonObject.getString("post_is_self");
      } catch (JSONException ex) {
      }
      // is_admin
      try {
        this.is_admin = jsonObject.getString("post_is_admin");
      } catch (JSONException ex) {
      }

      // view
      try {
        // A counter that fails to parse stays 0 while the rest still load.
        this.view = jsonObject.getInt("post_view");
      } catch (JSONException ex) {
      }
      // like
      try {
        this.like = jsonObject.getInt("post_like");
      } catch (JSONException ex) {
      }
      // comment
      try {
        this.comment = jsonObject.getInt("post_comment");
      } catch (JSONException ex) {
      }
      // share
      try {
        // post_timestamp follows with no inner try, so a missing key jumps to the outer catch.
        // Because it is the last read, only timestamp stays 0.
        this.share = jsonObject.getInt("post_share");
      } catch (JSONException ex) {
      }

      // timestamp
      this.timestamp = jsonObject.getInt("post_timestamp");
      
    } catch (JSONException ex) {
    }
  }

  // toJSON()
  public JSONObject toJSON() {
    JSONObject jsonObject = new JSONObject();
    // A put that throws is swallowed, so keys after it are omitted and the partial object is still
    // returned.
    try {
      
      jsonObject.put("post_id", this.id);
      jsonObject.put("post_uxid", this.uxid);
      jsonObject.put("post_account_uxid", this.account_uxid);
      jsonObject.put("otl_uxid", this.otl_uxid);
      jsonObject.put("otl_username", this.otl_username);
      jsonObject.put("otl_realname", this.otl_realname);
      jsonObject.put("otl_avatar", this.otl_avatar);
      jsonObject.put("post_type", this.type);
      jsonObject.put("post_text", this.text);
      jsonObject.put("post_title", this.title);
      jsonObject.put("post_detail", this.detail);
      jsonObject.put("post_image", this.image);
      jsonObject.put("post_youtube", this.youtube);
      jsonObject.put("post_link", this.link);
      jsonObject.put("post_is_like", this.is_like);
      jsonObject.put("post_is_share", this.is_share);
      jsonObject.put("post_is_self", this.is_self);
      jsonObject.put("post_is_admin", this.is_admin);
      jsonObject.put("post_view", this.view);
      jsonObject.put("post_like", this.like);
      jsonObject.put("post_comment", this.comment);
      jsonObject.put("post_share", this.share);
      // timestamp
      jsonObject.put("post_timestamp", this.timestamp);

    } catch (JSONException ex) {
    }
    return jsonObject;
  }

  // getString()
  public String getString() {
    // Builds a fresh JSON object each call, so the text always tracks current field values.
    return toJSON().toString();
  }

  // getter & setter

  public String getAccountUxid() {
    return account_uxid;
  }

  public int getComment() {
    return comment;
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

  /**
   * Returns the flag as stored text, "0" by default.
   */
  public String getIsAdmin() {
    return is_admin;
  }

  public String getIsLike() {
    return is_like;
  }

  public String getIsSelf() {
    return is_self;
  }

  public String getIsShare() {
    return is_share;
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

  public int getShare() {
    return share;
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

  public String getType() {
    return type;
  }

  public String getUxid() {
    return uxid;
  }

  public int getView() {
    return view;
  }

  public String getYoutube() {
    return youtube;
  }

  public void setAccountUxid(String account_uxid) {
    this.account_uxid = account_uxid;
  }

  public void setComment(int comment) {
    this.comment = comment;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  /**
   * Takes an int, matching the numeric post_id key.
   */
  public void setId(int id) {
    this.id = id;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setIsAdmin(String is_admin) {
    this.is_admin = is_admin;
  }

  public void setIsLike(String is_like) {
    this.is_like = is_like;
  }

  public void setIsSelf(String is_self) {
    this.is_self = is_self;
  }

  public void setIsShare(String is_share) {
    this.is_share = is_share;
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

  public void setShare(int share) {
    this.share = share;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * The value set here is what toJSON writes as post_timestamp.
   */
  public void setTimestamp(int timestamp) {
    this.timestamp = timestamp;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUxid(String uxid) {
    this.uxid = uxid;
  }

  public void setView(int view) {
    this.view = view;
  }

  public void setYoutube(String youtube) {
    this.youtube = youtube;
  }

}
