/*
 * Holds a province record of three string fields and converts it to and from a JSON object with
 * "province_"-prefixed keys. toJSON writes the same three keys the String constructor reads, so a
 * getString result parses back into a record with the same values.
 */
package com.peldetor.id.staf.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Province
{
    private String id = "";
    private String info_id = "";
    private String info_name = "";

    public Province() {}

    public Province(String json)
    {
        try
        {
            // Malformed json is swallowed by the outer catch, leaving all three fields empty.
            // province_info_name is read last and without an inner try, so if it is missing
            // parsing ends with only that field empty.
            JSONObject o = new JSONObject(json);

            try { id = o.getString("province_id"); } catch (JSONException e) {}
            try { info_id = o.getString("province_info_id"); } catch (JSONException e) {}
            info_name = o.getString("province_info_name");
        }
        catch (JSONException e) {}
    }

    public JSONObject toJSON()
    {
        JSONObject o = new JSONObject();

        try
        {
            o.put("province_id", id);
            o.put("province_info_id", info_id);
            o.put("province_info_name", info_name);
        }
        catch (JSONException e) {}

        return o;
    }
    public String getString()
    {
        return toJSON().toString();
    }

    public String getId()
    {
        return id;
    }
    public String getInfoId()
    {
        return info_id;
    }
    public String getInfoName()
    {
        return info_name;
    }

    public void setId(String id)
    {
        this.id = id;
    }
    public void setInfoId(String info_id)
    {
        this.info_id = info_id;
    }
    public void setInfoName(String info_name)
    {
        this.info_name = info_name;
    }
}
