/*
 * Holds one debt record: worker fields, contact fields with five address lines, a detail text and
 * amount, and payment fields. The payment fields are a limit in days, an expiry timestamp, paid
 * and pending amounts, and a status text that starts as "UNPAID". The record converts to and from
 * a flat JSON object with debt_ keys. The no-argument constructor creates a new record with an
 * "HTG"-prefixed uxid, a token and the current timestamp, and the string constructor restores
 * fields key by key. toJSON writes every stored field and adds debt_date and debt_date_time
 * computed from the timestamp at that moment.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Debt {

    // debt information
    private String id = "";
    private String uxid = "";
    private String token = "";
    private String worker_type = "";
    private String worker_uxid = "";
    private String worker_realname = "";
    private String contact_realname = "";
    private String contact_phone = "";
    private String contact_company = "";
    private String contact_email = "";
    private String contact_address1 = "";
    private String contact_address2 = "";
    private String contact_address3 = "";
    private String contact_address4 = "";
    private String contact_address5 = "";
    private String detail = "";
    /**
     * A double amount, unlike the string values used for cost and config entries; serialised as a
     * JSON number.
     */
    private double value = 0;
    /**
     * These two are filled only by setTimestamp. Both constructors assign timestamp directly and
     * leave them empty, and toJSON does not read them but recomputes the date text from timestamp.
     */
    private String date = "";
    private String date_time = "";
    private int timestamp = 0;
    /**
     * Stored independently of payment_expired_timestamp: nothing in this class derives the expiry
     * from the limit days, so a caller changing one must update the other itself.
     */
    private int payment_limit_day = 0;
    private int payment_expired_timestamp = 0;
    /**
     * Paid and pending amounts are plain doubles; nothing here ties their sum to value or changes
     * payment_status when they change.
     */
    private double payment_pay = 0;
    private double payment_pending = 0;
    /**
     * Starting status for both a new record and a JSON record lacking debt_payment_status.
     */
    private String payment_status = "UNPAID";

    /**
     * Sets identity for a new debt: a uxid with the "HTG" prefix, a token and the current time. id
     * stays empty until a caller sets it.
     */
    public Debt() {
        this.uxid = TimeFunc.generateUxid("HTG");
        this.token = TimeFunc.generateToken();
        this.timestamp = TimeFunc.getTimestamp();
    }

    /**
     * Each key except the last is read in its own try, so a missing or mistyped key keeps only
     * that field's default. Unparseable text leaves every field at its default: uxid and token
     * stay empty and payment_status stays "UNPAID".
     */
    public Debt(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            try {
                this.id = jsonObject.getString("debt_id");
            } catch (JSONException ignored) {
            }
            try {
                this.uxid = jsonObject.getString("debt_uxid");
            } catch (JSONException ignored) {
            }
            try {
                this.token = jsonObject.getString("debt_token");
            } catch (JSONException ignored) {
            }
            try {
                this.worker_type = jsonObject.getString("debt_worker_type");
            } catch (JSONException ignored) {
            }
            try {
                this.worker_uxid = jsonObject.getString("debt_worker_uxid");
            } catch (JSONException ignored) {
            }
            try {
                this.worker_realname = jsonObject.getString("debt_worker_realname");
            } catch (JSONException ignored) {
            }
            try {
                this.contact_realname = jsonObject.getString("debt_contact_realname");
            } catch (JSONException ignored) {
            }
            try {
                this.contact_phone = jsonObject.getString("debt_contact_phone");
            } catch (JSONException ignored) {
            }
            try {
                this.contact_company = jsonObject.getString("debt_contact_company");
            } catch (JSONException ignored) {
            }
            try {
                this.contact_email = jsonObject.getString("debt_contact_email");
            } catch (JSONException ignored) {
            }
            try {
                this.contact_address1 = jsonObject.getString("debt_contact_address1");
            } catch (JSONException ignored) {
            }
            try {
                this.contact_address2 = jsonObject.getString("debt_contact_address2");
            } catch (JSONException ignored) {
            }
            try {
                this.contact_address3 = jsonObject.getString("debt_contact_address3");
            } catch (JSONException ignored) {
            }
            try {
                this.contact_address4 = jsonObject.getString("debt_contact_address4");
            } catch (JSONException ignored) {
            }
            try {
                this.contact_address5 = jsonObject.getString("debt_contact_address5");
            } catch (JSONException ignored) {
            }
            try {
                this.detail = jsonObject.getString("debt_detail");
            } catch (JSONException ignored) {
            }
            try {
                // getDouble reads the number as a double, so integer JSON values such as 250000
                // arrive as 250000.0.
                this.value = jsonObject.getDouble("debt_value");
            } catch (JSONException ignored) {
            }
            try {
                // Assigned directly rather than through setTimestamp, so date and date_time are
                // not filled by this constructor.
                this.timestamp = jsonObject.getInt("debt_timestamp");
            } catch (JSONException ignored) {
            }
            try {
                this.payment_limit_day = jsonObject.getInt("debt_payment_limit_day");
            } catch (JSONException ignored) {
            }
            try {
                this.payment_expired_timestamp = jsonObject.getInt("debt_payment_expired_timestamp");
            } catch (JSONException ignored) {
            }
            try {
                this.payment_pay = jsonObject.getDouble("debt_payment_pay");
            } catch (JSONException ignored) {
            }
            try {
                this.payment_pending = jsonObject.getDouble("debt_payment_pending");
            } catch (JSONException ignored) {
            }
            // No inner try: a missing debt_payment_status is caught by the outer catch and keeps
            // "UNPAID". Every other field is already assigned by then, which is why it must stay
            // last.
            this.payment_status = jsonObject.getString("debt_payment_status");
        } catch (JSONException ignored) {
        }
    }

    /**
     * Keeps date and date_time in step with timestamp by deriving both through TimeFunc during the
     * call; use this instead of assigning timestamp when those fields are needed.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        this.date = TimeFunc.getDate(timestamp);
        this.date_time = TimeFunc.getDateTime(timestamp);
    }

    /**
     * debt_date and debt_date_time are computed from timestamp on every call, so they match the
     * current timestamp even for a record read from JSON. All puts share one try, and org.json's
     * put rejects non-finite doubles such as NaN. If value or a payment amount is NaN, the keys
     * after that put are missing from the returned object.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("debt_id", this.id);
            jsonObject.put("debt_uxid", this.uxid);
            jsonObject.put("debt_token", this.token);
            jsonObject.put("debt_worker_type", this.worker_type);
            jsonObject.put("debt_worker_uxid", this.worker_uxid);
            jsonObject.put("debt_worker_realname", this.worker_realname);
            jsonObject.put("debt_contact_realname", this.contact_realname);
            jsonObject.put("debt_contact_phone", this.contact_phone);
            jsonObject.put("debt_contact_company", this.contact_company);
            jsonObject.put("debt_contact_email", this.contact_email);
            jsonObject.put("debt_contact_address1", this.contact_address1);
            jsonObject.put("debt_contact_address2", this.contact_address2);
            jsonObject.put("debt_contact_address3", this.contact_address3);
            jsonObject.put("debt_contact_address4", this.contact_address4);
            jsonObject.put("debt_contact_address5", this.contact_address5);
            jsonObject.put("debt_detail", this.detail);
            jsonObject.put("debt_value", this.value);
            jsonObject.put("debt_date", TimeFunc.getDate(this.timestamp));
            jsonObject.put("debt_date_time", TimeFunc.getDateTime(this.timestamp));
            jsonObject.put("debt_timestamp", this.timestamp);
            jsonObject.put("debt_payment_limit_day", this.payment_limit_day);
            jsonObject.put("debt_payment_expired_timestamp", this.payment_expired_timestamp);
            jsonObject.put("debt_payment_pay", this.payment_pay);
            jsonObject.put("debt_payment_pending", this.payment_pending);
            jsonObject.put("debt_payment_status", this.payment_status);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    /**
     * Compact text of toJSON; reading it back through the string constructor ignores debt_date and
     * debt_date_time, since they are recomputed.
     */
    public String getString() {
        return this.toJSON().toString();
    }

    public String getContactAddress1() {
        return contact_address1;
    }

    public String getContactAddress2() {
        return contact_address2;
    }

    public String getContactAddress3() {
        return contact_address3;
    }

    public String getContactAddress4() {
        return contact_address4;
    }

    public String getContactAddress5() {
        return contact_address5;
    }

    public String getContactCompany() {
        return contact_company;
    }

    public String getContactEmail() {
        return contact_email;
    }

    public String getContactPhone() {
        return contact_phone;
    }

    public String getContactRealname() {
        return contact_realname;
    }

    public String getDetail() {
        return detail;
    }

    public String getId() {
        return id;
    }

    public int getPaymentExpiredTimestamp() {
        return payment_expired_timestamp;
    }

    public int getPaymentLimitDay() {
        return payment_limit_day;
    }

    public double getPaymentPay() {
        return payment_pay;
    }

    public double getPaymentPending() {
        return payment_pending;
    }

    public String getPaymentStatus() {
        return payment_status;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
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

    public void setContactAddress1(String contact_address1) {
        this.contact_address1 = contact_address1;
    }

    public void setContactAddress2(String contact_address2) {
        this.contact_address2 = contact_address2;
    }

    public void setContactAddress3(String contact_address3) {
        this.contact_address3 = contact_address3;
    }

    public void setContactAddress4(String contact_address4) {
        this.contact_address4 = contact_address4;
    }

    public void setContactAddress5(String contact_address5) {
        this.contact_address5 = contact_address5;
    }

    public void setContactCompany(String contact_company) {
        this.contact_company = contact_company;
    }

    public void setContactEmail(String contact_email) {
        this.contact_email = contact_email;
    }

    public void setContactPhone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public void setContactRealname(String contact_realname) {
        this.contact_realname = contact_realname;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores the expiry as given; it is not checked against timestamp or payment_limit_day.
     */
    public void setPaymentExpiredTimestamp(int payment_expired_timestamp) {
        this.payment_expired_timestamp = payment_expired_timestamp;
    }

    public void setPaymentLimitDay(int payment_limit_day) {
        this.payment_limit_day = payment_limit_day;
    }

    /**
     * Sets the paid amount only; payment_pending and payment_status are left for the caller to
     * adjust.
     */
    public void setPaymentPay(double payment_pay) {
        this.payment_pay = payment_pay;
    }

    public void setPaymentPending(double payment_pending) {
        this.payment_pending = payment_pending;
    }

    /**
     * Accepts any text; "UNPAID" is only the starting value, and no other status is enforced here.
     */
    public void setPaymentStatus(String payment_status) {
        this.payment_status = payment_status;
    }

    /**
     * Replaces the token generated by the no-argument constructor; toJSON writes whatever is
     * stored.
     */
    public void setToken(String token) {
        this.token = token;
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
