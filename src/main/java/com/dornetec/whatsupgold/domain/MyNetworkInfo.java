/*
 * Immutable holder of network device counts, total and by status (up, down, unknown, maintenance),
 * set once by the constructor and read through getters.
 */
package com.dornetec.whatsupgold.domain;

public class MyNetworkInfo {

    private final int totalDevices;
    private final int totalUp;
    private final int totalDown;
    private final int totalUnknown;
    private final int totalMaintenance;

    /**
     * Stores values as given, with no check that they are non-negative or that status counts sum
     * to totalDevices.
     */
    public MyNetworkInfo(int totalDevices, int totalUp, int totalDown, int totalUnknown, int totalMaintenance) {
        this.totalDevices = totalDevices;
        this.totalUp = totalUp;
        this.totalDown= totalDown;
        this.totalUnknown = totalUnknown;
        this.totalMaintenance = totalMaintenance;
    }

    public int getTotalDevices() { return totalDevices; }

    public int getTotalUp() { return totalUp; }

    public int getTotalDown() { return totalDown; }

    public int getTotalUnknown() { return totalUnknown; }

    public int getTotalMaintenance() { return totalMaintenance; }

}
