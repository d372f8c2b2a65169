/*
 * Value object holding one monitor's description, reason, last change time, type name, state and
 * active flag as given to the constructor; the device details screen formats its type name, state,
 * reason and last change time.
 */
package com.dornetec.whatsupgold.domain;

public class DownActiveMonitor
{
    private final String description;
    private final String reason;
    private final String lastChangeUtc;
    private final String monitorTypeName;
    private final String state;
    private final boolean active;

    public DownActiveMonitor(String description, String reason, String lastChangeUtc, String monitorTypeName, String state, boolean active)
    {
        this.description = description;
        this.reason = reason;
        this.lastChangeUtc = lastChangeUtc;
        this.monitorTypeName = monitorTypeName;
        this.state = state;
        this.active = active;
    }

    public String getReason()
    {
        return reason;
    }

    /**
     * Returned as the stored string; no time parsing happens here.
     */
    public String getLastChangeUtc()
    {
        return lastChangeUtc;
    }

    public String getMonitorTypeName()
    {
        return monitorTypeName;
    }

    public String getState()
    {
        return state;
    }
}
