/*
 * Lists the devices of the state given in the intent extra, loading them a page at a time into one
 * list that backs the RecyclerView adapter. loadDevices asks the server for a page using the
 * current state, page id and search, then appends the returned devices; an empty page id means the
 * first page. Scrolling to the bottom loads the next page when the server gave a non-empty
 * next-page id and no load is running. A search intent saves the query to recent suggestions,
 * empties the list and starts again from the first page. Tapping a device opens its details.
 */
package com.dornetec.whatsupgold;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import com.dornetec.whatsupgold.components.DeviceListAdapter;
import com.dornetec.whatsupgold.components.DeviceListDivider;
import com.dornetec.whatsupgold.components.SearchHistoryProvider;
import com.dornetec.whatsupgold.domain.Device;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The devices of one state, a page at a time, narrowed by a search.
 * Searches (typed or picked from the recent ones) arrive as ACTION_SEARCH intents.
 */
public class DeviceListActivity extends WugActivity implements DeviceListAdapter.ClickListener {

    public static final String STATE = "state";

    /**
     * The adapter is built on this same list, so changes made here show once notifyDataSetChanged
     * is called.
     */
    private final ArrayList<Device> devices = new ArrayList<>();
    private DeviceListAdapter adapter;
    private String state;
    /**
     * Null until a search arrives, so the first load goes out without search text.
     */
    private String search;
    /**
     * True while a page request is open, so repeated scroll events at the end of the list don't
     * request the same page again.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        state = getIntent().getStringExtra(STATE);

        SearchView searchView = findViewById(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        RecyclerView deviceList = findViewById(R.id.deviceList);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.addItemDecoration(new DeviceListDivider(this));
        adapter = new DeviceListAdapter(this, devices);
        adapter.setOnClickListener(this);
        deviceList.setAdapter(adapter);
        deviceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // At the end of the list: append the next page, if there is one
                if (!loading && !recyclerView.canScrollVertically(1) && !wugServerInterface.getNextPageId().isEmpty()) {
                    loadDevices(wugServerInterface.getNextPageId());
                }
            }
        });

        // An empty page id asks for the first page.
        loadDevices("");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            search = intent.getStringExtra(SearchManager.QUERY);
            new SearchRecentSuggestions(this, SearchHistoryProvider.AUTHORITY, SearchHistoryProvider.MODE).saveRecentQuery(search, null);
            // Cleared before loading so the new results replace the old ones rather than follow
            // them.
            devices.clear();
            adapter.notifyDataSetChanged();
            loadDevices("");
        }
    }

    /**
     * loading is reset only in the callback; until it runs, scrolling starts no further loads.
     */
    private void loadDevices(String pageId) {
        loading = true;
        wugServerInterface.getDeviceListInfo(state, pageId, search, new Callable() {
            @Override
            public Object call() throws Exception {
                devices.addAll(wugServerInterface.getNextPageOfDevices());
                adapter.notifyDataSetChanged();
                loading = false;
                return null;
            }
        });
    }

    @Override
    public void onItemClick(View v, String id, String name) {
        startActivity(new Intent(this, DeviceDetailsActivity.class).putExtra(DeviceDetailsActivity.ID, id));
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onItemLongClick(View v, int position) {
    }
}
