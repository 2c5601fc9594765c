/*
 * Order holds one order as a flat mutable record: account and source, courier choice, store
 * origin, shipping address and map point, money figures, status strings, date parts and the otl_
 * user fields. The no-argument constructor asks TimeFunc for uxid, number and timestamp and
 * derives day, month and year from that timestamp. The JSON constructor reads each field from an
 * "order_"-prefixed key, or an "otl_" key, and keeps the field default when a key is absent.
 * toJSON writes the same keys back, so getString output can be fed to the JSON constructor. A few
 * getters choose between subdistrict and city ids, or between the two coordinate pairs.
 */
package com.peldetor.id.staf.model;

import android.text.TextUtils;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No method here validates or recomputes values. Setters store what they are given, and
 * setTimestamp is the only setter that also changes other fields.
 */
public class Order {

    private String id = "";
    /**
     * Filled by the no-argument constructor through TimeFunc; an Order built from JSON keeps ""
     * when order_uxid is missing or the text fails to parse.
     */
    private String uxid = "";
    private String version = "";
    private String account_uxid = "";
    private String from_type = "";
    private String from_uxid = "";
    private String number = "";
    private String name = "";
    private String whatsapp = "";
    private String courier_code = "";
    private String courier_name = "";
    private String courier_service = "";
    private String courier_description = "";
    private String store_name = "";
    private String store_province_id = "";
    private String store_province_name = "";
    private String store_city_id = "";
    private String store_city_name = "";
    private String store_city_type = "";
    private String store_subdistrict_id = "";
    private String store_subdistrict_name = "";
    private String shipping_realname = "";
    private String shipping_code = "";
    private String shipping_phone = "";
    private String shipping_company = "";
    private String shipping_email = "";
    private String shipping_address1 = "";
    private String shipping_address2 = "";
    private String shipping_address3 = "";
    private String shipping_address4 = "";
    private String shipping_address5 = "";
    /**
     * The two map coordinates start as the same string "0". When they are equal,
     * getShippingMapLatitude and getShippingMapLongitude treat the map point as unset and return
     * latitude and longitude instead.
     */
    private String shipping_map_latitude = "0";
    private String shipping_map_longitude = "0";
    private String shipping_map_address = "";
    private String shipping_location_id = "";
    private String shipping_province_id = "";
    private String shipping_province_name = "";
    private String shipping_city_id = "";
    private String shipping_city_name = "";
    private String shipping_city_type = "";
    private String shipping_subdistrict_id = "";
    private String shipping_subdistrict_name = "";
    private String shipping_note = "";
    /**
     * This default text stays in place unless order_shipping_detail is present in the JSON or
     * setShippingDetail replaces it.
     */
    private String shipping_detail = "Biaya Pengiriman";
    /**
     * The money and weight figures are stored independently. Nothing in this class derives total,
     * tax_value or discount_price from value, tax_percent or discount_value, so callers must keep
     * them consistent.
     */
    private double shipping_cost = 0;
    private double weight = 0;
    private double value = 0;
    private double tax_percent = 0;
    private double tax_value = 0;
    /**
     * The discount_type default is the string "PERCENTAGE". No method here reads discount_type to
     * apply discount_value.
     */
    private String discount_type = "PERCENTAGE";
    private double discount_value = 0;
    private double discount_price = 0;
    private double total = 0;
    private double profit = 0;
    /**
     * One of only two int fields. It is read with getInt and written as an int key.
     */
    private int uxcode = 0;
    private double cash_pay = 0;
    private double cash_change = 0;
    private String note = "";
    /**
     * latitude and longitude both start as "0", so getLocationAvailable returns false until one of
     * them is set to a different string.
     */
    private String latitude = "0";
    private String longitude = "0";
    private String step = "";
    /**
     * payment_status, expired_status and status start as the constant strings shown. No method in
     * this class compares or changes them, apart from their setters and the JSON read.
     */
    private String payment_status = "UNPAID";
    private String expired_status = "0";
    private String mutasi_uxid = "";
    private String status = "MENUNGGU";
    /**
     * day, month and year are derived from timestamp by the no-argument constructor and by
     * setTimestamp. The JSON read and the individual setters can give them values that no longer
     * match timestamp.
     */
    private String day = "";
    private String month = "";
    private String year = "";
    /**
     * Held as an int, so order_timestamp is read with getInt. getPaymentExpired adds a fixed
     * offset to it on each call.
     */
    private int timestamp = 0;
    /**
     * The four otl_ fields use JSON keys without the "order_" prefix, both when read and when
     * written.
     */
    private String otl_uxid = "";
    private String otl_username = "";
    private String otl_realname = "";
    private String otl_avatar = "";

