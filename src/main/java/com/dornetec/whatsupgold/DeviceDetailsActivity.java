/*
 * Shows one device, named by the intent's id extra, by asking the inherited server interface for
 * its details and then filling two text views from the device and the down monitor list that the
 * interface holds. The maintenance switch asks the server to flip maintenance mode and then
 * reloads the device, so the switch's checked state is set again from the device's reported best
 * state after each change. The inMaintenance flag links the two: showDevice sets it and the click
 * handler reads it.
 */
package com.dornetec.whatsupgold;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dornetec.whatsupgold.domain.Device;
import com.dornetec.whatsupgold.domain.DownActiveMonitor;

import java.util.concurrent.Callable;

/**
 * One device: its details, its down monitors, and its maintenance mode.
 */
public class DeviceDetailsActivity extends WugActivity {

    /**
     * Intent extra key for the device id; DeviceListActivity puts the tapped device's id under it.
     */
    public static final String ID = "id";

    private String id;
    /**
     * Last maintenance state loaded from the server; a tap on the switch requests the opposite of
     * it.
     */
    private boolean inMaintenance;
    private Switch maintenance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        id = getIntent().getStringExtra(ID);

        maintenance = findViewById(R.id.maintenance);
        maintenance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the opposite of the last loaded state, not the switch's own toggled
                // value, then reloads so the switch matches what the server now reports.
                wugServerInterface.startStopMaintenanceMode(!inMaintenance, id, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        showDevice();
                        return null;
                    }
                });
            }
        });

        showDevice();
    }

    private void showDevice() {
        wugServerInterface.getDeviceDetailsInformation(id, new Callable() {
            @Override
            public Object call() throws Exception {
                // The callback takes its results from the interface, which stores them for this
                // request, rather than from arguments.
                Device device = wugServerInterface.getDevice();
                ((TextView) findViewById(R.id.deviceDetails)).setText(getString(R.string.device_details,
                        device.getName(), device.getNetworkAddress(), device.getHostname(), device.getBestState(),
                        device.getRole(), device.getBrand(), device.getNotes(), device.getTotalActiveMonitors()));

                StringBuilder monitors = new StringBuilder();
                // Each down monitor adds one formatted down_monitor string; with none, the view is
                // set to empty text.
                for (DownActiveMonitor monitor : wugServerInterface.getDownActiveMonitorsList()) {
                    monitors.append(getString(R.string.down_monitor, monitor.getMonitorTypeName(),
                            monitor.getState(), monitor.getReason(), monitor.getLastChangeUtc()));
                }
                ((TextView) findViewById(R.id.downMonitors)).setText(monitors);

                // Maintenance counts only when the best state is exactly "Maintenance"; any other
                // state, such as "Up", leaves it false and unchecks the switch.
                inMaintenance = device.getBestState().equals("Maintenance");
                maintenance.setChecked(inMaintenance);
                return null;
            }
        });
    }
}
