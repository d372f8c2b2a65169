/*
 * Shows how many devices are in each of four states, one button per state, and a tap on a button
 * opens DeviceListActivity for that state. onCreate first builds one DeviceCountButton for each
 * index of the parallel arrays and gives it a click listener. It then asks wugServerInterface for
 * the network summary, passing a Callable that reads getMyNetworkInfo and writes each count and
 * the total. wugServerInterface is created in the base class's onCreate, so super.onCreate must
 * run before the request.
 */
package com.dornetec.whatsupgold;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dornetec.whatsupgold.components.DeviceCountButton;
import com.dornetec.whatsupgold.domain.MyNetworkInfo;

import java.util.concurrent.Callable;

/**
 * My Network: the number of devices in each state; a tap lists them.
 */
public class MyNetworkActivity extends WugActivity {

    /**
     * These four arrays run in parallel: entry i of BUTTONS, ICONS, COLORS and STATES describe the
     * same state, so all four must keep the same length and order, and so must the counts array
     * built in onCreate.
     */
    private static final int[] BUTTONS = {R.id.upButton, R.id.downButton, R.id.maintenanceButton, R.id.unknownButton};
    private static final int[] ICONS = {R.drawable.i_deviceup3x, R.drawable.i_devicedown3x, R.drawable.i_devicemaintenance3x, R.drawable.i_deviceunknown3x};
    private static final int[] COLORS = {R.color.up, R.color.down, R.color.maintenance, R.color.unknown};
    private static final String[] STATES = {"Up", "Down", "Maintenance", "Unknown"};

    /**
     * Sized from BUTTONS and filled in the loop before the request is made, so the callback finds
     * every slot set.
     */
    private final DeviceCountButton[] countButtons = new DeviceCountButton[BUTTONS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_network);

        for (int i = 0; i < BUTTONS.length; i++) {
            // Copied into a final local so each anonymous listener captures its own state name;
            // Java would not let it capture the changing loop counter.
            final String state = STATES[i];
            countButtons[i] = new DeviceCountButton(this, BUTTONS[i], R.drawable.count_button_background, COLORS[i]);
            countButtons[i].setImageResource(R.id.countIcon, ICONS[i]);
            countButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MyNetworkActivity.this, DeviceListActivity.class)
                            .putExtra(DeviceListActivity.STATE, state));
                }
            });
        }

        // Issued only after the loop, because the callback writes into countButtons by index.
        wugServerInterface.getMyNetworkInformation(new Callable() {
            @Override
            public Object call() throws Exception {
                MyNetworkInfo myNetworkInfo = wugServerInterface.getMyNetworkInfo();
                // Same order as STATES (Up, Down, Maintenance, Unknown): totals 4, 2, 1, 1 put "4"
                // on the Up button and "1" on the Unknown button.
                int[] counts = {myNetworkInfo.getTotalUp(), myNetworkInfo.getTotalDown(), myNetworkInfo.getTotalMaintenance(), myNetworkInfo.getTotalUnknown()};
                for (int i = 0; i < counts.length; i++) {
                    countButtons[i].setText(R.id.countText, String.valueOf(counts[i]));
                }
                ((TextView) findViewById(R.id.totalDevices)).setText(getString(R.string.total_devices, myNetworkInfo.getTotalDevices()));
                return null;
            }
        });
    }
}
