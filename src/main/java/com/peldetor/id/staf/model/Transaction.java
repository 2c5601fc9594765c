/*
 * Holds one transaction record as a flat set of fields and converts it to and from a JSON object.
 * Each JSON key is the field name prefixed with transaction_. The no-argument constructor starts a
 * fresh record with identifiers and time parts from TimeFunc. The String constructor rebuilds a
 * record from text produced by toJSON or getString, and keeps the field default for any key it
 * cannot read. Time parts stay in step with timestamp only through setTimestamp. A few derived
 * getters choose between the shipping map coordinates and the record's own coordinates, or turn
 * the dropship string into a boolean.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field starts with a non-null initializer, which lets toJSON emit every key for a record
 * built by either constructor. A setter given null stores it as is, and put then drops that key
 * from the JSON output.
 */
public class Transaction {

    /**
     * Empty until set or read from transaction_id. Neither constructor generates it, unlike uxid,
     * code and number.
     */
    private String id="";

    /**
     * Free-form text; no method in the class checks it against any list of allowed values.
     */
    private String type="";

    /**
     * Refers to another record by its uxid and code. These values are only stored and serialized;
     * nothing here looks the other record up.
     */
    private String parent_uxid="";
    private String parent_code="";

    /**
     * Filled by TimeFunc in the no-argument constructor, with prefixes TRS, T and an empty prefix.
     * The JSON constructor leaves them empty when the keys are missing, so a record parsed from
     * incomplete JSON has no generated identifiers.
     */
    private String uxid="";
    private String code="";
    private String number="";

    private String draft_name="";

    /**
     * Worker details are copied onto the record as text rather than referenced, so later changes
     * elsewhere do not reach this record.
     */
    private String worker_type="";
    private String worker_uxid="";
    private String worker_realname="";

    /**
     * The customer, supplier and shipping blocks each keep five address lines as separate strings
     * under separate keys. Adding a sixth line means adding a field, a read in the JSON
     * constructor, a put in toJSON, and accessors, or it will not survive a round trip.
     */
    private String customer_uxid="";
    private String customer_code="";
    private String customer_realname="";
    private String customer_phone="";
    private String customer_company="";
    private String customer_email="";
    private String customer_address1="";
    private String customer_address2="";
    private String customer_address3="";
    private String customer_address4="";
    private String customer_address5="";

    /**
     * Same shape as the customer block; both blocks can hold values at once, and no method clears
     * one when the other is set.
     */
    private String supplier_uxid="";
    private String supplier_code="";
    private String supplier_realname="";
    private String supplier_phone="";
    private String supplier_company="";
    private String supplier_email="";
    private String supplier_address1="";
    private String supplier_address2="";
    private String supplier_address3="";
    private String supplier_address4="";
    private String supplier_address5="";

    /**
     * Shipping contact and address are kept apart from the customer block, so a shipment can go to
     * someone other than the customer.
     */
    private String shipping_code ="";
    private String shipping_realname="";
    private String shipping_phone="";
    private String shipping_company="";
    private String shipping_email="";
    private String shipping_address1="";
    private String shipping_address2="";
    private String shipping_address3="";
    private String shipping_address4="";
    private String shipping_address5="";
    /**
     * Both default to "0", so until one of them is set they compare equal. While equal,
     * getShippingMapLatitude and getShippingMapLongitude fall back to latitude and longitude.
     */
    private String shipping_map_latitude="0";
    private String shipping_map_longitude="0";
    private String shipping_map_address="";
    private String shipping_location_id="";
    private String shipping_note="";
    private String shipping_detail="";
    /**
     * Read with getDouble and written as a number. Like the other amounts it is not folded into
     * total by any method here.
     */
    private double shipping_cost=0;
    /**
     * Stored as a string flag. getShippingDropshipStatus treats only "1" as true, and
     * setShippingDropshipStatus writes only "1" or "0".
     */
    private String shipping_dropship="0";

    /**
     * Amounts are plain doubles that the class never recomputes from one another. Changing value,
     * tax_percent or a discount leaves tax_value, total and profit as they were.
     */
    private double weight=0;
    private double value=0;
    private double tax_percent=0;
    private double tax_value=0;

    /**
     * Defaults to PERCENTAGE. discount_value and discount_price sit side by side, and no method
     * here converts one into the other.
     */
    private String discount_type="PERCENTAGE";
    private double discount_value=0;
    private double discount_price=0;

    private double total=0;
    private double profit=0;

    /**
     * Paid and change amounts are independent fields. Nothing checks cash_pay minus total against
     * cash_change.
     */
    private double cash_pay=0;
    private double cash_change=0;

    /**
     * Text parts of the record time. The no-argument constructor fills hour, day, month and year
     * but leaves date and date_time empty. setTimestamp fills all six.
     */
    private String date="";
    private String date_time="";
    private String hour="";
    private String day="";
    private String month="";
    private String year="";
    /**
     * Kept as an int and read with getInt, so it must fit in 32 bits. Its unit is whatever
     * TimeFunc.getTimestamp returns, and every TimeFunc conversion in this class takes the same
     * value.
     */
    private int timestamp=0;
    /**
     * The record's own coordinates as strings, both "0" by default. getLocationAvailable treats
     * two equal strings as having no location.
     */
    private String latitude="0";
    private String longitude="0";

