/*
 * Shows a selectable list of dial-in numbers and hands the chosen one back to the calling
 * activity. onCreate reads the current location and number from the arguments and creates the
 * presenter. onViewCreated builds the adapter from them and only then attaches the presenter,
 * which pushes the telephone number list into the adapter through setListItems. Tapping a row
 * finishes the activity with RESULT_OK, putting the row's value and key under the same extras keys
 * the fragment reads on creation.
 */
package com.belrazo.binder.ui.meet.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.KeyValue;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.List;

/**
 * Provides UI for select region
 */
public class SelectRegionFragment extends BaseFragment implements RegionView, ActionBarProvider, AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;
    private DialInLocationAdapter adapter;

    private RegionPresenter presenter;
    /**
     * Current selection taken from the arguments and passed to the adapter; null when the extra is
     * absent.
     */
    private String location;
    private String number;

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        ActionBarConfig config = new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView config) {
                config.setTitle(R.string.country_or_region);
                config.hideLeftText();
                config.setRightText(R.string.Cancel);
            }
        };
        return config;
    }

    private void onClose() {
        ViewUtils.finishStackActivity(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Only the right action-bar text, labelled Cancel, closes the screen; other clicks are
        // ignored.
        if (v.getId() == R.id.btn_right_text) {
            onClose();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The casts require these extras to be Strings or absent; any other type throws
        // ClassCastException.
        location = (String) super.getArguments().get("extra_key_location");
        number = (String) super.getArguments().get("extra_key_number");
        presenter = new RegionPresenterImpl();
        // The presenter has no model, and the view is attached later in onViewCreated, once the
        // adapter exists.
        presenter.bindModel(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_select_region, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Only the view reference is dropped here and cleanup waits for onDestroy, so if the
            // view is rebuilt the same presenter is attached again.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        KeyValue item = adapter.getItem(position);
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // The value is stored under the location key and the key under the number key, matching
        // what onCreate reads.
        bundle.putString("extra_key_location", item.getValue());
        bundle.putString("extra_key_number", item.getKey());
        data.putExtras(bundle);
        ViewUtils.setResultAndFinish(getActivity(), Activity.RESULT_OK, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) mRootView.findViewById(android.R.id.list);
        adapter = new DialInLocationAdapter(getActivity(), location, number);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Attaching must come after the adapter is created, because setListItems ignores items
        // while the adapter is null and attaching earlier would lose the list.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void setListItems(List<KeyValue> items) {
        if (adapter != null) {
            // Items are appended rather than replaced; this does not duplicate entries, because
            // onViewCreated creates a new adapter before each attach.
            adapter.addAll(items);
        }
    }

}
