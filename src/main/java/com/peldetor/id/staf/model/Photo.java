/*
 * Holds one photo record as plain fields and converts it to and from a flat JSON object keyed with
 * the photo_ prefix. It can be created fresh, with a uxid using the "PHT" prefix and a timestamp
 * from TimeFunc, and can optionally also be given host and image. It can also be rebuilt from a
 * JSON string whose keys are all optional. toJSON emits exactly the keys the string constructor
 * reads, so getString output round-trips every field.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo {

  /**
   * All fields default to empty text or zero; a key missing from parsed JSON keeps that default.
   */
  private String id = "";
  private String uxid = "";
  private String type = "";
  private String parent_uxid = "";
  private String reference_uxid = "";
  private String account_uxid = "";
  private String title = "";
  private String detail = "";
  private String image = "";
  private String image_url_filename = "";
  private String host = "";
  private String url = "";
  private int timestamp = 0;
  
  /**
   * Only uxid and timestamp are filled; id, type, the uxid links, title, detail, image and url
   * stay empty until set.
   */
  public Photo() {

    // Generate Photo uxid
    this.uxid = TimeFunc.generateUxid("PHT");

    // Timestamp
    this.timestamp = TimeFunc.getTimestamp();
  }
  
  /**
   * Overload resolution matters: two Strings land here and set host and image, while a single
   * String goes to the JSON-parsing constructor below.
   */
  public Photo(String str_host, String str_image) {

    // Generate Photo uxid
    this.uxid = TimeFunc.generateUxid("PHT");

    // Timestamp
    this.timestamp = TimeFunc.getTimestamp();
    
    this.host = str_host;
    this.image = str_image;
  }
  
  public Photo(String str_variable) {
    // Unparseable input throws at once and the outer catch leaves every field at its default, so
    // uxid is empty and timestamp is 0 rather than generated.
    try {
      JSONObject jsonObject = new JSONObject(str_variable);

      // id
      try {
        // Each key has its own try, so an absent or unreadable key skips just that field.
        this.id = jsonObject.getString("photo_id");
      } catch (JSONException ex) {
      }
      // uxid
      try {
        this.uxid = jsonObject.getString("photo_uxid");
      } catch (JSONException ex) {
      }
      // type
      try {
        this.type = jsonObject.getString("photo_type");
      } catch (JSONException ex) {
      }
      // parent_uxid
      try {
        this.parent_uxid = jsonObject.getString("photo_parent_uxid");
      } catch (JSONException ex) {
      }
      // reference_uxid
      try {
        this.reference_uxid = jsonObject.getString("photo_reference_uxid");
      } catch (JSONException ex) {
      }
      // account_uxid
      try {
        this.account_uxid = jsonObject.getString("photo_account_uxid");
      } catch (JSONException ex) {
      }
      // title
      try {
        this.title = jsonObject.getString("photo_title");
      } catch (JSONException ex) {
      }
      // detail
      try {
        this.detail = jsonObject.getString("photo_detail");
      } catch (JSONException ex) {
      }
      // image
      try {
        this.image = jsonObject.getString("photo_image");
      } catch (JSONException ex) {
      }
      // image_url_filename
      try {
        // image_url_filename is read and written alongside image but is independent of it; nothing
        // here derives one from the other.
        this.image_url_filename = jsonObject.getString("photo_image_url_filename");
      } catch (JSONException ex) {
      }
      // host
      try {
        this.host = jsonObject.getString("photo_host");
      } catch (JSONException ex) {
      }
      // url
      try {
        // photo_timestamp comes next with no inner try, so if it fails the outer catch ends
        // parsing. Because it is last, every other field is already set and only timestamp stays
        // 0.
        this.url = jsonObject.getString("photo_url");
      } catch (JSONException ex) {
      }

      // timestamp
      this.timestamp = jsonObject.getInt("photo_timestamp");
      
    } catch (JSONException ex) {
    }
  }

  // toJSON()
  public JSONObject toJSON() {
    JSONObject jsonObject = new JSONObject();
    // If a put throws, the catch swallows it, the remaining keys are skipped, and the partial
    // object is returned anyway.
    try {
      
      jsonObject.put("photo_id", this.id);
      jsonObject.put("photo_uxid", this.uxid);
      jsonObject.put("photo_type", this.type);
      jsonObject.put("photo_parent_uxid", this.parent_uxid);
      jsonObject.put("photo_reference_uxid", this.reference_uxid);
      jsonObject.put("photo_account_uxid", this.account_uxid);
      jsonObject.put("photo_title", this.title);
      jsonObject.put("photo_detail", this.detail);
      jsonObject.put("photo_image", this.image);
      jsonObject.put("photo_image_url_filename", this.image_url_filename);
      jsonObject.put("photo_host", this.host);
      jsonObject.put("photo_url", this.url);
      // timestamp
      jsonObject.put("photo_timestamp", this.timestamp);

    } catch (JSONException ex) {
    }
    return jsonObject;
  }

  // getString()
  public String getString() {
    // Builds a new JSON object each call, so the text always reflects current field values.
    return toJSON().toString();
  }

  // getter & setter

  public String getAccountUxid() {
    return account_uxid;
  }

  public String getDetail() {
    return detail;
  }

  public String getHost() {
    return host;
  }

  public String getId() {
    return id;
  }

  public String getImage() {
    return image;
  }

  public String getImageUrlFilename() {
    return image_url_filename;
  }

  public String getParentUxid() {
    return parent_uxid;
  }

  public String getReferenceUxid() {
    return reference_uxid;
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

  public String getUrl() {
    return url;
  }

  public String getUxid() {
    return uxid;
  }

  public void setAccountUxid(String account_uxid) {
    this.account_uxid = account_uxid;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setImageUrlFilename(String image_url_filename) {
    this.image_url_filename = image_url_filename;
  }

  public void setParentUxid(String parent_uxid) {
    this.parent_uxid = parent_uxid;
  }

  public void setReferenceUxid(String reference_uxid) {
    this.reference_uxid = reference_uxid;
  }

  public void setTimestamp(int timestamp) {
    this.timestamp = timestamp;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setUxid(String uxid) {
    this.uxid = uxid;
  }

}
