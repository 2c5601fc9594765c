/*
 * Holds one payment record as plain fields and converts it to and from a flat JSON object whose
 * keys all carry the payment_ prefix. A record is either created fresh, with uxid, token and
 * timestamp taken from TimeFunc, or rebuilt from a JSON string in which every key is optional.
 * toJSON writes the same keys back plus two date strings derived from the timestamp, and getString
 * serialises that object. Its output, fed into the string constructor, restores every field, and
 * the date keys are ignored on the way in.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {

  /**
   * Fields start empty or zero, so any key absent from parsed JSON leaves these values in place,
   * never null.
   */
  private String id = "";
  private String uxid = "";
  private String token = "";
  private String type = "";
  private String parent_uxid = "";
  private String worker_type = "";
  private String worker_uxid = "";
  private String worker_realname = "";
  private String detail = "";
  private double value = 0;
  private int timestamp = 0;
  
  public Payment() {

    // Generate Payment uxid
    this.uxid = TimeFunc.generateUxid("PY");

    // Generate Payment token
    this.token = TimeFunc.generateToken();

    // Timestamp
    this.timestamp = TimeFunc.getTimestamp();
  }
  
  public Payment(String str_variable) {
    // Invalid JSON throws here and the outer catch swallows it. The object then keeps every
    // default, including an empty uxid and a zero timestamp, because this constructor never
    // generates them.
    try {
      JSONObject jsonObject = new JSONObject(str_variable);

      // id
      try {
        // One try per key: a missing or unreadable key only leaves its own field at the default.
        this.id = jsonObject.getString("payment_id");
      } catch (JSONException ex) {
      }
      // uxid
      try {
        this.uxid = jsonObject.getString("payment_uxid");
      } catch (JSONException ex) {
      }
      // token
      try {
        this.token = jsonObject.getString("payment_token");
      } catch (JSONException ex) {
      }
      // type
      try {
        this.type = jsonObject.getString("payment_type");
      } catch (JSONException ex) {
      }
      // parent_uxid
      try {
        this.parent_uxid = jsonObject.getString("payment_parent_uxid");
      } catch (JSONException ex) {
      }
      // worker_type
      try {
        this.worker_type = jsonObject.getString("payment_worker_type");
      } catch (JSONException ex) {
      }
      // worker_uxid
      try {
        this.worker_uxid = jsonObject.getString("payment_worker_uxid");
      } catch (JSONException ex) {
      }
      // worker_realname
      try {
        this.worker_realname = jsonObject.getString("payment_worker_realname");
      } catch (JSONException ex) {
      }
      // detail
      try {
        this.detail = jsonObject.getString("payment_detail");
      } catch (JSONException ex) {
      }
      // value
      try {
        // The payment_timestamp read after this block has no inner try, so a missing key jumps to
        // the outer catch. Because it is read last, only timestamp stays 0.
        this.value = jsonObject.getDouble("payment_value");
      } catch (JSONException ex) {
      }

      // timestamp
      this.timestamp = jsonObject.getInt("payment_timestamp");
      
    } catch (JSONException ex) {
    }
  }

  // toJSON()
  public JSONObject toJSON() {
    JSONObject jsonObject = new JSONObject();

    // Computed on every call from the current timestamp; a record parsed without payment_timestamp
    // gets dates for 0.
    String str_date = TimeFunc.getDate(timestamp);
    String str_date_time = TimeFunc.getDateTime(timestamp);

    // A put that throws is swallowed, so later keys are left out and the partly filled object is
    // still returned.
    try {
      
      jsonObject.put("payment_id", this.id);
      jsonObject.put("payment_uxid", this.uxid);
      jsonObject.put("payment_token", this.token);
      jsonObject.put("payment_type", this.type);
      jsonObject.put("payment_parent_uxid", this.parent_uxid);
      jsonObject.put("payment_worker_type", this.worker_type);
      jsonObject.put("payment_worker_uxid", this.worker_uxid);
      jsonObject.put("payment_worker_realname", this.worker_realname);
      jsonObject.put("payment_detail", this.detail);
      jsonObject.put("payment_value", this.value);
      // Date & time
      jsonObject.put("payment_date", str_date);
      jsonObject.put("payment_date_time", str_date_time);
      // timestamp
      jsonObject.put("payment_timestamp", this.timestamp);

    } catch (JSONException ex) {
    }
    return jsonObject;
  }

  // getString()
  public String getString() {
    return toJSON().toString();
  }

  // getter & setter

  public String getDetail() {
    return detail;
  }

  public String getId() {
    return id;
  }

  public String getParentUxid() {
    return parent_uxid;
  }

  public int getTimestamp() {
    return timestamp;
  }

  public String getToken() {
    return token;
  }

  public String getType() {
    return type;
  }

  public String getUxid() {
    return uxid;
  }

  public double getValue() {
    return value;
  }

  public String getWorkerRealname() {
    return worker_realname;
  }

  public String getWorkerType() {
    return worker_type;
  }

  public String getWorkerUxid() {
    return worker_uxid;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setParentUxid(String parent_uxid) {
    this.parent_uxid = parent_uxid;
  }

  public void setTimestamp(int timestamp) {
    this.timestamp = timestamp;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUxid(String uxid) {
    this.uxid = uxid;
  }

  public void setValue(double value) {
    this.value = value;
  }

  public void setWorkerRealname(String worker_realname) {
    this.worker_realname = worker_realname;
  }

  public void setWorkerType(String worker_type) {
    this.worker_type = worker_type;
  }

  public void setWorkerUxid(String worker_uxid) {
    this.worker_uxid = worker_uxid;
  }

}
