/*
 * Holds one device's identity, address, state and descriptive fields; two constructors serve a
 * short list form and a fuller details form, and only getters read the values back.
 */
package com.dornetec.whatsupgold.domain;

public class Device
{
    private final String hostname;
    private final String networkAddress;
    private final String bestState;
    private final String worstState;
    private final String name;
    private final String id;
    private final String role;
    private final String brand;
    private final String notes;
    /**
     * Counts active monitors; it is zero when the short constructor is used.
     */
    private int totalActiveMonitors;

    /**
     * Used for list entries: role, brand and notes become empty strings rather than null, and the
     * monitor count starts at zero, so getters on a list-built device return those defaults.
     */
    public Device(String hostName, String networkAddress, String bestState, String worstState, String name, String id)
    {
        totalActiveMonitors = 0;
        this.hostname = hostName;
        this.networkAddress = networkAddress;
        this.bestState = bestState;
        this.worstState = worstState;
        this.name = name;
        this.id = id;
        this.role = "";
        this.brand = "";
        this.notes = "";
    }

    /**
     * Sets every field from the caller, including the monitor count; nothing is checked or
     * defaulted, so null arguments stay null.
     */
    public Device(String hostName, String networkAddress, String bestState, String worstState, String name, String id, String role, String brand, String notes, int totalActiveMonitors)
    {
        this.hostname = hostName;
        this.networkAddress = networkAddress;
        this.bestState = bestState;
        this.worstState = worstState;
        this.name = name;
        this.id = id;
        this.role = role;
        this.brand = brand;
        this.notes = notes;
        this.totalActiveMonitors = totalActiveMonitors;
    }

    public String getHostname()
    {
        return hostname;
    }

    public String getNetworkAddress()
    {
        return networkAddress;
    }

    public String getBestState()
    {
        return bestState;
    }

    public String getWorstState()
    {
        return worstState;
    }

    public String getName()
    {
        return name;
    }

    public String getId()
    {
        return id;
    }

    public String getRole()
    {
        return role;
    }

    public String getBrand()
    {
        return brand;
    }

    public String getNotes()
    {
        return notes;
    }

    public int getTotalActiveMonitors()
    {
        return totalActiveMonitors;
    }
}
