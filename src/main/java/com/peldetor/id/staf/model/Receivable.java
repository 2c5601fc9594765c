/*
 * Holds one receivable record: a value, worker and contact details, and payment fields, converted
 * to and from a flat JSON object with "receivable_"-prefixed keys. A new record gets its uxid,
 * token and creation timestamp from TimeFunc. A record parsed from JSON takes each present key and
 * keeps defaults for the rest. toJSON writes every key the parser reads, plus receivable_date and
 * receivable_date_time; it formats these from timestamp on each call and the parser ignores them.
 * No method here updates one payment field when another changes, so pay, pending and status are
 * set independently.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Receivable
{
    private String id = "";
    private String uxid = "";
    private String token = "";
    private String worker_type = "", worker_uxid = "", worker_realname = "";
    private String contact_realname = "", contact_phone = "", contact_company = "", contact_email = "";
    /**
     * Five free-form address lines, each stored and serialised under its own numbered key.
     */
    private String contact_address1 = "", contact_address2 = "", contact_address3 = "", contact_address4 = "", contact_address5 = "";
    private String detail = "";
    private double value = 0;
    /**
     * date and date_time are filled only by setTimestamp; both constructors leave them empty and
     * toJSON does not read them.
     */
    private String date = "", date_time = "";
    private int timestamp = 0;
    /**
     * The day limit and the expiry timestamp are stored independently; no code here derives the
     * expiry from timestamp and payment_limit_day.
     */
    private int payment_limit_day = 0;
    private int payment_expired_timestamp = 0;
    private double payment_pay = 0;
    private double payment_pending = 0;
    /**
     * Starts as "UNPAID" and changes only through setPaymentStatus or a receivable_payment_status
     * key; any string is accepted.
     */
    private String payment_status = "UNPAID";

    public Receivable()
    {
        // timestamp is assigned directly rather than through setTimestamp, so date and date_time
        // stay empty for a new record.
        uxid = TimeFunc.generateUxid("RCV");
        token = TimeFunc.generateToken();
        timestamp = TimeFunc.getTimestamp();
    }

    public Receivable(String json)
    {
        try
        {
            // An unparsable json string is caught by the outer catch, so every field keeps its
            // default: uxid and token stay empty and timestamp stays 0, because this constructor
            // does not generate them.
            JSONObject o = new JSONObject(json);

            // Each key has its own try, so a missing or wrongly typed key skips only that field;
            // for example {"receivable_value":150000} sets value to 150000.0 and leaves the rest
            // at their defaults.
            try { id = o.getString("receivable_id"); } catch (JSONException e) {};
            try { uxid = o.getString("receivable_uxid"); } catch (JSONException e) {};
            try { token = o.getString("receivable_token"); } catch (JSONException e) {};
            try { worker_type = o.getString("receivable_worker_type"); } catch (JSONException e) {};
            try { worker_uxid = o.getString("receivable_worker_uxid"); } catch (JSONException e) {};
            try { worker_realname = o.getString("receivable_worker_realname"); } catch (JSONException e) {};
            try { contact_realname = o.getString("receivable_contact_realname"); } catch (JSONException e) {};
            try { contact_phone = o.getString("receivable_contact_phone"); } catch (JSONException e) {};
            try { contact_company = o.getString("receivable_contact_company"); } catch (JSONException e) {};
            try { contact_email = o.getString("receivable_contact_email"); } catch (JSONException e) {};
            try { contact_address1 = o.getString("receivable_contact_address1"); } catch (JSONException e) {};
            try { contact_address2 = o.getString("receivable_contact_address2"); } catch (JSONException e) {};
            try { contact_address3 = o.getString("receivable_contact_address3"); } catch (JSONException e) {};
            try { contact_address4 = o.getString("receivable_contact_address4"); } catch (JSONException e) {};
            try { contact_address5 = o.getString("receivable_contact_address5"); } catch (JSONException e) {};
            try { detail = o.getString("receivable_detail"); } catch (JSONException e) {};
            try { value = o.getDouble("receivable_value"); } catch (JSONException e) {};
            // receivable_date and receivable_date_time are never read, so parsing relies on
            // timestamp alone, and the date fields are not filled here.
            try { timestamp = o.getInt("receivable_timestamp"); } catch (JSONException e) {};
            try { payment_limit_day = o.getInt("receivable_payment_limit_day"); } catch (JSONException e) {};
            try { payment_expired_timestamp = o.getInt("receivable_payment_expired_timestamp"); } catch (JSONException e) {};
            try { payment_pay = o.getDouble("receivable_payment_pay"); } catch (JSONException e) {};
            try { payment_pending = o.getDouble("receivable_payment_pending"); } catch (JSONException e) {};
            // Read last and without an inner try, so a missing key just ends parsing and
            // payment_status stays "UNPAID".
            payment_status = o.getString("receivable_payment_status");


        }
        catch (JSONException e) {}
    }

    /**
     * Keeps timestamp, date and date_time in step; it is the only place the two date fields get a
     * value.
     */
    public void setTimestamp(int timestamp)
    {
        this.timestamp = timestamp;
        this.date = TimeFunc.getDate(timestamp);
        this.date_time = TimeFunc.getDateTime(timestamp);
    }

    public JSONObject toJSON()
    {
        JSONObject o = new JSONObject();

        // If any put throws, the catch returns the object holding only the keys put before it.
        try
        {
            o.put("receivable_id", id);
            o.put("receivable_uxid", uxid);
            o.put("receivable_token", token);
            o.put("receivable_worker_type", worker_type);
            o.put("receivable_worker_uxid", worker_uxid);
            o.put("receivable_worker_realname", worker_realname);
            o.put("receivable_contact_realname", contact_realname);
            o.put("receivable_contact_phone", contact_phone);
            o.put("receivable_contact_company", contact_company);
            o.put("receivable_contact_email", contact_email);
            o.put("receivable_contact_address1", contact_address1);
            o.put("receivable_contact_address2", contact_address2);
            o.put("receivable_contact_address3", contact_address3);
            o.put("receivable_contact_address4", contact_address4);
            o.put("receivable_contact_address5", contact_address5);
            o.put("receivable_detail", detail);
            o.put("receivable_value", value);
            // The dates are recomputed from timestamp on each call instead of taken from the
            // stored date fields, so the output follows timestamp even when setTimestamp was never
            // called; a record with timestamp 0 is formatted from 0.
            o.put("receivable_date", TimeFunc.getDate(timestamp));
            o.put("receivable_date_time", TimeFunc.getDateTime(timestamp));
            o.put("receivable_timestamp", timestamp);
            o.put("receivable_payment_limit_day", payment_limit_day);
            o.put("receivable_payment_expired_timestamp", payment_expired_timestamp);
            o.put("receivable_payment_pay", payment_pay);
            o.put("receivable_payment_pending", payment_pending);
            o.put("receivable_payment_status", payment_status);
        }
        catch (JSONException e) {}

        return o;
    }
    public String getString()
    {
        // Runs toJSON again on each call, so the date strings always reflect the current
        // timestamp.
        return toJSON().toString();
    }

    public String getContactAddress1()
    {
        return contact_address1;
    }
    public String getContactAddress2()
    {
        return contact_address2;
    }
    public String getContactAddress3()
    {
        return contact_address3;
    }
    public String getContactAddress4()
    {
        return contact_address4;
    }
    public String getContactAddress5()
    {
        return contact_address5;
    }
    public String getContactCompany()
    {
        return contact_company;
    }
    public String getContactEmail()
    {
        return contact_email;
    }
    public String getContactPhone()
    {
        return contact_phone;
    }
    public String getContactRealname()
    {
        return contact_realname;
    }
    public String getDetail()
    {
        return detail;
    }
    public String getId()
    {
        return id;
    }
    public int getPaymentExpiredTimestamp()
    {
        return payment_expired_timestamp;
    }
    public int getPaymentLimitDay()
    {
        return payment_limit_day;
    }
    public double getPaymentPay()
    {
        return payment_pay;
    }
    public double getPaymentPending()
    {
        return payment_pending;
    }
    public String getPaymentStatus()
    {
        return payment_status;
    }
    public int getTimestamp()
    {
        return timestamp;
    }
    public String getToken()
    {
        return token;
    }
    public String getUxid()
    {
        return uxid;
    }
    public double getValue()
    {
        return value;
    }
    public String getWorkerRealname()
    {
        return worker_realname;
    }
    public String getWorkerType()
    {
        return worker_type;
    }
    public String getWorkerUxid()
    {
        return worker_uxid;
    }
    public void setContactAddress1(String contact_address1)
    {
        this.contact_address1 = contact_address1;
    }
    public void setContactAddress2(String contact_address2)
    {
        this.contact_address2 = contact_address2;
    }
    public void setContactAddress3(String contact_address3)
    {
        this.contact_address3 = contact_address3;
    }
    public void setContactAddress4(String contact_address4)
    {
        this.contact_address4 = contact_address4;
    }
    public void setContactAddress5(String contact_address5)
    {
        this.contact_address5 = contact_address5;
    }
    public void setContactCompany(String contact_company)
    {
        this.contact_company = contact_company;
    }
    public void setContactEmail(String contact_email)
    {
        this.contact_email = contact_email;
    }
    public void setContactPhone(String contact_phone)
    {
        this.contact_phone = contact_phone;
    }
    public void setContactRealname(String contact_realname)
    {
        this.contact_realname = contact_realname;
    }
    public void setDetail(String detail)
    {
        this.detail = detail;
    }
    public void setId(String id)
    {
        this.id = id;
    }
    public void setPaymentExpiredTimestamp(int payment_expired_timestamp)
    {
        this.payment_expired_timestamp = payment_expired_timestamp;
    }
    public void setPaymentLimitDay(int payment_limit_day)
    {
        this.payment_limit_day = payment_limit_day;
    }
    public void setPaymentPay(double payment_pay)
    {
        this.payment_pay = payment_pay;
    }
    public void setPaymentPending(double payment_pending)
    {
        this.payment_pending = payment_pending;
    }
    public void setPaymentStatus(String payment_status)
    {
        this.payment_status = payment_status;
    }
    public void setToken(String token)
    {
        this.token = token;
    }
    public void setUxid(String uxid)
    {
        this.uxid = uxid;
    }
    public void setValue(double value)
    {
        this.value = value;
    }
    public void setWorkerRealname(String worker_realname)
    {
        this.worker_realname = worker_realname;
    }
    public void setWorkerType(String worker_type)
    {
        this.worker_type = worker_type;
    }
    public void setWorkerUxid(String worker_uxid)
    {
        this.worker_uxid = worker_uxid;
    }
}
