/*
 * Shows a searchable list of time zones and returns the one the user taps to the caller.
 * loadTimeZones reads a JSON asset into allZones and sorts it once, by current offset and then by
 * name. The adapter's Filter copies allZones, or the entries that match the query, into
 * displayedZones, which is the only list the rows read. A row tap sets selectedZone and ends the
 * activity with RESULT_OK and the zone under the "data" extra. The launcher must pass a
 * "startTime" long, and allZones must be loaded before the first filter runs.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.AssetTextReader;
import com.belrazo.mepsdk.util.TimeZoneUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时区列表
 */
public class TimeZoneActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private long startTime;
    private TimeZoneAdapter adapter;

    private TimeZoneInfo selectedZone = null;
    //list of all time zones
    private ArrayList<TimeZoneInfo> allZones = new ArrayList<>();
    //filtered tiem zone list
    private List<TimeZoneInfo> displayedZones = new ArrayList<>();


    /**
     * getExtras() returns null when the intent has no extras, so the caller must always send
     * extras; a missing "startTime" key yields 0.
     */
    private long getStartTime() {
        Bundle args = getIntent().getExtras();
        return args.getLong("startTime");

    }

    /**
     * Turns the device zone ID into a query, e.g. "America/New_York" becomes "America - New York",
     * and filters the list with it. It does nothing until the adapter exists.
     */
    private void showCurrentTimeZone() {
        Calendar rightNow = Calendar.getInstance();
        TimeZone tz = rightNow.getTimeZone();

        if (adapter != null) {
            String currentZoneName = tz.getID().replace("_"," ").replace("/"," - ");
            adapter.applyFilter(currentZoneName);
        }

    }

    /**
     * Sorts by raw offset plus one hour when the zone is in daylight time right now, not at
     * startTime. For example, a +1h zone in DST gets 7200000 and sorts after a +1h zone without
     * DST at 3600000. Equal offsets fall back to the display name, ignoring case.
     */
    private final Comparator<TimeZoneInfo> zoneComparator = new Comparator<TimeZoneInfo>() {
        public int compare(TimeZoneInfo zone1, TimeZoneInfo zone2) {
            long rawOffset1 = zone1.getTimeZone().getRawOffset();
            long rawOffset2 = zone2.getTimeZone().getRawOffset();
            Calendar rightNow = GregorianCalendar.getInstance();

            if (zone1.getTimeZone().inDaylightTime(rightNow.getTime())) {
                rawOffset1 += 3600000;
            }
            if (zone2.getTimeZone().inDaylightTime(rightNow.getTime())) {
                rawOffset2 += 3600000;
            }

            if (rawOffset1 < rawOffset2) {
                return -1;
            } else if (rawOffset1 > rawOffset2) {
                return 1;
            } else {
                return zone1.getDisplayName().compareToIgnoreCase(zone2.getDisplayName());
            }
        }
    };

    /**
     * Clearing first keeps repeated calls from duplicating entries. The comparator calls
     * getTimeZone() on every entry, so each one must have a time zone once
     * TimeZoneUtils.fillZoneInfo has run. The filter keeps allZones' order, so sorting here is the
     * only sort the list gets.
     */
    public void loadTimeZones() {
        allZones.clear();

        String zonesStr = AssetTextReader.
                readAsset(BinderSdkController.getAppContext(), "time_zone_data.json");
        JsonArray jsonArray = new JsonParser().parse(zonesStr).getAsJsonArray();
        Gson gson = new Gson();
        for (JsonElement jsonElement : jsonArray) {
            TimeZoneInfo zoneInfo = gson.fromJson(jsonElement, TimeZoneInfo.class);
            TimeZoneUtils.fillZoneInfo(zoneInfo);
            allZones.add(zoneInfo);
        }

        Collections.sort(allZones, zoneComparator);
    }


    /**
     * Returns the highlighted zone only if one has been chosen; otherwise the click is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_view_add) {
            if (selectedZone != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", selectedZone);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

            }

        }
    }

    /**
     * startTime and allZones must be set before the adapter is created and filtered.
     * applyFilter("") runs asynchronously (filtering on a worker thread, publishing on the UI
     * thread), so the list stays empty until the copy of allZones is published.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_time_zone);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle(R.string.Time_Zone);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        startTime = getStartTime();
        loadTimeZones();

        adapter = new TimeZoneAdapter();
        recyclerView.setAdapter(adapter);
        adapter.applyFilter("");
    }

    /**
     * Expanding the search shows the current zone and collapsing it restores the full list. Typing
     * filters live, and submit is left to SearchView's default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItemSearch = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItemSearch);
        View searchPlate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }
        searchView.setQueryHint(getString(R.string.Search_for_time_zone));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter != null) {
                    // This branch catches the step where the user clears a non-empty query, e.g.
                    // deleting "tok". The list then jumps back to the current zone instead of the
                    // whole list. Because applyFilter stores the query at once, a second empty
                    // change then falls through to applyFilter("").
                    if (TextUtils.isEmpty(s) && !TextUtils.isEmpty(adapter.getQuery())) {
                        showCurrentTimeZone();
                    } else {
                        adapter.applyFilter(s);
                    }
                }
                return false;
            }
        });
        menuItemSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                showCurrentTimeZone();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                if (adapter != null) {
                    adapter.applyFilter("");
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow leaves without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each row shows a zone's name and offset and highlights the selected zone. A tap returns that
     * zone at once.
     */
    private class TimeZoneViewHolder extends RecyclerView.ViewHolder {
        TextView infoText;
        TextView offsetText;

        public TimeZoneViewHolder(View itemView) {
            super(itemView);

            infoText = (TextView) itemView.findViewById(R.id.tv_info);
            offsetText = (TextView) itemView.findViewById(R.id.tv_offset);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bind stores the position as an Integer tag, and this unboxes it, so the
                    // index refers to displayedZones as of the last bind.
                    int position = (int) v.getTag();
                    selectedZone = displayedZones.get(position);

                    adapter.notifyDataSetChanged();

                    if (selectedZone != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", selectedZone);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        /**
         * Rows are refreshed through notifyDataSetChanged, so the tag is reset on every rebind.
         */
        public void bind(int position) {

            itemView.setTag(Integer.valueOf(position));
            TimeZoneInfo info = displayedZones.get(position);
            infoText.setText(info.getDisplayName());
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTimeInMillis(startTime);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm a");
            simpleDateFormat.setTimeZone(info.getTimeZone());


            offsetText.setText(info.getOffset());

            // Identity comparison works because displayedZones holds the same objects as allZones,
            // and selectedZone is taken from it.
            if (info == selectedZone) {
                itemView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
                // An alpha of 26 out of 255 gives roughly a 10% tint of the branding color.
                itemView.getBackground().setAlpha(26);
            } else {
                itemView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Backed by the activity's displayedZones. The query is kept in a field because matches()
     * reads the field, not the filter's argument.
     */
    private class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneViewHolder> {
        // query/search flag
        protected String query;
        // filter
        protected Filter filter;

        // lock used for modifying list data
        protected final Object lock = new Object();

        @Override
        public void onBindViewHolder(TimeZoneViewHolder holder, int position) {
            holder.bind(position);
        }

        public String getQuery() {
            return query;
        }

        /**
         * Created lazily and reused, so every applyFilter call goes through the same Filter
         * instance.
         */
        public Filter getFilter() {
            if (filter == null) {
                filter = new ZoneFilter();
            }
            return filter;
        }

        @Override
        public int getItemCount() {
            return displayedZones.size();
        }

        /**
         * The query must be stored before filter() is called, because performFiltering on the
         * worker thread calls matches(), which reads this field.
         */
        public void applyFilter(String query) {
            this.query = query;
            Filter filter = getFilter();
            if (filter != null) {
                filter.filter(query);
            }
        }

        @Override
        public TimeZoneViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(TimeZoneActivity.this).inflate(R.layout.item_time_zone, null);
            TimeZoneViewHolder vh = new TimeZoneViewHolder(v);
            return vh;
        }

        /**
         * The Filter implementation used by this adapter.
         */
        private class ZoneFilter extends Filter {
            // implements abstract methods of Filter

            public CharSequence convertResultToString(Object resultValue) {
                return (String) resultValue;
            }

            /**
             * Runs on the Filter's worker thread. It copies allZones under the lock and returns a
             * new list, either the matches or the full copy for a null or empty prefix, so
             * displayedZones never aliases allZones.
             */
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (prefix != null && prefix.length() != 0) {
                    ArrayList values;
                    synchronized (lock) {
                        values = new ArrayList(allZones);
                    }

                    final int count = values.size();
                    final ArrayList newValues = new ArrayList();

                    for (int i = 0; i < count; i++) {
                        // The prefix only decides whether to filter, and matching itself uses the
                        // adapter's query field set by applyFilter.
                        final TimeZoneInfo value = (TimeZoneInfo) values.get(i);

                        if (matches(value)) {
                            newValues.add(value);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                } else {

                    // no filter, use entire list
                    ArrayList values;
                    synchronized (lock) {
                        values = new ArrayList(allZones);
                    }

                    results.values = values;
                    results.count = values.size();
                }

                return results;
            }

            /**
             * Runs on the UI thread and swaps in the new list. selectedZone is left as it is, so
             * it stays highlighted if it is still shown.
             */
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                displayedZones = (List) results.values;
                notifyDataSetChanged();
            }
        }

        /**
         * Case-insensitive substring match on display name, offset, short name or alias. Display
         * name and offset must be non-null, while short name and alias may be null. Locale.ENGLISH
         * keeps the lowercasing the same whatever the device locale is, e.g. "IST" becomes "ist"
         * even on Turkish devices.
         */
        protected boolean matches(TimeZoneInfo zone) {
            if (TextUtils.isEmpty(query)) {
                return true;
            }
            String lowerQuery = query.toLowerCase(Locale.ENGLISH);

            return zone.getDisplayName().toLowerCase(Locale.ENGLISH).contains(lowerQuery)
                    || zone.getOffset().toLowerCase(Locale.ENGLISH).contains(lowerQuery)
                    || (zone.getShortName() != null && zone.getShortName().toLowerCase(Locale.ENGLISH).contains(lowerQuery))
                    || (zone.getAlias() != null && zone.getAlias().toLowerCase(Locale.ENGLISH).contains(lowerQuery));
        }
    }
}
