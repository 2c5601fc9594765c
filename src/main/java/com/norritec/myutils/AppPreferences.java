/*
 * Wraps the Context's default SharedPreferences with one save and get pair per value type. Every
 * save opens a fresh editor and commits synchronously, so the value is on disk when the call
 * returns; doubles are kept as strings and parsed back through StringFunc.
 */
package com.norritec.myutils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppPreferences {
    Context context;

    public AppPreferences(Context context){
        this.context = context;
    }

    public void saveBoolean(String key, boolean value){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putBoolean(key,value);
        prefs.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defaultValue);
    }

    public void saveString(String key, String value){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(key,value);
        prefs.commit();
    }

    public String getString(String key, String defaultValue){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, defaultValue);
    }

    public void saveInteger(String key, int value){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putInt(key,value);
        prefs.commit();
    }

    public int getInteger(String key, int defaultValue){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, defaultValue);
    }

    /**
     * The value is cut, not rounded, to two decimals as text by StringFunc.toStr, so 3.14159 is
     * stored as "3.14" and 2.0 as "2"; because it is a string, it can only be read back through
     * getDouble or getString.
     */
    public void saveDouble(String key, double value){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(key, StringFunc.toStr(value,2));
        prefs.commit();
    }

    public double getDouble(String key, double defaultValue){
        // The default is turned into text so a missing key goes through the same toDbl parse as a
        // stored one; a stored string with no digits gives 0.0.
        String value = String.valueOf(defaultValue);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        value = prefs.getString(key, value);
        return StringFunc.toDbl(value);
    }
}