    /**
     * New and parsed records start as CASH, UNPAID and the KAS cashbox unless a value is set or
     * read. These strings are compared nowhere in this class.
     */
    private String payment_type="CASH";
    /**
     * Limit days and expiry timestamp are separate ints. Neither is derived from the other or from
     * timestamp here.
     */
    private int payment_limit_day=0;
    private int payment_expired_timestamp=0;
    private double payment_pending=0;
    private double payment_return=0;
    private String payment_status="UNPAID";
    private String payment_cashbox_name="KAS";

    /**
     * Long-form text fields carried through JSON unchanged.
     */
    private String terms ="";
    private String note = "";
    private String letter1="";
    private String letter2="";

    private String order_uxid="";

    /**
     * status starts as TEMP both for a new record and for a parsed one lacking the key. date_fixed
     * and bold default to "0", and like status they are free strings with no checks.
     */
    private String step="";
    private String date_fixed="0";
    private String status="TEMP";
    private String label="";
    private String bold="0";

    /**
     * Starts a new record. Identifiers come from TimeFunc, and the clock is read once into
     * timestamp before the time parts are derived from it. date and date_time stay empty here, yet
     * toJSON still writes both because it computes them from timestamp.
     */
    public Transaction(){

        this.uxid = TimeFunc.generateUxid("TRS");

        this.code = TimeFunc.generateCode("T");

        this.number = TimeFunc.generateNumber("");

        // Stored first so that hour, day, month and year below all derive from this one value.
        // Reading the clock again for each part could mix parts from either side of an hour or day
        // boundary.
        this.timestamp = TimeFunc.getTimestamp();

        this.hour = TimeFunc.getHour(timestamp);
        this.day = TimeFunc.getDay(timestamp);
        this.month = TimeFunc.getMonth(timestamp);
        this.year = TimeFunc.getYear(timestamp);

    }
    /**
     * Rebuilds a record from JSON text, taking each field from the key transaction_ plus its name.
     * It does not call TimeFunc, so a missing key leaves the field's initializer, which for uxid,
     * code, number and the time parts is empty rather than generated. Text that is not a JSON
     * object is caught by the outer handler, giving a record of pure defaults.
     */
    public Transaction(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);


