/*
 * Holds one picture record and maps it to and from a flat JSON object whose keys start with pic_.
 * New instances get a uxid with the "PIC" prefix and a timestamp from TimeFunc, and may also take
 * host and image. The string constructor instead rebuilds an instance from JSON, treating every
 * key as optional. toJSON writes back exactly the keys that constructor reads, so getString output
 * restores all fields.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Pic {

  /**
   * Empty and zero defaults are what a parsed instance keeps for any key its JSON lacks.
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
  private String host = "";
  private String url = "";
  private int timestamp = 0;
  
  /**
   * Fills only uxid and timestamp; everything else keeps its default until a setter runs.
   */
  public Pic() {

    // Generate Pic uxid
    this.uxid = TimeFunc.generateUxid("PIC");

    // Timestamp
    this.timestamp = TimeFunc.getTimestamp();
  }
  
  /**
   * Chosen when two Strings are passed, while a single String selects the JSON constructor.
   * Argument count therefore decides between setting host and image and parsing.
   */
  public Pic(String str_host, String str_image) {

    // Generate Pic uxid
    this.uxid = TimeFunc.generateUxid("PIC");

    // Timestamp
    this.timestamp = TimeFunc.getTimestamp();
    
    this.host = str_host;
    this.image = str_image;
  }
  
  public Pic(String str_variable) {
    // Malformed JSON throws before any field is set, leaving all defaults, with uxid empty and
    // timestamp 0 since neither is generated on this path.
    try {
      JSONObject jsonObject = new JSONObject(str_variable);

      // id
      try {
        // A separate try per key keeps one missing or unreadable key from stopping the rest.
        this.id = jsonObject.getString("pic_id");
      } catch (JSONException ex) {
      }
      // uxid
      try {
        this.uxid = jsonObject.getString("pic_uxid");
      } catch (JSONException ex) {
      }
      // type
      try {
        this.type = jsonObject.getString("pic_type");
      } catch (JSONException ex) {
      }
      // parent_uxid
      try {
        this.parent_uxid = jsonObject.getString("pic_parent_uxid");
      } catch (JSONException ex) {
      }
      // reference_uxid
      try {
        this.reference_uxid = jsonObject.getString("pic_reference_uxid");
      } catch (JSONException ex) {
      }
      // account_uxid
      try {
        this.account_uxid = jsonObject.getString("pic_account_uxid");
      } catch (JSONException ex) {
      }
      // title
      try {
        this.title = jsonObject.getString("pic_title");
      } catch (JSONException ex) {
      }
      // detail
      try {
        this.detail = jsonObject.getString("pic_detail");
      } catch (JSONException ex) {
      }
      // image
      try {
        this.image = jsonObject.getString("pic_image");
      } catch (JSONException ex) {
      }
      // host
      try {
        this.host = jsonObject.getString("pic_host");
      } catch (JSONException ex) {
      }
      // url
      try {
        // pic_timestamp is read next without its own try, so a missing key lands in the outer
        // catch. Because it is last, it costs only the timestamp, which stays 0.
        this.url = jsonObject.getString("pic_url");
      } catch (JSONException ex) {
      }

      // timestamp
      this.timestamp = jsonObject.getInt("pic_timestamp");
      
    } catch (JSONException ex) {
    }
  }

  // toJSON()
  public JSONObject toJSON() {
    JSONObject jsonObject = new JSONObject();
    // Any put that throws is swallowed, dropping the keys after it while the partial object is
    // still returned.
    try {
      
      jsonObject.put("pic_id", this.id);
      jsonObject.put("pic_uxid", this.uxid);
      jsonObject.put("pic_type", this.type);
      jsonObject.put("pic_parent_uxid", this.parent_uxid);
      jsonObject.put("pic_reference_uxid", this.reference_uxid);
      jsonObject.put("pic_account_uxid", this.account_uxid);
      jsonObject.put("pic_title", this.title);
      jsonObject.put("pic_detail", this.detail);
      jsonObject.put("pic_image", this.image);
      jsonObject.put("pic_host", this.host);
      jsonObject.put("pic_url", this.url);
      // timestamp
      jsonObject.put("pic_timestamp", this.timestamp);

    } catch (JSONException ex) {
    }
    return jsonObject;
  }

  // getString()
  public String getString() {
    // Re-serialises a new object per call, so later setter changes show up in the text.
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