    /**
     * timestamp must be taken before day, month and year, because those three are computed from
     * it; this is the same derivation setTimestamp performs. id, version and the other string
     * fields stay at their defaults.
     */
    public Order(){
        uxid = TimeFunc.generateUxid("ORD");
        number = TimeFunc.generateNumber("");
        timestamp = TimeFunc.getTimestamp();
        day = TimeFunc.getDay(timestamp);
        month = TimeFunc.getMonth(timestamp);
        year = TimeFunc.getYear(timestamp);
    }

    /**
     * Never calls TimeFunc, so malformed text leaves every field at its declared default, with
     * uxid "" and timestamp 0 rather than generated values. Each key has its own try, so a missing
     * or mistyped key skips only that field.
     */
    public Order(String json){
        try {

            // If the text is not a valid JSON object, this throws straight to the outer catch
            // before any field is assigned.
            JSONObject jsonObject = new JSONObject(json);

            try {
                // getString throws JSONException when the key is absent. The empty catch then
                // leaves the declared default in place; the same pattern repeats for every field
                // below.
                id = jsonObject.getString("order_id");
            } catch (JSONException ignored){
            }

            try {
                uxid = jsonObject.getString("order_uxid");
            } catch (JSONException ignored){
            }

            try {
                version = jsonObject.getString("order_version");
            } catch (JSONException ignored){
            }

            try {
                account_uxid = jsonObject.getString("order_account_uxid");
            } catch (JSONException ignored){
            }

            try {
                from_type = jsonObject.getString("order_from_type");
            } catch (JSONException ignored){
            }

            try {
                from_uxid = jsonObject.getString("order_from_uxid");
            } catch (JSONException ignored){
            }

            try {
                number = jsonObject.getString("order_number");
            } catch (JSONException ignored){
            }

            try {
                name = jsonObject.getString("order_name");
            } catch (JSONException ignored){
            }

            try {
                whatsapp = jsonObject.getString("order_whatsapp");
            } catch (JSONException ignored){
            }

            try {
                courier_code = jsonObject.getString("order_courier_code");
            } catch (JSONException ignored){
            }

            try {
                courier_name = jsonObject.getString("order_courier_name");
            } catch (JSONException ignored){
            }

            try {
                courier_service = jsonObject.getString("order_courier_service");
            } catch (JSONException ignored){
            }

            try {
                courier_description = jsonObject.getString("order_courier_description");
            } catch (JSONException ignored){
            }

            try {
                store_name = jsonObject.getString("order_store_name");
            } catch (JSONException ignored){
            }

            try {
                store_province_id = jsonObject.getString("order_store_province_id");
            } catch (JSONException ignored){
            }

            try {
                store_province_name = jsonObject.getString("order_store_province_name");
            } catch (JSONException ignored){
            }

            try {
                store_city_id = jsonObject.getString("order_store_city_id");
            } catch (JSONException ignored){
            }

            try {
                store_city_name = jsonObject.getString("order_store_city_name");
            } catch (JSONException ignored){
            }

            try {
                store_city_type = jsonObject.getString("order_store_city_type");
            } catch (JSONException ignored){
            }

            try {
                store_subdistrict_id = jsonObject.getString("order_store_subdistrict_id");
            } catch (JSONException ignored){
            }

            try {
                store_subdistrict_name = jsonObject.getString("order_store_subdistrict_name");
            } catch (JSONException ignored){
            }

            try {
                shipping_realname = jsonObject.getString("order_shipping_realname");
            } catch (JSONException ignored){
            }

            try {
                shipping_code = jsonObject.getString("order_shipping_code");
            } catch (JSONException ignored){
            }

            try {
                shipping_phone = jsonObject.getString("order_shipping_phone");
            } catch (JSONException ignored){
            }

            try {
                shipping_company = jsonObject.getString("order_shipping_company");
            } catch (JSONException ignored){
            }

            try {
                shipping_email = jsonObject.getString("order_shipping_email");
            } catch (JSONException ignored){
            }

            try {
                shipping_address1 = jsonObject.getString("order_shipping_address1");
            } catch (JSONException ignored){
            }

            try {
                shipping_address2 = jsonObject.getString("order_shipping_address2");
            } catch (JSONException ignored){
            }

            try {
                shipping_address3 = jsonObject.getString("order_shipping_address3");
            } catch (JSONException ignored){
            }

            try {
                shipping_address4 = jsonObject.getString("order_shipping_address4");
            } catch (JSONException ignored){
            }

            try {
                shipping_address5 = jsonObject.getString("order_shipping_address5");
            } catch (JSONException ignored){
            }

            try {
                // The map coordinates are kept as text. The equality test in the map getters is
                // therefore textual, so "0" and "0.0" count as different.
                shipping_map_latitude = jsonObject.getString("order_shipping_map_latitude");
            } catch (JSONException ignored){
            }

            try {
                shipping_map_longitude = jsonObject.getString("order_shipping_map_longitude");
            } catch (JSONException ignored){
            }

            try {
                shipping_map_address = jsonObject.getString("order_shipping_map_address");
            } catch (JSONException ignored){
            }

            try {
                shipping_location_id = jsonObject.getString("order_shipping_location_id");
            } catch (JSONException ignored){
            }

            try {
                shipping_province_id = jsonObject.getString("order_shipping_province_id");
            } catch (JSONException ignored){
            }

            try {
                shipping_province_name = jsonObject.getString("order_shipping_province_name");
            } catch (JSONException ignored){
            }

            try {
                shipping_city_id = jsonObject.getString("order_shipping_city_id");
            } catch (JSONException ignored){
            }

            try {
                shipping_city_name = jsonObject.getString("order_shipping_city_name");
            } catch (JSONException ignored){
            }

            try {
                shipping_city_type = jsonObject.getString("order_shipping_city_type");
            } catch (JSONException ignored){
            }

            try {
                shipping_subdistrict_id = jsonObject.getString("order_shipping_subdistrict_id");
            } catch (JSONException ignored){
            }

            try {
                shipping_subdistrict_name = jsonObject.getString("order_shipping_subdistrict_name");
            } catch (JSONException ignored){
            }

            try {
                shipping_note = jsonObject.getString("order_shipping_note");
            } catch (JSONException ignored){
            }

            try {
                shipping_detail = jsonObject.getString("order_shipping_detail");
            } catch (JSONException ignored){
            }

            try {
                // getDouble throws when the key is missing or its value cannot be read as a
                // number. shipping_cost then stays 0, and the same holds for the other double
                // fields.
                shipping_cost = jsonObject.getDouble("order_shipping_cost");
            } catch (JSONException ignored){
            }

            try {
                weight = jsonObject.getDouble("order_weight");
            } catch (JSONException ignored){
            }

            try {
                value = jsonObject.getDouble("order_value");
            } catch (JSONException ignored){
            }

            try {
                tax_percent = jsonObject.getDouble("order_tax_percent");
            } catch (JSONException ignored){
            }

            try {
                tax_value = jsonObject.getDouble("order_tax_value");
            } catch (JSONException ignored){
            }

            try {
                discount_type = jsonObject.getString("order_discount_type");
            } catch (JSONException ignored){
            }

            try {
                discount_value = jsonObject.getDouble("order_discount_value");
            } catch (JSONException ignored){
            }

            try {
                discount_price = jsonObject.getDouble("order_discount_price");
            } catch (JSONException ignored){
            }

            try {
                total = jsonObject.getDouble("order_total");
            } catch (JSONException ignored){
            }

            try {
                profit = jsonObject.getDouble("order_profit");
            } catch (JSONException ignored){
            }

            try {
                // getInt throws when the key is missing or its value is not numeric, leaving
                // uxcode at 0.
                uxcode = jsonObject.getInt("order_uxcode");
            } catch (JSONException ignored){
            }

            try {
                cash_pay = jsonObject.getDouble("order_cash_pay");
            } catch (JSONException ignored){
            }

            try {
                cash_change = jsonObject.getDouble("order_cash_change");
            } catch (JSONException ignored){
            }

            try {
                note = jsonObject.getString("order_note");
            } catch (JSONException ignored){
            }

            try {
                latitude = jsonObject.getString("order_latitude");
            } catch (JSONException ignored){
            }

            try {
                longitude = jsonObject.getString("order_longitude");
            } catch (JSONException ignored){
            }

            try {
                step = jsonObject.getString("order_step");
            } catch (JSONException ignored){
            }

            try {
                payment_status = jsonObject.getString("order_payment_status");
            } catch (JSONException ignored){
            }

            try {
                expired_status = jsonObject.getString("order_expired_status");
            } catch (JSONException ignored){
            }

            try {
                mutasi_uxid = jsonObject.getString("order_mutasi_uxid");
            } catch (JSONException ignored){
            }

            try {
                status = jsonObject.getString("order_status");
            } catch (JSONException ignored){
            }

            try {
                // day, month and year are taken as stored in the JSON and are not recomputed from
                // order_timestamp. A record whose parts disagree with its timestamp keeps that
                // disagreement.
                day = jsonObject.getString("order_day");
            } catch (JSONException ignored){
            }

            try {
                month = jsonObject.getString("order_month");
            } catch (JSONException ignored){
            }

            try {
                year = jsonObject.getString("order_year");
            } catch (JSONException ignored){
            }

            try {
                // When order_timestamp is absent, timestamp stays 0 and getPaymentExpired returns
                // 86,400.
                timestamp = jsonObject.getInt("order_timestamp");
            } catch (JSONException ignored){
            }

            try {
                // The otl_ keys are read without the "order_" prefix, matching the keys toJSON
                // writes.
                otl_uxid = jsonObject.getString("otl_uxid");
            } catch (JSONException ignored){
            }

            try {
                otl_username = jsonObject.getString("otl_username");
            } catch (JSONException ignored){
            }

            try {
                otl_realname = jsonObject.getString("otl_realname");
            } catch (JSONException ignored){
            }

            // Unlike the reads above, this one has no try of its own. A missing otl_avatar throws
            // to the outer catch, but because it is the last read, every earlier field is already
            // set and otl_avatar keeps "".
            otl_avatar = jsonObject.getString("otl_avatar");

        } catch (JSONException ignored){
        }

    }

