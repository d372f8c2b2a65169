/*
 * Turns a device JSON object into a Device, with one parser for list entries that reads six string
 * keys and one for detail responses that also reads brand, role, notes and the active monitor
 * count. Each key goes through the inherited helpers, so a missing or unreadable key yields an
 * empty string or zero instead of failing the parse.
 */
package com.dornetec.whatsupgold.domain;

import org.json.JSONObject;

public class DeviceInfoDeserializer extends BaseDeserializer
{
    public static Device parseDeviceListInfo(JSONObject object)
    {
        String hostName = getStringDataFromObject(object, "hostName");
        String networkAddress = getStringDataFromObject(object, "networkAddress");
        String bestState = getStringDataFromObject(object, "bestState");
        String worstState = getStringDataFromObject(object, "worstState");
        String name = getStringDataFromObject(object, "name");
        String id = getStringDataFromObject(object, "id");

        return new Device(hostName, networkAddress, bestState, worstState, name, id);
    }

    public static Device parseDeviceDetailsInfo(JSONObject object)
    {
        String hostName = getStringDataFromObject(object, "hostName");
        String networkAddress = getStringDataFromObject(object, "networkAddress");
        String bestState = getStringDataFromObject(object, "bestState");
        String worstState = getStringDataFromObject(object, "worstState");
        String name = getStringDataFromObject(object, "name");
        String id = getStringDataFromObject(object, "id");
        // Brand is read before role but passed to the constructor as role, brand; the
        // constructor's parameter order is what matters.
        String brand = getStringDataFromObject(object, "brand");
        String role = getStringDataFromObject(object, "role");
        String notes = getStringDataFromObject(object, "notes");
        int totalActiveMonitors = getIntDataFromObject(object, "totalActiveMonitors");

        return new Device(hostName, networkAddress, bestState, worstState, name, id, role, brand, notes, totalActiveMonitors);
    }
}
