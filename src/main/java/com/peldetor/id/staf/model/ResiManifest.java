/*
 * Holds one manifest entry (code, date, time, description and city name, all kept as strings) and
 * converts it to and from a JSON object. Unlike the other models, its keys are the bare field
 * names with no class prefix. toJSON writes exactly the five keys the String constructor reads, so
 * getString output parses back to the same values.
 */
package com.peldetor.id.staf.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ResiManifest
{
    private String manifest_code = "";
    /**
     * Date and time stay as the strings received; nothing here parses or validates their format.
     */
    private String manifest_date = "";
    private String manifest_time = "";
    private String manifest_description = "";
    private String city_name = "";

    public ResiManifest() {}

    public ResiManifest(String json)
    {
        try
        {
            // Malformed json is swallowed by the outer catch and leaves all five fields empty;
            // each of the first four keys is read in its own try, so a missing one skips only that
            // field.
            JSONObject o = new JSONObject(json);

            try { manifest_code = o.getString("manifest_code"); } catch (JSONException e) {}
            try { manifest_date = o.getString("manifest_date"); } catch (JSONException e) {}
            try { manifest_time = o.getString("manifest_time"); } catch (JSONException e) {}
            try { manifest_description = o.getString("manifest_description"); } catch (JSONException e) {}
            // city_name is read last and without an inner try, so if it is absent parsing simply
            // stops with city_name left empty.
            city_name = o.getString("city_name");
        }
        catch (JSONException e) {}
    }

    public JSONObject toJSON()
    {
        JSONObject o = new JSONObject();

        // If a put throws, the catch returns the object holding only the keys put before it.
        try
        {
            o.put("manifest_code", manifest_code);
            o.put("manifest_date", manifest_date);
            o.put("manifest_time", manifest_time);
            o.put("manifest_description", manifest_description);
            o.put("city_name", city_name);
        }
        catch (JSONException e) {}

        return o;
    }
    public String getString()
    {
        return toJSON().toString();
    }

    public String getCityName()
    {
        return city_name;
    }
    public String getManifestCode()
    {
        return manifest_code;
    }
    public String getManifestDate()
    {
        return manifest_date;
    }
    public String getManifestDescription()
    {
        return manifest_description;
    }
    public String getManifestTime()
    {
        return manifest_time;
    }
    public void setCityName(String city_name)
    {
        this.city_name = city_name;
    }
    public void setManifestCode(String manifest_code)
    {
        this.manifest_code = manifest_code;
    }
    public void setManifestDate(String manifest_date)
    {
        this.manifest_date = manifest_date;
    }
    public void setManifestDescription(String manifest_description)
    {
        this.manifest_description = manifest_description;
    }
    public void setManifestTime(String manifest_time)
    {
        this.manifest_time = manifest_time;
    }
}