    /**
     * TextUtils.isEmpty treats null and "" alike. For example, with store_subdistrict_id "" and
     * store_city_id "151", the result is "151". getOriginType uses the same test, so the id and
     * its label always agree.
     */
    public String getOriginLocationId(){
        String originLocationId = store_subdistrict_id;
        if (TextUtils.isEmpty(store_subdistrict_id)) originLocationId = store_city_id;
        return originLocationId;
    }

    /**
     * Returns "city" exactly when getOriginLocationId fell back to store_city_id, and
     * "subdistrict" otherwise. The two should be used as a pair.
     */
    public String getOriginType(){
        String originType = "subdistrict";
        if (TextUtils.isEmpty(store_subdistrict_id)) originType = "city";
        return originType;
    }

    /**
     * Same rule as the origin, applied to the shipping fields. For example,
     * shipping_subdistrict_id "2103" wins over any shipping_city_id, while "" or null falls back
     * to shipping_city_id.
     */
    public String getDestinationLocationId(){
        String destinationLocationId = shipping_subdistrict_id;
        if (TextUtils.isEmpty(shipping_subdistrict_id)) destinationLocationId = shipping_city_id;
        return destinationLocationId;
    }

    /**
     * Makes the same isEmpty check as getDestinationLocationId, so the "city" or "subdistrict"
     * label matches the id that method returns.
     */
    public String getDestinationType(){
        String destinationType = "subdistrict";
        if (TextUtils.isEmpty(shipping_subdistrict_id)) destinationType = "city";
        return destinationType;
    }

