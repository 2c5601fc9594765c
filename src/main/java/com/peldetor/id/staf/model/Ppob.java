/*
 * Holds one product definition with its category, code, request templates, fee amounts and
 * availability flag, and converts it to and from a flat JSON object keyed with the ppob_ prefix. A
 * new instance gets only a uxid from TimeFunc, with the "PPOB" prefix; unlike the other records it
 * has no id or timestamp. The string constructor rebuilds an instance from JSON with every key
 * optional, and toJSON writes back the same keys, so getString output round-trips every field.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Ppob {

  /**
   * priority starts at 10, not 0, so a parsed record without ppob_priority gets 10.
   */
  private int priority = 10;
  private String uxid = "";
  private String category = "";
  private String code = "";
  private String name = "";
  private String detail = "";
  private String jabber_center = "";
  /**
   * Default request templates, kept when the JSON lacks the matching keys. They are stored and
   * emitted verbatim, and nothing in this class substitutes the bracketed parts.
   */
  private String format_check = "TG.PLN.[idpel].081200000000.0000";
  private String format_payment = "BY.[idtagihan].0000";
  /**
   * admin and the three fees are ints defaulting to 0 and are read with getInt, so each missing
   * key leaves its amount at 0.
   */
  private int admin = 0;
  private int fee_srv = 0;
  private int fee_app = 0;
  private int fee_user = 0;
  /**
   * Availability is a String flag defaulting to "0", not a boolean.
   */
  private String available = "0";
  
  /**
   * Only uxid is generated; priority, templates and every other field keep their defaults until
   * set.
   */
  public Ppob() {

    // Generate Ppob uxid
    this.uxid = TimeFunc.generateUxid("PPOB");
  }
  
  public Ppob(String str_variable) {
    // Malformed input throws here and the outer catch leaves all defaults. uxid is then empty,
    // while priority stays 10 and the templates keep their default text.
    try {
      JSONObject jsonObject = new JSONObject(str_variable);

      // priority
      try {
        // Each key has its own try, so a missing or unreadable key changes only its own field.
        this.priority = jsonObject.getInt("ppob_priority");
      } catch (JSONException ex) {
      }
      // uxid
      try {
        this.uxid = jsonObject.getString("ppob_uxid");
      } catch (JSONException ex) {
      }
      // category
      try {
        this.category = jsonObject.getString("ppob_category");
      } catch (JSONException ex) {
      }
      // code
      try {
        this.code = jsonObject.getString("ppob_code");
      } catch (JSONException ex) {
      }
      // name
      try {
        this.name = jsonObject.getString("ppob_name");
      } catch (JSONException ex) {
      }
      // detail
      try {
        this.detail = jsonObject.getString("ppob_detail");
      } catch (JSONException ex) {
      }

      // jabber_center
      try {
        this.jabber_center = jsonObject.getString("ppob_jabber_center");
      } catch (JSONException ex) {
      }
      
      // format_check
      try {
        this.format_check = jsonObject.getString("ppob_format_check");
      } catch (JSONException ex) {
      }
      // format_payment
      try {
        this.format_payment = jsonObject.getString("ppob_format_payment");
      } catch (JSONException ex) {
      }

      // admin
      try {
        this.admin = jsonObject.getInt("ppob_admin");
      } catch (JSONException ex) {
      }
      
      // fee_srv
      try {
        this.fee_srv = jsonObject.getInt("ppob_fee_srv");
      } catch (JSONException ex) {
      }
      // fee_app
      try {
        this.fee_app = jsonObject.getInt("ppob_fee_app");
      } catch (JSONException ex) {
      }
      // fee_user
      try {
        // ppob_available is read next with no inner try, so if it fails the outer catch ends
        // parsing. Because it is last, only available keeps its "0".
        this.fee_user = jsonObject.getInt("ppob_fee_user");
      } catch (JSONException ex) {
      }

      // available
      this.available = jsonObject.getString("ppob_available");
      
    } catch (JSONException ex) {
    }
  }

  // toJSON()
  public JSONObject toJSON() {
    JSONObject jsonObject = new JSONObject();
    // A put that throws is swallowed, leaving out the keys after it while the partial object is
    // still returned.
    try {
      
      jsonObject.put("ppob_priority", this.priority);
      jsonObject.put("ppob_uxid", this.uxid);
      jsonObject.put("ppob_category", this.category);
      jsonObject.put("ppob_code", this.code);
      jsonObject.put("ppob_name", this.name);
      jsonObject.put("ppob_detail", this.detail);

      jsonObject.put("ppob_jabber_center", this.jabber_center);
      
      jsonObject.put("ppob_format_check", this.format_check);
      jsonObject.put("ppob_format_payment", this.format_payment);
      
      jsonObject.put("ppob_admin", this.admin);
      
      jsonObject.put("ppob_fee_srv", this.fee_srv);
      jsonObject.put("ppob_fee_app", this.fee_app);
      jsonObject.put("ppob_fee_user", this.fee_user);

      jsonObject.put("ppob_available", this.available);

    } catch (JSONException ex) {
    }
    return jsonObject;
  }

  // getString()
  public String getString() {
    // Serialises a new object on each call, so it reflects current field values.
    return toJSON().toString();
  }

  // getter & setter

  public int getAdmin() {
    return admin;
  }

  public String getAvailable() {
    return available;
  }

  public String getCategory() {
    return category;
  }

  public String getCode() {
    return code;
  }

  public String getDetail() {
    return detail;
  }

  public int getFeeApp() {
    return fee_app;
  }

  public int getFeeSrv() {
    return fee_srv;
  }

  public int getFeeUser() {
    return fee_user;
  }

  public String getFormatCheck() {
    return format_check;
  }

  public String getFormatPayment() {
    return format_payment;
  }

  public String getJabberCenter() {
    return jabber_center;
  }

  public String getName() {
    return name;
  }

  public int getPriority() {
    return priority;
  }

  public String getUxid() {
    return uxid;
  }

  public void setAdmin(int admin) {
    this.admin = admin;
  }

  public void setAvailable(String available) {
    this.available = available;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public void setFeeApp(int fee_app) {
    this.fee_app = fee_app;
  }

  public void setFeeSrv(int fee_srv) {
    this.fee_srv = fee_srv;
  }

  public void setFeeUser(int fee_user) {
    this.fee_user = fee_user;
  }

  public void setFormatCheck(String format_check) {
    this.format_check = format_check;
  }

  public void setFormatPayment(String format_payment) {
    this.format_payment = format_payment;
  }

  public void setJabberCenter(String jabber_center) {
    this.jabber_center = jabber_center;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setUxid(String uxid) {
    this.uxid = uxid;
  }

}
