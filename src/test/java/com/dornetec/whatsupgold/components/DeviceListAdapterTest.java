/*
 * Checks that DeviceListAdapter shows each device's name, its address with the host name, and a
 * state icon, without any server involved. Rows are created and bound directly through the adapter
 * against a bare RecyclerView inside a plain activity.
 */
package com.dornetec.whatsupgold.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornetec.whatsupgold.R;
import com.dornetec.whatsupgold.domain.Device;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListAdapterTest {

    @Test
    public void rowsShowNameAddressAndTheIconOfTheirState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The third and fourth values agree for every device except db.lan (Up, Down), whose
        // expected icon is the up/down monitor one rather than plain up.
        ArrayList<Device> devices = new ArrayList<>(Arrays.asList(
                new Device("web.lan", "192.0.2.1", "Up", "Up", "web", "1"),
                new Device("db.lan", "192.0.2.2", "Up", "Down", "db", "2"),
                new Device("nas.lan", "192.0.2.3", "Down", "Down", "nas", "3"),
                new Device("sw.lan", "192.0.2.4", "Maintenance", "Maintenance", "sw", "4"),
                new Device("cam.lan", "192.0.2.5", "Unknown", "Unknown", "cam", "5")));
        // Indexed like devices.
        int[] icons = {R.drawable.i_deviceup3x, R.drawable.i_deviceupdownmonitor3x, R.drawable.i_devicedown3x,
                R.drawable.i_devicemaintenance3x, R.drawable.i_deviceunknown3x};

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        DeviceListAdapter adapter = new DeviceListAdapter(activity, devices);

        for (int i = 0; i < devices.size(); i++) {
            // View type 0 is passed; each row is bound and checked on its own, never added to the
            // list.
            DeviceListAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            assertEquals(devices.get(i).getName(), ((TextView) row.itemView.findViewById(R.id.deviceName)).getText().toString());
            // The address follows the index: row i holds 192.0.2.(i + 1).
            assertEquals("192.0.2." + (i + 1) + " (Host: " + devices.get(i).getHostname() + ")",
                    ((TextView) row.itemView.findViewById(R.id.deviceIPAddress)).getText().toString());
            ImageView icon = row.itemView.findViewById(R.id.deviceIcon);
            // The device name is the assertion message, so a failure names the row.
            assertEquals(devices.get(i).getName(), icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // a list not yet loaded has no rows
        assertEquals(0, new DeviceListAdapter(activity, null).getItemCount());
    }
}