    /**
     * Builds a new JSONObject on each call, using exactly the keys the JSON constructor reads. A
     * result from getString therefore rebuilds an Order with the same field values.
     */
    public JSONObject toJSON(){
        JSONObject jsonObject = new JSONObject();

        try {

            // org.json put throws for a NaN or infinite double. The puts run in this order, so a
            // failing shipping_cost leaves it and every later key out of the result, while the
            // string keys before it are kept.
            jsonObject.put("order_id", id);
            jsonObject.put("order_uxid", uxid);
            jsonObject.put("order_version", version);
            jsonObject.put("order_account_uxid", account_uxid);
            jsonObject.put("order_from_type", from_type);
            jsonObject.put("order_from_uxid", from_uxid);
            jsonObject.put("order_number", number);
            jsonObject.put("order_name", name);
            jsonObject.put("order_whatsapp", whatsapp);
            jsonObject.put("order_courier_code", courier_code);
            jsonObject.put("order_courier_name", courier_name);
            jsonObject.put("order_courier_service", courier_service);
            jsonObject.put("order_courier_description", courier_description);
            jsonObject.put("order_store_name", store_name);
            jsonObject.put("order_store_province_id", store_province_id);
            jsonObject.put("order_store_province_name", store_province_name);
            jsonObject.put("order_store_city_id", store_city_id);
            jsonObject.put("order_store_city_name", store_city_name);
            jsonObject.put("order_store_city_type", store_city_type);
            jsonObject.put("order_store_subdistrict_id", store_subdistrict_id);
            jsonObject.put("order_store_subdistrict_name", store_subdistrict_name);
            jsonObject.put("order_shipping_realname", shipping_realname);
            jsonObject.put("order_shipping_code", shipping_code);
            jsonObject.put("order_shipping_phone", shipping_phone);
            jsonObject.put("order_shipping_company", shipping_company);
            jsonObject.put("order_shipping_email", shipping_email);
            jsonObject.put("order_shipping_address1", shipping_address1);
            jsonObject.put("order_shipping_address2", shipping_address2);
            jsonObject.put("order_shipping_address3", shipping_address3);
            jsonObject.put("order_shipping_address4", shipping_address4);
            jsonObject.put("order_shipping_address5", shipping_address5);
            jsonObject.put("order_shipping_map_latitude", shipping_map_latitude);
            jsonObject.put("order_shipping_map_longitude", shipping_map_longitude);
            jsonObject.put("order_shipping_map_address", shipping_map_address);
            jsonObject.put("order_shipping_location_id", shipping_location_id);
            jsonObject.put("order_shipping_province_id", shipping_province_id);
            jsonObject.put("order_shipping_province_name", shipping_province_name);
            jsonObject.put("order_shipping_city_id", shipping_city_id);
            jsonObject.put("order_shipping_city_name", shipping_city_name);
            jsonObject.put("order_shipping_city_type", shipping_city_type);
            jsonObject.put("order_shipping_subdistrict_id", shipping_subdistrict_id);
            jsonObject.put("order_shipping_subdistrict_name", shipping_subdistrict_name);
            jsonObject.put("order_shipping_note", shipping_note);
            jsonObject.put("order_shipping_detail", shipping_detail);
            // This is the first double written. All the string keys above are already in the
            // object if this or a later put throws.
            jsonObject.put("order_shipping_cost", shipping_cost);
            jsonObject.put("order_weight", weight);
            jsonObject.put("order_value", value);
            jsonObject.put("order_tax_percent", tax_percent);
            jsonObject.put("order_tax_value", tax_value);
            jsonObject.put("order_discount_type", discount_type);
            jsonObject.put("order_discount_value", discount_value);
            jsonObject.put("order_discount_price", discount_price);
            jsonObject.put("order_total", total);
            jsonObject.put("order_profit", profit);
            // uxcode and timestamp are written as ints, so the JSON constructor reads them back
            // with getInt without loss.
            jsonObject.put("order_uxcode", uxcode);
            jsonObject.put("order_cash_pay", cash_pay);
            jsonObject.put("order_cash_change", cash_change);
            jsonObject.put("order_note", note);
            jsonObject.put("order_latitude", latitude);
            jsonObject.put("order_longitude", longitude);
            jsonObject.put("order_step", step);
            jsonObject.put("order_payment_status", payment_status);
            jsonObject.put("order_expired_status", expired_status);
            jsonObject.put("order_mutasi_uxid", mutasi_uxid);
            jsonObject.put("order_status", status);
            jsonObject.put("order_day", day);
            jsonObject.put("order_month", month);
            jsonObject.put("order_year", year);
            jsonObject.put("order_timestamp", timestamp);
            // The otl_ keys are written unprefixed to mirror the read side of the JSON
            // constructor.
            jsonObject.put("otl_uxid", otl_uxid);
            jsonObject.put("otl_username", otl_username);
            jsonObject.put("otl_realname", otl_realname);
            jsonObject.put("otl_avatar", otl_avatar);

        } catch (JSONException ignored){
        }

        // Returned even after a caught exception, in which case it holds only the keys put before
        // the failure.
        return jsonObject;
    }

