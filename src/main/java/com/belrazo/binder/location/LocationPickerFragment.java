/*
 * Place picker screen combining a map area, a list of nearby places and an autocomplete search
 * field. Map work goes to a PageToolbarPresenter from the service factory, which receives this
 * fragment's lifecycle calls and the DefaultLocationPresenter. That presenter drives the fragment
 * through the LocationPickerView methods: it fills the place and suggestion adapters, toggles
 * progress and sets selectedPlace. Tapping the search field enters a search mode that hides the
 * action bar and map and shows results in the shared list; back or a pick leaves it.
 * confirmSelection returns selectedPlace to the calling activity.
 */
package com.belrazo.binder.location;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity.BackPressHandler;
import com.belrazo.binder.base.FragmentPresenterCallbacks;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.pagemenu.PageToolbarPresenter;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.ModelHolder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class LocationPickerFragment extends
        PresenterFragment<LocationPickerPresenter> implements LocationPickerView, View.OnClickListener, ActionBarProvider, BackPressHandler {

    private static final String TAG = LocationPickerFragment.class.getSimpleName();
    /**
     * Starts as an empty PlaceData, so label updates and confirmSelection work before anything is
     * picked. It is replaced when a list row is tapped or the presenter sets a place.
     */
    public PlaceData selectedPlace = new PlaceData();
    public TextView addressText;
    public Drawable pinIcon;
    private Drawable currentPositionIcon;
    private RelativeLayout mapLayout;
    public AutoCompleteTextView searchField;
    private ImageButton myLocationButton;
    public ProgressBar progressBar;
    /**
     * The list view shows poiAdapter normally and searchAdapter in search mode; both are created
     * in onViewCreated.
     */
    private PlaceAdapter poiAdapter;
    public PlaceAdapter searchAdapter;
    private ActionBarView actionBar;
    private ListView poiListView;
    /**
     * Stays null when the service factory returns no holder.
     */
    private PageToolbarPresenter mapPresenter;

    /**
     * Handles picks from the search field's autocomplete dropdown, identified by position in that
     * dropdown.
     */
    private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onPoiSelected(position);
        }
    };

    private void reloadLocation() {
        loadPois();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean toAnimate) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                // Kept so search mode can hide the bar, and so the list click handler can tell
                // which mode is active from its visibility.
                actionBar = actionBarView;

                String title = TextUtils.isEmpty(null) ? getString(R.string.Location) : null;
                actionBar.setRightBoldText(R.string.Send);
                actionBar.setLeftText(R.string.Cancel);
                actionBar.setTitle(title);
                actionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Cancel finishes the activity without setting a result; the right-hand
                        // button goes through reloadLocation to loadPois.
                        if (id == R.id.btn_left_text) {
                            ViewUtils.finishStackActivity(getActivity());
                        } else if (id == R.id.btn_right_text) {
                            reloadLocation();
                        }
                    }
                });
            }
        };
    }

    @Override
    public boolean handleBackPress() {
        // A hidden map layout means search mode is on, so back leaves search mode and is consumed.
        // Otherwise, false lets the activity handle back.
        if (!mapLayout.isShown()) {
            setSearchMode(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards the dropdown position to the map presenter, refreshes the label from selectedPlace
     * and leaves search mode.
     */
    public void onPoiSelected(int index) {
        if (mapPresenter != null) {
            mapPresenter.setMode(index);
        }
        updateAddressLabel();
        setSearchMode(false);
    }

    /**
     * Entering search mode hides the action bar and map and shows search results in the shared
     * list. Leaving it restores both, puts poiAdapter back, empties the field and the old results
     * and hides the keyboard. Progress is hidden in both cases.
     */
    public void setSearchMode(boolean is) {
        if (is) {
            if (actionBar != null) {
                actionBar.setVisibility(View.GONE);
            }
            if (mapLayout != null) {
                mapLayout.setVisibility(View.GONE);
            }
            poiListView.setAdapter(searchAdapter);
            progressBar.setVisibility(View.GONE);
        } else {
            if (actionBar != null) {
                actionBar.setVisibility(View.VISIBLE);
            }
            if (mapLayout != null) {
                mapLayout.setVisibility(View.VISIBLE);
            }
            poiListView.setAdapter(poiAdapter);
            // Clearing the text also fires afterTextChanged with an empty input, which hides the
            // progress bar as well.
            searchField.setText("");
            AppUiUtils.hideSoftKeyboard(getActivity(), searchField);
            searchAdapter.clearItems();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the my-location button after it resets the label to the current position.
     */
    public void refresh() {
        if (mapPresenter != null) {
            mapPresenter.hide();
        }
    }

    @Override
    public void clearPois() {
        if (poiAdapter == null) {
            return;
        }
        // selectedPosition is reset to 0 together with emptying the items.
        poiAdapter.selectedPosition = 0;
        poiAdapter.clearItems();
    }

    public void loadPois() {
        if (mapPresenter != null) {
            mapPresenter.clear();
        }
    }

    /**
     * The icon is visible only because onViewCreated gave it bounds; setCompoundDrawables does not
     * size it.
     */
    public void showCurrentLocation() {
        if (addressText != null) {
            addressText.setText(getString(R.string.current_location));
            addressText.setCompoundDrawables(currentPositionIcon, null, null, null);
        }
    }

    public void showThisLocation() {
        if (addressText != null) {
            addressText.setText(getString(R.string.this_location));
            addressText.setCompoundDrawables(pinIcon, null, null, null);
        }
    }

    /**
     * Text from the keyboard's search action goes to the map presenter's setTitle.
     */
    public void searchLocation(String search) {
        if (mapPresenter != null) {
            mapPresenter.setTitle(search);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (mapPresenter != null) {
            // Every activity result is forwarded to the map presenter together with this fragment.
            mapPresenter.onActivityResult(this, requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only a tap on the search field enters search mode here.
        if (id == R.id.et_map_search) {
            setSearchMode(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker presenter must exist before the map presenter is wired, since setPresenter
        // receives it.
        presenter = new DefaultLocationPresenter();
        presenter.showSuggestions(null);
        // When the holder is null, mapPresenter stays null and each map call below is skipped by
        // its null check.
        ModelHolder modelHolder = BinderSdkController.getInstance().getServiceFactory();
        if (modelHolder != null) {
            mapPresenter = modelHolder.getModel();
            mapPresenter.setPresenter(presenter);
            mapPresenter.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onDestroy() {
        if (mapPresenter != null) {
            // Detach is reported once, in onDestroy, while attach is reported on every onResume,
            // before super.onResume runs.
            mapPresenter.onFragmentDetached(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mapPresenter != null) {
            mapPresenter.onFragmentAttached(this);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (mapPresenter != null) {
            mapPresenter.onStop(this);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mapPresenter != null) {
            // The map presenter sees the root view before this fragment looks up its own children.
            mapPresenter.onViewCreated(this, view, savedInstanceState);
        }

        currentPositionIcon = getResources().getDrawable(R.drawable.location_current_position);
        // setCompoundDrawables uses the drawable's own bounds, so each icon is sized here to its
        // minimum width and height; without bounds it would draw nothing.
        currentPositionIcon.setBounds(0, 0, currentPositionIcon.getMinimumWidth(),
                currentPositionIcon.getMinimumHeight());

        pinIcon = getResources().getDrawable(R.drawable.location_pin_2);
        pinIcon.setBounds(0, 0, pinIcon.getMinimumWidth(),
                pinIcon.getMinimumHeight());

        addressText = (TextView) view.findViewById(R.id.tv_map_select_address);
        addressText.setText(getString(R.string.current_location));
        mapLayout = (RelativeLayout) view.findViewById(R.id.rl_map_view_layout);
        searchField = (AutoCompleteTextView) view.findViewById(R.id.et_map_search);
        searchField.setOnClickListener(this);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any non-empty text, spaces included, starts a search; empty text only hides the
                // progress bar. Other editor actions return false so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search = searchField.getText().toString();
                    if (!TextUtils.isEmpty(search)) {
                        searchLocation(search);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable input) {
                // Emptying the field hides the progress bar, covering both manual deletion and the
                // reset in setSearchMode.
                if (input.toString().length() == 0) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        searchField.setOnItemClickListener(suggestionClickListener);
        searchAdapter = new PlaceAdapter(getActivity());
        poiListView = (ListView) view.findViewById(R.id.map_poi_list);
        progressBar = (ProgressBar) view.findViewById(R.id.map_progress_loading);
        poiAdapter = new PlaceAdapter(getActivity());
        poiListView.setAdapter(poiAdapter);
        // The same list serves both modes. A visible action bar means normal mode, where the
        // tapped place is highlighted and selected. In search mode, the row comes from
        // searchAdapter, its address is trimmed and search mode is closed.
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick position:" + position);
                if (mapPresenter != null) {
                    // The map is shown on every row tap, before the selection is applied.
                    mapPresenter.show();
                }
                if (actionBar.isShown()) {
                    poiAdapter.selectedPosition = position;
                    poiAdapter.notifyDataSetChanged();
                    selectedPlace = poiAdapter.getItem(position);
                    selectPlace(selectedPlace);
                    updateAddressLabel();
                } else {
                    selectedPlace = searchAdapter.getItem(position);
                    // Leading and trailing spaces are cut from the address before the place is
                    // passed on and shown.
                    selectedPlace.setAddress(selectedPlace.getAddress().trim());
                    selectPlace(selectedPlace);
                    updateAddressLabel();
                    setSearchMode(false);
                }
            }
        });
        myLocationButton = (ImageButton) view.findViewById(R.id.mx_my_location);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Resets the label and icon to the current position before refresh asks the map
                // presenter to hide.
                addressText.setText(getString(R.string.current_location));
                addressText.setCompoundDrawables(currentPositionIcon, null, null, null);
                refresh();
            }
        });
        if (presenter != null) {
            // Attached last, once every view field above is set, because callbacks such as
            // showPois and setResultsVisible use those fields.
            presenter.attachView((LocationPickerView) this);
        }
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateAddressLabel() {
        // The pin icon is always set. The text prefers the label, then the address, then the
        // generic this-location string, and whitespace-only values count as empty. Example: a
        // label of two spaces with a non-blank address shows the address.
        addressText.setCompoundDrawables(pinIcon, null, null, null);
        if (!TextUtils.isEmpty(selectedPlace.getLabel()) && !TextUtils.isEmpty(selectedPlace.getLabel().trim())) {
            addressText.setText(selectedPlace.getLabel());
        } else if (!TextUtils.isEmpty(selectedPlace.getAddress()) && !TextUtils.isEmpty(selectedPlace.getAddress().trim())) {
            addressText.setText(selectedPlace.getAddress());
        } else {
            addressText.setText(getString(R.string.this_location));
        }
    }

    public void returnPlace(PlaceData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The picked place travels as a Serializable under the key "place"; -1 is the value of
        // Activity.RESULT_OK.
        bundle.putSerializable("place", data);
        intent.putExtras(bundle);
        ViewUtils.setResultAndFinish(getActivity(), -1, intent);
    }

    @Override
    public void setResultsVisible(boolean visible) {
        // The place list and the my-location button are shown and hidden together.
        if (visible) {
            poiListView.setVisibility(View.VISIBLE);
            myLocationButton.setVisibility(View.VISIBLE);
        } else {
            poiListView.setVisibility(View.GONE);
            myLocationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void confirmSelection() {
        // With no place set, nothing is returned and the screen stays open.
        if (selectedPlace != null) {
            returnPlace(selectedPlace);
        }
    }

    @Override
    public void showPois(ArrayList<PlaceData> pois) {
        if (poiAdapter == null) {
            return;
        }
        // Resets selectedPosition to 0 and replaces the whole list rather than appending to it.
        poiAdapter.selectedPosition = 0;
        poiAdapter.clearItems();
        poiAdapter.addAll(pois);
    }

    @Override
    public void setSelectedAddress(String address, String placeId) {
        // Changes the current selectedPlace object in place; with no place set, the values are
        // dropped.
        if (selectedPlace != null) {
            selectedPlace.setLabel(address);
            selectedPlace.setPlaceId(placeId);
        }
    }

    public void selectPlace(PlaceData data) {
        if (mapPresenter != null) {
            mapPresenter.selectPlace(data);
        }
    }

    @Override
    public void showSuggestions(ArrayList<PlaceData> suggestions) {
        // A null list is ignored, so existing results stay; otherwise the results are replaced.
        if ((searchAdapter != null) && (suggestions != null)) {
            searchAdapter.clearItems();
            searchAdapter.addAll(suggestions);
        }
    }

    @Override
    public void setSelectedPlace(PlaceData place, boolean updateSearchField, boolean isCurrentLocation) {
        // The place is always replaced. The label changes only when updateSearchField is true,
        // using either the current-position icon and text or the pin and this-location text.
        selectedPlace = place;
        if (updateSearchField) {
            if (isCurrentLocation) {
                showCurrentLocation();
            } else {
                showThisLocation();
            }
        }
    }

    @Override
    public void setAutoCompleteAdapter(LocationSearchAdapter adapter) {
        // Ignored before onViewCreated has found the search field, and for a null adapter.
        if ((searchField != null) && (adapter != null)) {
            searchField.setAdapter(adapter);
        }
    }
}