            // Each key gets its own try, so a missing or unreadable key skips only that field.
            // With one shared try, the first failure would leave every later field at its default.
            try {
                this.id = jsonObject.getString("transaction_id");
            } catch (JSONException ignored){}
            try {
                this.type = jsonObject.getString("transaction_type");
            } catch (JSONException ignored){}
            try {
                this.parent_uxid = jsonObject.getString("transaction_parent_uxid");
            } catch (JSONException ignored){}
            try {
                this.parent_code = jsonObject.getString("transaction_parent_code");
            } catch (JSONException ignored){}
            try {
                this.uxid = jsonObject.getString("transaction_uxid");
            } catch (JSONException ignored){}
            try {
                this.code = jsonObject.getString("transaction_code");
            } catch (JSONException ignored){}
            try {
                this.number = jsonObject.getString("transaction_number");
            } catch (JSONException ignored){}
            try {
                this.draft_name = jsonObject.getString("transaction_draft_name");
            } catch (JSONException ignored){}
            try {
                this.worker_type = jsonObject.getString("transaction_worker_type");
            } catch (JSONException ignored){}
            try {
                this.worker_uxid = jsonObject.getString("transaction_worker_uxid");
            } catch (JSONException ignored){}
            try {
                this.worker_realname = jsonObject.getString("transaction_worker_realname");
            } catch (JSONException ignored){}
            try {
                this.customer_uxid = jsonObject.getString("transaction_customer_uxid");
            } catch (JSONException ignored){}
            try {
                this.customer_code = jsonObject.getString("transaction_customer_code");
            } catch (JSONException ignored){}
            try {
                this.customer_realname = jsonObject.getString("transaction_customer_realname");
            } catch (JSONException ignored){}
            try {
                this.customer_phone = jsonObject.getString("transaction_customer_phone");
            } catch (JSONException ignored){}
            try {
                this.customer_company = jsonObject.getString("transaction_customer_company");
            } catch (JSONException ignored){}
            try {
                this.customer_email = jsonObject.getString("transaction_customer_email");
            } catch (JSONException ignored){}
            try {
                this.customer_address1 = jsonObject.getString("transaction_customer_address1");
            } catch (JSONException ignored){}
            try {
                this.customer_address2 = jsonObject.getString("transaction_customer_address2");
            } catch (JSONException ignored){}
            try {
                this.customer_address3 = jsonObject.getString("transaction_customer_address3");
            } catch (JSONException ignored){}
            try {
                this.customer_address4 = jsonObject.getString("transaction_customer_address4");
            } catch (JSONException ignored){}
            try {
                this.customer_address5 = jsonObject.getString("transaction_customer_address5");
            } catch (JSONException ignored){}
            try {
                this.supplier_uxid = jsonObject.getString("transaction_supplier_uxid");
            } catch (JSONException ignored){}
            try {
                this.supplier_code = jsonObject.getString("transaction_supplier_code");
            } catch (JSONException ignored){}
            try {
                this.supplier_realname = jsonObject.getString("transaction_supplier_realname");
            } catch (JSONException ignored){}
            try {
                this.supplier_phone = jsonObject.getString("transaction_supplier_phone");
            } catch (JSONException ignored){}
            try {
                this.supplier_company = jsonObject.getString("transaction_supplier_company");
            } catch (JSONException ignored){}
            try {
                this.supplier_email = jsonObject.getString("transaction_supplier_email");
            } catch (JSONException ignored){}
            try {
                this.supplier_address1 = jsonObject.getString("transaction_supplier_address1");
            } catch (JSONException ignored){}
            try {
                this.supplier_address2 = jsonObject.getString("transaction_supplier_address2");
            } catch (JSONException ignored){}
            try {
                this.supplier_address3 = jsonObject.getString("transaction_supplier_address3");
            } catch (JSONException ignored){}
            try {
                this.supplier_address4 = jsonObject.getString("transaction_supplier_address4");
            } catch (JSONException ignored){}
            try {
                this.supplier_address5 = jsonObject.getString("transaction_supplier_address5");
            } catch (JSONException ignored){}
            // Shipping keys follow the same per-key pattern; map coordinates are read as strings,
            // so "0" and "0.0" stay distinct values.
            try {
                this.shipping_code = jsonObject.getString("transaction_shipping_code");
            } catch (JSONException ignored){}
            try {
                this.shipping_realname = jsonObject.getString("transaction_shipping_realname");
            } catch (JSONException ignored){}
            try {
                this.shipping_phone = jsonObject.getString("transaction_shipping_phone");
            } catch (JSONException ignored){}
            try {
                this.shipping_company = jsonObject.getString("transaction_shipping_company");
            } catch (JSONException ignored){}
            try {
                this.shipping_email = jsonObject.getString("transaction_shipping_email");
            } catch (JSONException ignored){}
            try {
                this.shipping_address1 = jsonObject.getString("transaction_shipping_address1");
            } catch (JSONException ignored){}
            try {
                this.shipping_address2 = jsonObject.getString("transaction_shipping_address2");
            } catch (JSONException ignored){}
            try {
                this.shipping_address3 = jsonObject.getString("transaction_shipping_address3");
            } catch (JSONException ignored){}
            try {
                this.shipping_address4 = jsonObject.getString("transaction_shipping_address4");
            } catch (JSONException ignored){}
            try {
                this.shipping_address5 = jsonObject.getString("transaction_shipping_address5");
            } catch (JSONException ignored){}
            try {
                this.shipping_map_latitude = jsonObject.getString("transaction_shipping_map_latitude");
            } catch (JSONException ignored){}
            try {
                this.shipping_map_longitude = jsonObject.getString("transaction_shipping_map_longitude");
            } catch (JSONException ignored){}
            try {
                this.shipping_map_address = jsonObject.getString("transaction_shipping_map_address");
            } catch (JSONException ignored){}
            try {
                this.shipping_location_id = jsonObject.getString("transaction_shipping_location_id");
            } catch (JSONException ignored){}
            try {
                this.shipping_note = jsonObject.getString("transaction_shipping_note");
            } catch (JSONException ignored){}
            try {
                this.shipping_detail = jsonObject.getString("transaction_shipping_detail");
            } catch (JSONException ignored){}
            try {
                // Numeric fields use getDouble or getInt. A value that cannot be read as a number
                // is skipped like a missing key, leaving 0 in place.
                this.shipping_cost = jsonObject.getDouble("transaction_shipping_cost");
            } catch (JSONException ignored){}
            try {
                this.shipping_dropship = jsonObject.getString("transaction_shipping_dropship");
            } catch (JSONException ignored){}
            try {
                this.weight = jsonObject.getDouble("transaction_weight");
            } catch (JSONException ignored){}
            try {
                this.value = jsonObject.getDouble("transaction_value");
            } catch (JSONException ignored){}
            try {
                this.tax_percent = jsonObject.getDouble("transaction_tax_percent");
            } catch (JSONException ignored){}
            try {
                this.tax_value = jsonObject.getDouble("transaction_tax_value");
            } catch (JSONException ignored){}
            try {
                this.discount_type = jsonObject.getString("transaction_discount_type");
            } catch (JSONException ignored){}
            try {
                this.discount_value = jsonObject.getDouble("transaction_discount_value");
            } catch (JSONException ignored){}
            try {
                this.discount_price = jsonObject.getDouble("transaction_discount_price");
            } catch (JSONException ignored){}
            try {
                this.total = jsonObject.getDouble("transaction_total");
            } catch (JSONException ignored){}
            try {
                this.profit = jsonObject.getDouble("transaction_profit");
            } catch (JSONException ignored){}
            try {
                this.cash_pay = jsonObject.getDouble("transaction_cash_pay");
            } catch (JSONException ignored){}
            try {
                this.cash_change = jsonObject.getDouble("transaction_cash_change");
            } catch (JSONException ignored){}
            try {
                this.date = jsonObject.getString("transaction_date");
            } catch (JSONException ignored){}
            try {
                this.date_time = jsonObject.getString("transaction_date_time");
            } catch (JSONException ignored){}
            // Time parts are copied as stored, not recomputed from transaction_timestamp. A JSON
            // object whose parts disagree with its timestamp therefore yields a record that
            // disagrees too.
            try {
                this.hour = jsonObject.getString("transaction_hour");
            } catch (JSONException ignored){}
            try {
                this.day = jsonObject.getString("transaction_day");
            } catch (JSONException ignored){}
            try {
                this.month = jsonObject.getString("transaction_month");
            } catch (JSONException ignored){}
            try {
                this.year = jsonObject.getString("transaction_year");
            } catch (JSONException ignored){}
            try {
                // Read after the time parts and does not overwrite them. Only setTimestamp ties
                // the parts back to this value.
                this.timestamp = jsonObject.getInt("transaction_timestamp");
            } catch (JSONException ignored){}
            try {
                this.latitude = jsonObject.getString("transaction_latitude");
            } catch (JSONException ignored){}
            try {
                this.longitude = jsonObject.getString("transaction_longitude");
            } catch (JSONException ignored){}
            try {
                this.payment_type = jsonObject.getString("transaction_payment_type");
            } catch (JSONException ignored){}
            try {
                this.payment_limit_day = jsonObject.getInt("transaction_payment_limit_day");
            } catch (JSONException ignored){}
            try {
                this.payment_expired_timestamp = jsonObject.getInt("transaction_payment_expired_timestamp");
            } catch (JSONException ignored){}
            try {
                this.payment_pending = jsonObject.getDouble("transaction_payment_pending");
            } catch (JSONException ignored){}
            try {
                this.payment_return = jsonObject.getDouble("transaction_payment_return");
            } catch (JSONException ignored){}
            try {
                this.payment_status = jsonObject.getString("transaction_payment_status");
            } catch (JSONException ignored){}
            try {
                this.payment_cashbox_name = jsonObject.getString("transaction_payment_cashbox_name");
            } catch (JSONException ignored){}
            try {
                this.terms = jsonObject.getString("transaction_terms");
            } catch (JSONException ignored){}
            try {
                this.note = jsonObject.getString("transaction_note");
            } catch (JSONException ignored){}
            try {
                this.letter1 = jsonObject.getString("transaction_letter1");
            } catch (JSONException ignored){}
            try {
                this.letter2 = jsonObject.getString("transaction_letter2");
            } catch (JSONException ignored){}
            try {
                this.order_uxid = jsonObject.getString("transaction_order_uxid");
            } catch (JSONException ignored){}
            try {
                this.step = jsonObject.getString("transaction_step");
            } catch (JSONException ignored){}
            try {
                this.date_fixed = jsonObject.getString("transaction_date_fixed");
            } catch (JSONException ignored){}
            try {
                this.status = jsonObject.getString("transaction_status");
            } catch (JSONException ignored){}
            try {
                this.label = jsonObject.getString("transaction_label");
            } catch (JSONException ignored){}
            // This read has no inner try, so a missing transaction_bold goes to the outer catch.
            // Because it is the last statement, nothing else is skipped and bold keeps "0". A
            // field read added after this line would be skipped whenever this key is missing.
            this.bold = jsonObject.getString("transaction_bold");

        } catch (JSONException ignored) {}
    }
    /**
     * Returns the shipping map latitude unless it equals the shipping map longitude, in which case
     * it returns the record's own latitude. With the defaults "0" and "0" the pair is equal, so an
     * unset map point reports latitude. With "-6.2" and "106.8" it reports "-6.2". The test is
     * exact string equality.
     */
    public String getShippingMapLatitude(){
        String result = latitude;

        if (!shipping_map_latitude.equals(shipping_map_longitude)){
            result = shipping_map_latitude;
        }
        return result;
    }
    /**
     * Uses the same equality test as getShippingMapLatitude, so the two methods switch together.
     * Both return the shipping pair, or both return the record's own pair, and a mixed result
     * cannot come from them.
     */
    public String getShippingMapLongitude(){
        String result = longitude;

        if (!shipping_map_longitude.equals(shipping_map_latitude)){
            result = shipping_map_longitude;
        }
        return result;
    }
    /**
     * Only the exact string "1" counts as dropship. "true", "yes" or " 1" all give false.
     */
    public boolean getShippingDropshipStatus(){
        return shipping_dropship.equals("1");
    }
    /**
     * The only setter that keeps the time parts in step. It stores the value and rederives date,
     * date_time, hour, day, month and year through TimeFunc. Call it after any separate setHour,
     * setDay, setMonth or setYear, since it overwrites them.
     */
    public void setTimestamp(int timestamp){
        this.timestamp = timestamp;
        this.date = TimeFunc.getDate(timestamp);
        this.date_time = TimeFunc.getDateTime(timestamp);
        this.hour = TimeFunc.getHour(timestamp);
        this.day = TimeFunc.getDay(timestamp);
        this.month = TimeFunc.getMonth(timestamp);
        this.year = TimeFunc.getYear(timestamp);
    }
    /**
     * Equal longitude and latitude strings mean no location, which covers the "0" and "0"
     * defaults. The shipping map coordinates are not consulted.
     */
    public boolean getLocationAvailable(){
        return !longitude.equals(latitude);
    }

    /**
     * Writes every field under the key the String constructor reads, so new
     * Transaction(t.getString()) restores the same values. The exception is date and date_time,
     * which are rebuilt from timestamp rather than copied from their fields.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        // org.json put throws JSONException for a NaN or infinite double. The catch then returns
        // the object holding only the keys put before that point, so the put order decides which
        // keys survive.
        try {
            // A String field holding null does not appear as a key, because put with a null value
            // removes the mapping. On parsing, that field then gets its default.
            jsonObject.put("transaction_id", id);

            jsonObject.put("transaction_type", type);

            jsonObject.put("transaction_parent_uxid", parent_uxid);
            jsonObject.put("transaction_parent_code", parent_code);

            jsonObject.put("transaction_uxid", uxid);
            jsonObject.put("transaction_code", code);
            jsonObject.put("transaction_number", number);

            jsonObject.put("transaction_draft_name", draft_name);

            jsonObject.put("transaction_worker_type", worker_type);
            jsonObject.put("transaction_worker_uxid", worker_uxid);
            jsonObject.put("transaction_worker_realname", worker_realname);

            jsonObject.put("transaction_customer_uxid", customer_uxid);
            jsonObject.put("transaction_customer_code", customer_code);
            jsonObject.put("transaction_customer_realname", customer_realname);
            jsonObject.put("transaction_customer_phone", customer_phone);
            jsonObject.put("transaction_customer_company", customer_company);
            jsonObject.put("transaction_customer_email", customer_email);
            jsonObject.put("transaction_customer_address1", customer_address1);
            jsonObject.put("transaction_customer_address2", customer_address2);
            jsonObject.put("transaction_customer_address3", customer_address3);
            jsonObject.put("transaction_customer_address4", customer_address4);
            jsonObject.put("transaction_customer_address5", customer_address5);

            jsonObject.put("transaction_supplier_uxid", supplier_uxid);
            jsonObject.put("transaction_supplier_code", supplier_code);
            jsonObject.put("transaction_supplier_realname", supplier_realname);
            jsonObject.put("transaction_supplier_phone", supplier_phone);
            jsonObject.put("transaction_supplier_company", supplier_company);
            jsonObject.put("transaction_supplier_email", supplier_email);
            jsonObject.put("transaction_supplier_address1", supplier_address1);
            jsonObject.put("transaction_supplier_address2", supplier_address2);
            jsonObject.put("transaction_supplier_address3", supplier_address3);
            jsonObject.put("transaction_supplier_address4", supplier_address4);
            jsonObject.put("transaction_supplier_address5", supplier_address5);

            jsonObject.put("transaction_shipping_code", shipping_code);
            jsonObject.put("transaction_shipping_realname", shipping_realname);
            jsonObject.put("transaction_shipping_phone", shipping_phone);
            jsonObject.put("transaction_shipping_company", shipping_company);
            jsonObject.put("transaction_shipping_email", shipping_email);
            jsonObject.put("transaction_shipping_address1", shipping_address1);
            jsonObject.put("transaction_shipping_address2", shipping_address2);
            jsonObject.put("transaction_shipping_address3", shipping_address3);
            jsonObject.put("transaction_shipping_address4", shipping_address4);
            jsonObject.put("transaction_shipping_address5", shipping_address5);
            jsonObject.put("transaction_shipping_map_latitude", shipping_map_latitude);
            jsonObject.put("transaction_shipping_map_longitude", shipping_map_longitude);
            jsonObject.put("transaction_shipping_map_address", shipping_map_address);
            jsonObject.put("transaction_shipping_location_id", shipping_location_id);
            jsonObject.put("transaction_shipping_note", shipping_note);
            jsonObject.put("transaction_shipping_detail", shipping_detail);
            jsonObject.put("transaction_shipping_cost", shipping_cost);
            jsonObject.put("transaction_shipping_dropship", shipping_dropship);

            jsonObject.put("transaction_weight", weight);
            jsonObject.put("transaction_value", value);
            jsonObject.put("transaction_tax_percent", tax_percent);
            jsonObject.put("transaction_tax_value", tax_value);
            jsonObject.put("transaction_discount_type", discount_type);
            jsonObject.put("transaction_discount_value", discount_value);
            jsonObject.put("transaction_discount_price", discount_price);

            jsonObject.put("transaction_total", total);
            jsonObject.put("transaction_profit", profit);

            jsonObject.put("transaction_cash_pay", cash_pay);//total bayar
            jsonObject.put("transaction_cash_change", cash_change);//kembalian

            // Computed from timestamp on every call instead of read from the date and date_time
            // fields. Both keys are present even for a record from the no-argument constructor,
            // where those fields are empty. Hour, day, month and year below are written as stored.
            jsonObject.put("transaction_date", TimeFunc.getDate(timestamp));
            jsonObject.put("transaction_date_time", TimeFunc.getDateTime(timestamp));
            jsonObject.put("transaction_hour", hour);
            jsonObject.put("transaction_day", day);
            jsonObject.put("transaction_month", month);
            jsonObject.put("transaction_year", year);
            // Written as an int, matching the getInt read in the JSON constructor.
            jsonObject.put("transaction_timestamp", timestamp);
            jsonObject.put("transaction_latitude", latitude);
            jsonObject.put("transaction_longitude", longitude);

            jsonObject.put("transaction_payment_type", payment_type);
            jsonObject.put("transaction_payment_limit_day", payment_limit_day);
            jsonObject.put("transaction_payment_expired_timestamp", payment_expired_timestamp);
            jsonObject.put("transaction_payment_pending", payment_pending);
            jsonObject.put("transaction_payment_return", payment_return);
            jsonObject.put("transaction_payment_status", payment_status);
            jsonObject.put("transaction_payment_cashbox_name", payment_cashbox_name);

            jsonObject.put("transaction_terms", terms);
            jsonObject.put("transaction_note", note);
            jsonObject.put("transaction_letter1", letter1);
            jsonObject.put("transaction_letter2", letter2);

            jsonObject.put("transaction_order_uxid", order_uxid);

            jsonObject.put("transaction_step", step);
            jsonObject.put("transaction_date_fixed", date_fixed);
            jsonObject.put("transaction_status", status);
            jsonObject.put("transaction_label", label);
            jsonObject.put("transaction_bold", bold);


        } catch (JSONException ignored){}
        return jsonObject;
    }

    /**
     * Serializes through toJSON on each call with nothing cached, so the text reflects the fields
     * at that moment.
     */
    public String getString(){
        return this.toJSON().toString();
    }

    public String getBold() {
        return bold;
    }

    public double getCashChange() {
        return cash_change;
    }

    public double getCashPay() {
        return cash_pay;
    }

    /**
     * Generated by TimeFunc for new records; empty for a parsed record without transaction_code.
     */
    public String getCode() {
        return code;
    }

    public String getCustomerAddress1() {
        return customer_address1;
    }

    public String getCustomerAddress2() {
        return customer_address2;
    }

    public String getCustomerAddress3() {
        return customer_address3;
    }

    public String getCustomerAddress4() {
        return customer_address4;
    }

    public String getCustomerAddress5() {
        return customer_address5;
    }

    public String getCustomerCode() {
        return customer_code;
    }

    public String getCustomerCompany() {
        return customer_company;
    }

    public String getCustomerEmail() {
        return customer_email;
    }

    public String getCustomerPhone() {
        return customer_phone;
    }

    public String getCustomerRealname() {
        return customer_realname;
    }

    public String getCustomerUxid() {
        return customer_uxid;
    }

    /**
     * Raw string, "0" unless set or read; no boolean view exists for it as there is for dropship.
     */
    public String getDateFixed() {
        return date_fixed;
    }

    /**
     * Returns the stored day, which setDay can make disagree with timestamp.
     */
    public String getDay() {
        return day;
    }

    /**
     * Reads discount_price; its setter is setDiscountPrice.
     */
    public double getDiscountPriceValue() {
        return discount_price;
    }

    public String getDiscountType() {
        return discount_type;
    }

    public double getDiscountValue() {
        return discount_value;
    }

    public String getDraftName() {
        return draft_name;
    }

    public String getHour() {
        return hour;
    }

    /**
     * Empty for a record from the no-argument constructor until setId is called.
     */
    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Raw own latitude. getShippingMapLatitude may return this same value as its fallback.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLetter1() {
        return letter1;
    }

    public String getLetter2() {
        return letter2;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMonth() {
        return month;
    }

    public String getNote() {
        return note;
    }

    public String getNumber() {
        return number;
    }

    public String getOrderUxid() {
        return order_uxid;
    }

    public String getParentCode() {
        return parent_code;
    }

    public String getParentUxid() {
        return parent_uxid;
    }

    public String getPaymentCashboxName() {
        return payment_cashbox_name;
    }

    /**
     * Stored as is; nothing here compares it with timestamp to decide whether payment has expired.
     */
    public int getPaymentExpiredTimestamp() {
        return payment_expired_timestamp;
    }

    public int getPaymentLimitDay() {
        return payment_limit_day;
    }

    public double getPaymentPending() {
        return payment_pending;
    }

    public double getPaymentReturn() {
        return payment_return;
    }

    /**
     * UNPAID unless set or read; not derived from payment_pending or cash_pay.
     */
    public String getPaymentStatus() {
        return payment_status;
    }

    public String getPaymentType() {
        return payment_type;
    }

    public double getProfit() {
        return profit;
    }

    public String getShippingAddress1() {
        return shipping_address1;
    }

    public String getShippingAddress2() {
        return shipping_address2;
    }

    public String getShippingAddress3() {
        return shipping_address3;
    }

    public String getShippingAddress4() {
        return shipping_address4;
    }

    public String getShippingAddress5() {
        return shipping_address5;
    }

    public String getShippingCode() {
        return shipping_code;
    }

    public String getShippingCompany() {
        return shipping_company;
    }

    public double getShippingCost() {
        return shipping_cost;
    }

    public String getShippingDetail() {
        return shipping_detail;
    }

    /**
     * Raw string form of the flag; getShippingDropshipStatus gives the boolean view.
     */
    public String getShippingDropship() {
        return shipping_dropship;
    }

    public String getShippingEmail() {
        return shipping_email;
    }

    public String getShippingLocationId() {
        return shipping_location_id;
    }

    public String getShippingMapAddress() {
        return shipping_map_address;
    }

    public String getShippingNote() {
        return shipping_note;
    }

    public String getShippingPhone() {
        return shipping_phone;
    }

    public String getShippingRealname() {
        return shipping_realname;
    }

    /**
     * TEMP unless set or read; any string is accepted.
     */
    public String getStatus() {
        return status;
    }

    public String getStep() {
        return step;
    }

    public String getSupplierAddress1() {
        return supplier_address1;
    }

    public String getSupplierAddress2() {
        return supplier_address2;
    }

    public String getSupplierAddress3() {
        return supplier_address3;
    }

    public String getSupplierAddress4() {
        return supplier_address4;
    }

    public String getSupplierAddress5() {
        return supplier_address5;
    }

    public String getSupplierCode() {
        return supplier_code;
    }

    public String getSupplierCompany() {
        return supplier_company;
    }

    public String getSupplierEmail() {
        return supplier_email;
    }

    public String getSupplierPhone() {
        return supplier_phone;
    }

    public String getSupplierRealname() {
        return supplier_realname;
    }

    public String getSupplierUxid() {
        return supplier_uxid;
    }

    public double getTaxPercent() {
        return tax_percent;
    }

    public double getTaxValue() {
        return tax_value;
    }

    public String getTerms() {
        return terms;
    }

    /**
     * Used as the source for date and date_time whenever toJSON runs.
     */
    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Stored total only, not summed from value, tax, discount or shipping cost.
     */
    public double getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    /**
     * Generated with the TRS prefix for new records, empty for parsed records lacking the key.
     */
    public String getUxid() {
        return uxid;
    }

    public double getValue() {
        return value;
    }

    public double getWeight() {
        return weight;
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

    public String getYear() {
        return year;
    }

    /**
     * No check on the value; toJSON writes whatever string is stored.
     */
    public void setBold(String bold) {
        this.bold = bold;
    }

    /**
     * Not computed from cash_pay and total; callers keep the three amounts consistent.
     */
    public void setCashChange(double cash_change) {
        this.cash_change = cash_change;
    }

    public void setCashPay(double cash_pay) {
        this.cash_pay = cash_pay;
    }

    /**
     * Replaces the generated code; no uniqueness check is made.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomerAddress1(String customer_address1) {
        this.customer_address1 = customer_address1;
    }

    public void setCustomerAddress2(String customer_address2) {
        this.customer_address2 = customer_address2;
    }

    public void setCustomerAddress3(String customer_address3) {
        this.customer_address3 = customer_address3;
    }

    public void setCustomerAddress4(String customer_address4) {
        this.customer_address4 = customer_address4;
    }

    public void setCustomerAddress5(String customer_address5) {
        this.customer_address5 = customer_address5;
    }

    public void setCustomerCode(String customer_code) {
        this.customer_code = customer_code;
    }

    public void setCustomerCompany(String customer_company) {
        this.customer_company = customer_company;
    }

    public void setCustomerEmail(String customer_email) {
        this.customer_email = customer_email;
    }

    public void setCustomerPhone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public void setCustomerRealname(String customer_realname) {
        this.customer_realname = customer_realname;
    }

    public void setCustomerUxid(String customer_uxid) {
        this.customer_uxid = customer_uxid;
    }

    public void setDateFixed(String date_fixed) {
        this.date_fixed = date_fixed;
    }

    /**
     * Changes day alone, leaving timestamp and the other parts as they were. toJSON then writes
     * this day next to a date still computed from timestamp.
     */
    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Stored beside discount_value with no recalculation of total.
     */
    public void setDiscountPrice(double discount_price) {
        this.discount_price = discount_price;
    }

    public void setDiscountType(String discount_type) {
        this.discount_type = discount_type;
    }

    public void setDiscountValue(double discount_value) {
        this.discount_value = discount_value;
    }

    public void setDraftName(String draft_name) {
        this.draft_name = draft_name;
    }

    /**
     * Same caveat as setDay: timestamp is not adjusted to match.
     */
    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Also feeds getLocationAvailable and the fallback in getShippingMapLatitude.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLetter1(String letter1) {
        this.letter1 = letter1;
    }

    public void setLetter2(String letter2) {
        this.letter2 = letter2;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Changes month alone; a later setTimestamp overwrites it.
     */
    public void setMonth(String month) {
        this.month = month;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOrderUxid(String order_uxid) {
        this.order_uxid = order_uxid;
    }

    public void setParentCode(String parent_code) {
        this.parent_code = parent_code;
    }

    public void setParentUxid(String parent_uxid) {
        this.parent_uxid = parent_uxid;
    }

    public void setPaymentCashboxName(String payment_cashbox_name) {
        this.payment_cashbox_name = payment_cashbox_name;
    }

    /**
     * Kept apart from payment_limit_day. Setting one does not update the other.
     */
    public void setPaymentExpiredTimestamp(int payment_expired_timestamp) {
        this.payment_expired_timestamp = payment_expired_timestamp;
    }

    public void setPaymentLimitDay(int payment_limit_day) {
        this.payment_limit_day = payment_limit_day;
    }

    public void setPaymentPending(double payment_pending) {
        this.payment_pending = payment_pending;
    }

    public void setPaymentReturn(double payment_return) {
        this.payment_return = payment_return;
    }

    /**
     * Replaces the UNPAID default; not tied to payment_pending.
     */
    public void setPaymentStatus(String payment_status) {
        this.payment_status = payment_status;
    }

    public void setPaymentType(String payment_type) {
        this.payment_type = payment_type;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public void setShippingAddress1(String shipping_address1) {
        this.shipping_address1 = shipping_address1;
    }

    public void setShippingAddress2(String shipping_address2) {
        this.shipping_address2 = shipping_address2;
    }

    public void setShippingAddress3(String shipping_address3) {
        this.shipping_address3 = shipping_address3;
    }

    public void setShippingAddress4(String shipping_address4) {
        this.shipping_address4 = shipping_address4;
    }

    public void setShippingAddress5(String shipping_address5) {
        this.shipping_address5 = shipping_address5;
    }

    public void setShippingCode(String shipping_code) {
        this.shipping_code = shipping_code;
    }

    public void setShippingCompany(String shipping_company) {
        this.shipping_company = shipping_company;
    }

    public void setShippingCost(double shipping_cost) {
        this.shipping_cost = shipping_cost;
    }

    public void setShippingDetail(String shipping_detail) {
        this.shipping_detail = shipping_detail;
    }

    /**
     * Stores any string; only "1" will later read as true.
     */
    public void setShippingDropship(String shipping_dropship) {
        this.shipping_dropship = shipping_dropship;
    }

    /**
     * Writes exactly "1" or "0", the form getShippingDropshipStatus expects.
     */
    public void setShippingDropshipStatus(boolean status) {
        if (status){
            this.shipping_dropship = "1";
        } else {
            this.shipping_dropship = "0";
        }
    }

    public void setShippingEmail(String shipping_email) {
        this.shipping_email = shipping_email;
    }

    public void setShippingLocationId(String shipping_location_id) {
        this.shipping_location_id = shipping_location_id;
    }

    public void setShippingMapAddress(String shipping_map_address) {
        this.shipping_map_address = shipping_map_address;
    }

    /**
     * Setting only one of the pair still switches both getters, as long as the values differ. With
     * latitude "-6.2" and longitude still "0", getShippingMapLatitude gives "-6.2" and
     * getShippingMapLongitude gives "0".
     */
    public void setShippingMapLatitude(String shipping_map_latitude) {
        this.shipping_map_latitude = shipping_map_latitude;
    }

    /**
     * If the new longitude equals the stored shipping latitude, both getters fall back to the
     * record's own coordinates.
     */
    public void setShippingMapLongitude(String shipping_map_longitude) {
        this.shipping_map_longitude = shipping_map_longitude;
    }

    public void setShippingNote(String shipping_note) {
        this.shipping_note = shipping_note;
    }

    public void setShippingPhone(String shipping_phone) {
        this.shipping_phone = shipping_phone;
    }

    public void setShippingRealname(String shipping_realname) {
        this.shipping_realname = shipping_realname;
    }

    /**
     * Accepts any string; no transition from TEMP is enforced.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setSupplierAddress1(String supplier_address1) {
        this.supplier_address1 = supplier_address1;
    }

    public void setSupplierAddress2(String supplier_address2) {
        this.supplier_address2 = supplier_address2;
    }

    public void setSupplierAddress3(String supplier_address3) {
        this.supplier_address3 = supplier_address3;
    }

    public void setSupplierAddress4(String supplier_address4) {
        this.supplier_address4 = supplier_address4;
    }

    public void setSupplierAddress5(String supplier_address5) {
        this.supplier_address5 = supplier_address5;
    }

    public void setSupplierCode(String supplier_code) {
        this.supplier_code = supplier_code;
    }

    public void setSupplierCompany(String supplier_company) {
        this.supplier_company = supplier_company;
    }

    public void setSupplierEmail(String supplier_email) {
        this.supplier_email = supplier_email;
    }

    public void setSupplierPhone(String supplier_phone) {
        this.supplier_phone = supplier_phone;
    }

    public void setSupplierRealname(String supplier_realname) {
        this.supplier_realname = supplier_realname;
    }

    public void setSupplierUxid(String supplier_uxid) {
        this.supplier_uxid = supplier_uxid;
    }

    /**
     * tax_value is not recomputed; set it separately.
     */
    public void setTaxPercent(double tax_percent) {
        this.tax_percent = tax_percent;
    }

    public void setTaxValue(double tax_value) {
        this.tax_value = tax_value;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    /**
     * Overwrites the stored total; the other amounts are unchanged.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Replaces the generated uxid; parent_uxid links in other records are not updated.
     */
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setWeight(double weight) {
        this.weight = weight;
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

    /**
     * Like setDay, this changes year alone, and the date written by toJSON still follows
     * timestamp.
     */
    public void setYear(String year) {
        this.year = year;
    }
}