    public String getString(){
        // Rebuilds the JSON on every call. JSONObject.toString produces compact text with no
        // indentation.
        return toJSON().toString();
    }

    public String getAccountUxid() {
        return account_uxid;
    }

    public double getCashChange() {
        return cash_change;
    }

    public double getCashPay() {
        return cash_pay;
    }

    public String getCourierCode() {
        return courier_code;
    }

    public String getCourierDescription() {
        return courier_description;
    }

    public String getCourierName() {
        return courier_name;
    }

    public String getCourierService() {
        return courier_service;
    }

    /**
     * The returned value may differ from the day of getTimestamp after setDay or a JSON read.
     */
    public String getDay() {
        return day;
    }

    public double getDiscountPrice() {
        return discount_price;
    }

    public String getDiscountType() {
        return discount_type;
    }

    public double getDiscountValue() {
        return discount_value;
    }

    public String getExpiredStatus() {
        return expired_status;
    }

    public String getFromType() {
        return from_type;
    }

    public String getFromUxid() {
        return from_uxid;
    }

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMonth() {
        return month;
    }

    public String getMutasiUxid() {
        return mutasi_uxid;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getNumber() {
        return number;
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

    public String getPaymentStatus() {
        return payment_status;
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

    public String getShippingCityId() {
        return shipping_city_id;
    }

    public String getShippingCityName() {
        return shipping_city_name;
    }

    public String getShippingCityType() {
        return shipping_city_type;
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

    public String getShippingEmail() {
        return shipping_email;
    }

    public String getShippingLocationId() {
        return shipping_location_id;
    }

    public String getShippingMapAddress() {
        return shipping_map_address;
    }

    /**
     * Example: with shipping_map_latitude "-6.2" and shipping_map_longitude "106.8", the result is
     * "-6.2". With both at the default "0", the result is latitude. A map point whose two strings
     * happen to be equal is also treated as unset.
     */
    public String getShippingMapLatitude() {
        String mapLatitude = latitude;
        if (!shipping_map_latitude.equals(shipping_map_longitude)){
            mapLatitude = shipping_map_latitude;
        }
        return mapLatitude;
    }

    /**
     * Mirrors getShippingMapLatitude with the same equality test. Both getters therefore fall back
     * together, and a map coordinate is never mixed with an order coordinate.
     */
    public String getShippingMapLongitude() {
        String mapLongitude = longitude;
        if (!shipping_map_longitude.equals(shipping_map_latitude)){
            mapLongitude = shipping_map_longitude;
        }
        return mapLongitude;
    }

    /**
     * Example: latitude "0" and longitude "0", the defaults, give false; "-6.2" and "106.8" give
     * true. Any pair of equal strings counts as unavailable.
     */
    public boolean getLocationAvailable(){
        boolean locationAvailable = true;
        if (longitude.equals(latitude)) locationAvailable = false;
        return locationAvailable;
    }

    public String getShippingNote() {
        return shipping_note;
    }

    public String getShippingPhone() {
        return shipping_phone;
    }

    public String getShippingProvinceId() {
        return shipping_province_id;
    }

    public String getShippingProvinceName() {
        return shipping_province_name;
    }

    public String getShippingRealname() {
        return shipping_realname;
    }

    public String getShippingSubdistrictId() {
        return shipping_subdistrict_id;
    }

    public String getShippingSubdistrictName() {
        return shipping_subdistrict_name;
    }

    public String getStatus() {
        return status;
    }

    public String getStep() {
        return step;
    }

    public String getStoreCityId() {
        return store_city_id;
    }

    public String getStoreCityName() {
        return store_city_name;
    }

    public String getStoreCityType() {
        return store_city_type;
    }

    public String getStoreName() {
        return store_name;
    }

    public String getStoreProvinceId() {
        return store_province_id;
    }

    public String getStoreProvinceName() {
        return store_province_name;
    }

    public String getStoreSubdistrictId() {
        return store_subdistrict_id;
    }

    public String getStoreSubdistrictName() {
        return store_subdistrict_name;
    }

    public double getTaxPercent() {
        return tax_percent;
    }

    public double getTaxValue() {
        return tax_value;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public double getTotal() {
        return total;
    }

    public int getUxcode() {
        return uxcode;
    }

    public String getUxid() {
        return uxid;
    }

    public double getValue() {
        return value;
    }

    public String getVersion() {
        return version;
    }

    public double getWeight() {
        return weight;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getYear() {
        return year;
    }

    /**
     * Adds 60*60*24 = 86,400 to timestamp, recomputed on every call so it follows setTimestamp.
     * For example, 1,700,000,000 gives 1,700,086,400. The sum is int arithmetic and wraps negative
     * for timestamps above 2,147,397,247.
     */
    public int getPaymentExpired(){
        return timestamp + (60 * 60 * 24);
    }

    public void setAccountUxid(String account_uxid) {
        this.account_uxid = account_uxid;
    }

    public void setCashChange(double cash_change) {
        this.cash_change = cash_change;
    }

    public void setCashPay(double cash_pay) {
        this.cash_pay = cash_pay;
    }

    public void setCourierCode(String courier_code) {
        this.courier_code = courier_code;
    }

    public void setCourierDescription(String courier_description) {
        this.courier_description = courier_description;
    }

    public void setCourierName(String courier_name) {
        this.courier_name = courier_name;
    }

    public void setCourierService(String courier_service) {
        this.courier_service = courier_service;
    }

    /**
     * Changes only day and leaves timestamp, month and year untouched. A later setTimestamp call
     * overwrites it.
     */
    public void setDay(String day) {
        this.day = day;
    }

    public void setDiscountPrice(double discount_price) {
        this.discount_price = discount_price;
    }

    public void setDiscountType(String discount_type) {
        this.discount_type = discount_type;
    }

    public void setDiscountValue(double discount_value) {
        this.discount_value = discount_value;
    }

    public void setExpiredStatus(String expired_status) {
        this.expired_status = expired_status;
    }

    public void setFromType(String from_type) {
        this.from_type = from_type;
    }

    public void setFromUxid(String from_uxid) {
        this.from_uxid = from_uxid;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Changes getLocationAvailable and the order coordinate that the map getters fall back to when
     * the map point is unset.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setMutasiUxid(String mutasi_uxid) {
        this.mutasi_uxid = mutasi_uxid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public void setPaymentStatus(String payment_status) {
        this.payment_status = payment_status;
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

    public void setShippingCityId(String shipping_city_id) {
        this.shipping_city_id = shipping_city_id;
    }

    public void setShippingCityName(String shipping_city_name) {
        this.shipping_city_name = shipping_city_name;
    }

    public void setShippingCityType(String shipping_city_type) {
        this.shipping_city_type = shipping_city_type;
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
     * Setting this to the same string as shipping_map_longitude makes both map getters return the
     * order's latitude and longitude instead.
     */
    public void setShippingMapLatitude(String shipping_map_latitude) {
        this.shipping_map_latitude = shipping_map_latitude;
    }

    public void setShippingMapLongitude(String shipping_map_longitude) {
        this.shipping_map_longitude = shipping_map_longitude;
    }

    public void setShippingNote(String shipping_note) {
        this.shipping_note = shipping_note;
    }

    public void setShippingPhone(String shipping_phone) {
        this.shipping_phone = shipping_phone;
    }

    public void setShippingProvinceId(String shipping_province_id) {
        this.shipping_province_id = shipping_province_id;
    }

    public void setShippingProvinceName(String shipping_province_name) {
        this.shipping_province_name = shipping_province_name;
    }

    public void setShippingRealname(String shipping_realname) {
        this.shipping_realname = shipping_realname;
    }

    /**
     * An empty or null value switches getDestinationLocationId to shipping_city_id and
     * getDestinationType to "city".
     */
    public void setShippingSubdistrictId(String shipping_subdistrict_id) {
        this.shipping_subdistrict_id = shipping_subdistrict_id;
    }

    public void setShippingSubdistrictName(String shipping_subdistrict_name) {
        this.shipping_subdistrict_name = shipping_subdistrict_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setStoreCityId(String store_city_id) {
        this.store_city_id = store_city_id;
    }

    public void setStoreCityName(String store_city_name) {
        this.store_city_name = store_city_name;
    }

    public void setStoreCityType(String store_city_type) {
        this.store_city_type = store_city_type;
    }

    public void setStoreName(String store_name) {
        this.store_name = store_name;
    }

    public void setStoreProvinceId(String store_province_id) {
        this.store_province_id = store_province_id;
    }

    public void setStoreProvinceName(String store_province_name) {
        this.store_province_name = store_province_name;
    }

    /**
     * An empty or null value switches getOriginLocationId to store_city_id and getOriginType to
     * "city".
     */
    public void setStoreSubdistrictId(String store_subdistrict_id) {
        this.store_subdistrict_id = store_subdistrict_id;
    }

    public void setStoreSubdistrictName(String store_subdistrict_name) {
        this.store_subdistrict_name = store_subdistrict_name;
    }

    public void setTaxPercent(double tax_percent) {
        this.tax_percent = tax_percent;
    }

    public void setTaxValue(double tax_value) {
        this.tax_value = tax_value;
    }

    /**
     * Recomputes day, month and year from the new timestamp, as the no-argument constructor does.
     * Values set earlier through setDay, setMonth or setYear are therefore overwritten.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        this.day = TimeFunc.getDay(timestamp);
        this.month = TimeFunc.getMonth(timestamp);
        this.year = TimeFunc.getYear(timestamp);
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setUxcode(int uxcode) {
        this.uxcode = uxcode;
    }

    /**
     * Replaces the identifier that the no-argument constructor generated; nothing here checks the
     * new value for uniqueness or format.
     */
    public void setUxid(String uxid) {
        this.uxid = uxid;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    /**
     * Like setDay and setMonth, this leaves timestamp unchanged, and a later setTimestamp call
     * replaces it.
     */
    public void setYear(String year) {
        this.year = year;
    }
}
