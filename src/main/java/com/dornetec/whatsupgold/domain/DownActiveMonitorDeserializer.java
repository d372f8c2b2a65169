/*
 * Builds a DownActiveMonitor from one JSON object by reading its description, reason, last change
 * time, monitor type name and state as strings, and its enabled flag as a boolean, through helpers
 * inherited from BaseDeserializer.
 */
package com.dornetec.whatsupgold.domain;

import org.json.JSONObject;

public class DownActiveMonitorDeserializer extends BaseDeserializer
{
    public static DownActiveMonitor parseDownActiveMonitorInfo(JSONObject object)
    {
        String description = getStringDataFromObject(object, "description");
        String reason = getStringDataFromObject(object, "reason");
        String lastChangeUtc = getStringDataFromObject(object, "lastChangeUtc");
        String monitorTypeName = getStringDataFromObject(object, "monitorTypeName");
        String state = getStringDataFromObject(object, "state");
        // The JSON key enabled feeds the constructor's active argument.
        boolean active = getBooleanDataFromObject(object, "enabled");

        return new DownActiveMonitor(description, reason, lastChangeUtc, monitorTypeName, state, active);
    }
}
