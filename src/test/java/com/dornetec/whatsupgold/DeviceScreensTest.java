/*
 * Drives the device list and device details screens end to end against the server started by
 * startServer, which serves a fixed set of devices from its data file. Most tests log in, tap Up
 * on My Network, start DeviceListActivity from the intent that tap produced, and then poll with
 * waitFor until the adapter holds the expected rows. Polling is needed because server answers
 * reach the screen through the main looper. The checks cover paging, search and its saved
 * suggestion, opening a row, and switching maintenance on and off.
 */
package com.dornetec.whatsupgold;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class DeviceScreensTest extends StubServerTest {

    /** Logs in, then taps the Up button of My Network. */
    private Intent openUpList() throws Exception {
        MyNetworkActivity myNetwork = start(MyNetworkActivity.class, logInToMyNetwork(false));
        myNetwork.findViewById(R.id.upButton).performClick();
        // The tap itself starts nothing that runs; callers start DeviceListActivity from this
        // intent, which carries the Up state as its STATE extra.
        return nextStarted(myNetwork, DeviceListActivity.class);
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, not the whole adapter, so a
     * list longer than the visible area gives fewer names than rows() counts.
     */
    private static List<String> names(DeviceListActivity list) {
        RecyclerView view = list.findViewById(R.id.deviceList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            names.add(((TextView) view.getChildAt(i).findViewById(R.id.deviceName)).getText().toString());
        }
        return names;
    }

    private static int rows(DeviceListActivity list) {
        return ((RecyclerView) list.findViewById(R.id.deviceList)).getAdapter().getItemCount();
    }

    @Test
    public void aStateListsItsDevices() throws Exception {
        // A page size of 100 is larger than the four Up devices, so one request returns all of
        // them.
        startServer(600, 100);
        DeviceListActivity list = start(DeviceListActivity.class, openUpList());
        waitFor(() -> rows(list) == 4);
        assertEquals(List.of("core-router", "web-01", "web-02", "mail"), names(list));
    }

    @Test
    public void theEndOfTheListAppendsTheNextPage() throws Exception {
        // pages of 3: the first page does not fill the screen, so its end is reached at once
        startServer(600, 3);
        DeviceListActivity list = start(DeviceListActivity.class, openUpList());
        // Four rows need a second request: the server answers the first request with three devices
        // and nextPageId 3, then answers pageId 3 with the fourth device and no paging. Four names
        // in the original order show that the next page was appended after the first.
        waitFor(() -> rows(list) == 4);
        assertEquals(List.of("core-router", "web-01", "web-02", "mail"), names(list));
    }

    @Test
    public void aSearchNarrowsTheListAndIsOfferedAgain() throws Exception {
        startServer(600, 100);
        // Built through a controller rather than start() because the search later arrives at the
        // same activity as a new intent.
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class, openUpList()).setup();
        DeviceListActivity list = controller.get();
        waitFor(() -> rows(list) == 4);

        // The query is upper case, but the server lowercases both the query and each device's
        // name, host and address before matching, so WEB finds web-01 and web-02.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "WEB"));
        waitFor(() -> rows(list) == 2);
        assertEquals(List.of("web-01", "web-02"), names(list));

        Uri suggestions = Uri.parse("content://com.example.SearchHistoryProvider/search_suggest_query");
        List<String> offered = new ArrayList<>();
        // Each try appends to offered, and the wait ends at the first try that finds any rows, so
        // the list holds the results of exactly one read.
        waitFor(() -> {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(suggestions, null, null, new String[]{""}, null)) {
                while (cursor.moveToNext()) {
                    offered.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
                }
            }
            return !offered.isEmpty();
        });
        // Exactly the query as typed, offered once.
        assertEquals(List.of("WEB"), offered);
    }

    @Test
    public void aRowOpensItsDevice() throws Exception {
        startServer(600, 100);
        DeviceListActivity list = start(DeviceListActivity.class, openUpList());
        waitFor(() -> rows(list) == 4);
        ((RecyclerView) list.findViewById(R.id.deviceList)).getChildAt(2).performClick();

        // Child 2 is the third row, web-02; the details screen is started from the intent that
        // click produced.
        DeviceDetailsActivity details = start(DeviceDetailsActivity.class, nextStarted(list, DeviceDetailsActivity.class));
        waitFor(() -> ((TextView) details.findViewById(R.id.deviceDetails)).length() > 0);
        // The expected text follows web-02's entry in the server's data file, and its one down
        // monitor shows type, reason and last change time.
        assertEquals("web-02\n192.0.2.22 (Host: web-02.example.net)\nState: Up\nRole: Server\nBrand: Dell\n"
                + "Notes: Public web site\nActive monitors: 3", ((TextView) details.findViewById(R.id.deviceDetails)).getText().toString());
        assertEquals("HTTP: Down, Connection refused (2026-12-01T08:15:00Z)\n",
                ((TextView) details.findViewById(R.id.downMonitors)).getText().toString());
    }

    @Test
    public void maintenanceGoesOnAndOff() throws Exception {
        startServer(600, 100);
        logInToMyNetwork(false);
        // Opened directly with id 2 rather than through the list; the login beforehand is still
        // needed, because the server refuses every request except the token request unless it
        // carries a valid access token.
        DeviceDetailsActivity details = start(DeviceDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceDetailsActivity.class).putExtra(DeviceDetailsActivity.ID, "2"));
        TextView shown = details.findViewById(R.id.deviceDetails);
        waitFor(() -> shown.getText().toString().contains("State: Up"));

        // Each click is expected to flip the server's maintenance flag; while the flag is set, the
        // server reports the device's states as Maintenance.
        details.findViewById(R.id.maintenance).performClick();
        waitFor(() -> shown.getText().toString().contains("State: Maintenance"));
        details.findViewById(R.id.maintenance).performClick();
        waitFor(() -> shown.getText().toString().contains("State: Up"));
    }
}
