/*
 * Reads typed values from an org.json object, turning any JSONException into a printed stack trace
 * and a default result, so callers never see the exception.
 */
package com.dornetec.whatsupgold.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDeserializer
{
    public static String getStringDataFromObject(JSONObject object, String key)
    {
        String output = "";

        // A missing key or a value that can't be read as a string lands here, and the empty string
        // is returned.
        try
        {
            output = object.getString(key);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return output;
    }

    public static int getIntDataFromObject(JSONObject object, String key)
    {
        int output = 0;

        try
        {
            output = object.getInt(key);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return output;
    }

    public static boolean getBooleanDataFromObject(JSONObject object, String key)
    {
        boolean output = false;

        try
        {
            output = object.getBoolean(key);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return output;
    }
}
