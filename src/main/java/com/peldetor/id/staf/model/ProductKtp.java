/*
 * Holds one product record as plain fields and converts it to and from a flat JSON object whose
 * keys are the field names prefixed with "product_". A record is built in one of two ways. The
 * no-argument constructor stamps it with a uxid and the current timestamp from TimeFunc. The
 * JSON-string constructor fills each field whose key is present and leaves the rest at their
 * defaults. toJSON writes back every key that constructor reads, so new ProductKtp(p.getString())
 * reproduces p's fields. setCategoryName, setCode and setName strip single quotes; every other
 * setter stores its argument as given.
 */
package com.peldetor.id.staf.model;

import com.norritec.myutils.TimeFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductKtp
{
    private String id = "";
    private String type = "";
    private String category_name = "";
    private String latitude = "";
    private String longitude = "";
    private String uxid = "";
    private String code = "", name = "", info = "", detail = "", image = "", unit = "";
    /**
     * Stock and price figures are held independently; nothing in this class keeps stock_amount
     * equal to stock_in minus stock_out or derives value from the prices.
     */
    private double weight = 0, base_price = 0, sale_price = 0, stock_in = 0, stock_out = 0, stock_amount = 0, value = 0;
    private int timestamp = 0;
    /**
     * visible is a string flag, not a boolean, and starts as "1"; the JSON constructor replaces it
     * only when product_visible is present.
     */
    private String visible = "1";

    public ProductKtp()
    {
        // uxid and timestamp are generated only here; the JSON constructor does not call this one,
        // so a parsed record that lacks product_uxid keeps an empty uxid and timestamp 0.
        uxid = TimeFunc.generateUxid("PRD");
        timestamp = TimeFunc.getTimestamp();
    }

    public ProductKtp(String json)
    {
        try
        {
            // If json is not a valid object the outer catch swallows the error and every field
            // keeps its declared default, so a malformed string yields an empty record rather than
            // an exception.
            JSONObject o = new JSONObject(json);

            // Each key is read in its own try, so a missing or wrongly typed key leaves only that
            // field at its default and the following keys are still read; for example
            // {"product_name":"Soap"} sets name and nothing else.
            try { id = o.getString("product_id"); } catch (JSONException e) {}
            try { type = o.getString("product_type"); } catch (JSONException e) {}
            try { category_name = o.getString("product_category_name"); } catch (JSONException e) {}
            try { latitude = o.getString("product_latitude"); } catch (JSONException e) {}
            try { longitude = o.getString("product_longitude"); } catch (JSONException e) {}
            try { uxid = o.getString("product_uxid"); } catch (JSONException e) {}
            try { code = o.getString("product_code"); } catch (JSONException e) {}
            try { name = o.getString("product_name"); } catch (JSONException e) {}
            try { info = o.getString("product_info"); } catch (JSONException e) {}
            try { detail = o.getString("product_detail"); } catch (JSONException e) {}
            try { image = o.getString("product_image"); } catch (JSONException e) {}
            try { unit = o.getString("product_unit"); } catch (JSONException e) {}
            try { weight = o.getDouble("product_weight"); } catch (JSONException e) {}
            try { base_price = o.getDouble("product_base_price"); } catch (JSONException e) {}
            try { sale_price = o.getDouble("product_sale_price"); } catch (JSONException e) {}
            try { stock_in = o.getDouble("product_stock_in"); } catch (JSONException e) {}
            try { stock_out = o.getDouble("product_stock_out"); } catch (JSONException e) {}
            try { stock_amount = o.getDouble("product_stock_amount"); } catch (JSONException e) {}
            try { value = o.getDouble("product_value"); } catch (JSONException e) {}
            try { timestamp = o.getInt("product_timestamp"); } catch (JSONException e) {}
            // This read has no inner try, but it is the last one, so a missing product_visible
            // only drops to the outer catch and visible stays "1".
            visible = o.getString("product_visible");

        }
        catch (JSONException e) {}
    }

    /**
     * Single quotes are removed, so "Kid's" becomes "Kids"; the argument must not be null, or
     * replace throws NullPointerException.
     */
    public void setCategoryName(String category_name)
    {
        this.category_name = category_name.replace("'", "");
    }
    /**
     * Same quote stripping as setCategoryName, so "A'12" is stored as "A12"; null is not accepted.
     */
    public void setCode(String code)
    {
        this.code = code.replace("'", "");
    }
    /**
     * Same quote stripping, so "O'Brien Tea" is stored as "OBrien Tea"; null is not accepted.
     */
    public void setName(String name)
    {
        this.name = name.replace("'", "");
    }

    public JSONObject toJSON()
    {
        JSONObject o = new JSONObject();

        // All 21 keys are put in the order the JSON constructor reads them; if a put throws
        // (org.json rejects NaN or infinite doubles), the catch returns the object holding only
        // the keys put before it.
        try
        {
            o.put("product_id", id);
            o.put("product_type", type);
            o.put("product_category_name", category_name);
            o.put("product_latitude", latitude);
            o.put("product_longitude", longitude);
            o.put("product_uxid", uxid);
            o.put("product_code", code);
            o.put("product_name", name);
            o.put("product_info", info);
            o.put("product_detail", detail);
            o.put("product_image", image);
            o.put("product_unit", unit);
            o.put("product_weight", weight);
            o.put("product_base_price", base_price);
            o.put("product_sale_price", sale_price);
            o.put("product_stock_in", stock_in);
            o.put("product_stock_out", stock_out);
            o.put("product_stock_amount", stock_amount);
            o.put("product_value", value);
            o.put("product_timestamp", timestamp);
            o.put("product_visible", visible);
        }
        catch (JSONException e) {}

        return o;
    }
    public String getString()
    {
        // Builds a fresh JSONObject on each call, and the resulting text is the format the String
        // constructor accepts.
        return toJSON().toString();
    }

    public double getBasePrice()
    {
        return base_price;
    } public String getCategoryName()
    {
        return category_name;
    }
    public String getCode()
    {
        return code;
    }
    public String getDetail()
    {
        return detail;
    }
    public String getId()
    {
        return id;
    }
    public String getImage()
    {
        return image;
    }
    public String getInfo()
    {
        return info;
    }
    public String getLatitude()
    {
        return latitude;
    }
    public String getLongitude()
    {
        return longitude;
    }
    public String getName()
    {
        return name;
    }
    public double getSalePrice()
    {
        return sale_price;
    }
    public double getStockAmount()
    {
        return stock_amount;
    }
    public double getStockIn()
    {
        return stock_in;
    }
    public double getStockOut()
    {
        return stock_out;
    }
    public int getTimestamp()
    {
        return timestamp;
    }
    public String getType()
    {
        return type;
    }
    public String getUnit()
    {
        return unit;
    }
    public String getUxid()
    {
        return uxid;
    }
    public double getValue()
    {
        return value;
    }
    public String getVisible()
    {
        return visible;
    }
    public double getWeight()
    {
        return weight;
    }
    public void setBasePrice(double base_price)
    {
        this.base_price = base_price;
    }
    public void setDetail(String detail)
    {
        this.detail = detail;
    }
    public void setId(String id)
    {
        this.id = id;
    }
    public void setImage(String image)
    {
        this.image = image;
    }
    public void setInfo(String info)
    {
        this.info = info;
    }
    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }
    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }
    public void setSalePrice(double sale_price)
    {
        this.sale_price = sale_price;
    }
    public void setStockAmount(double stock_amount)
    {
        this.stock_amount = stock_amount;
    }
    public void setStockIn(double stock_in)
    {
        this.stock_in = stock_in;
    }
    public void setStockOut(double stock_out)
    {
        this.stock_out = stock_out;
    }
    public void setTimestamp(int timestamp)
    {
        this.timestamp = timestamp;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public void setUnit(String unit)
    {
        this.unit = unit;
    }
    public void setUxid(String uxid)
    {
        this.uxid = uxid;
    }
    public void setValue(double value)
    {
        this.value = value;
    }
    /**
     * Any string is accepted here; nothing restricts visible to "1" or to any other set of values.
     */
    public void setVisible(String visible)
    {
        this.visible = visible;
    }
    public void setWeight(double weight)
    {
        this.weight = weight;
    }
}
