/*
 * Shows a selectable list of string options whose setup comes entirely from fragment arguments.
 * arg_data gives the options, arg_select the preselected ones, arg_choose the adapter's choice
 * mode and arg_request_code the toolbar title. The adapter reports selection changes through
 * onSelectionChanged, which relabels the Clear button, and the host reads the result with
 * getSelectedItems.
 */
package com.belrazo.mepsdk.transaction;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.mepsdk.R;

import java.util.List;

public class TransactionTypeFragment extends BaseFragment implements TransactionTypeAdapter.TypeSelectionListener, View.OnClickListener {

    public static final String TAG = TransactionTypeFragment.class.getSimpleName();

    private List<String> selectedArgs;
    private RecyclerView recyclerView;
    private TransactionTypeAdapter adapter;
    private TextView clearButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, since getArguments is used without a null check; without
        // arg_data, selectedArgs stays null and is passed to the adapter as is.
        if (getArguments().containsKey("arg_data")) {
            selectedArgs = getArguments().getStringArrayList("arg_data");
        }
        adapter = new TransactionTypeAdapter(getActivity(), this);

        if (getArguments().containsKey("arg_choose")){
            String choiceMode = getArguments().getString("arg_choose");
            adapter.setChoiceMode(choiceMode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_type, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        clearButton = (TextView) view.findViewById(R.id.tv_clear);
        clearButton.setOnClickListener(this);

        // onSelectionChanged needs clearButton, so it runs after the lookup above; the initial
        // label follows the preselection, for example two preselected options give the Clear_x
        // label with 2.
        adapter.setSelectedItems(getSelectedArgs());
        adapter.setItems(selectedArgs);
        onSelectionChanged(getSelectedArgs());

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Only codes 201, 202 and 203 set a title; any other value, including the 0 that getInt
        // returns for a missing key, leaves the toolbar title unchanged.
        int requestCode = getArguments().getInt("arg_request_code");
        if (requestCode == 201){
            toolbar.setTitle(R.string.Transaction_Type);
        } else if (requestCode == 202){
            toolbar.setTitle(R.string.Beneficiary);
        } else if (requestCode == 203){
            toolbar.setTitle(R.string.Currency);
        }
    }

    /**
     * Reads the bundle on each call and returns null when arg_select was not supplied.
     */
    private List<String> getSelectedArgs (){
        if (getArguments().containsKey("arg_select")) {
            return getArguments().getStringArrayList("arg_select");
        }
        return null;

    }

    /**
     * Returns null until onCreate has created the adapter.
     */
    public List<String> getSelectedItems(){
        if (adapter != null){
            return adapter.getSelectedItems();
        }
        return null;
    }

    @Override
    public void onSelectionChanged(List<String> selectedItems) {
        // The button stays visible in both cases; with no selection it is disabled and shows the
        // plain Clear label.
        if (selectedItems == null || selectedItems.isEmpty()){
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setEnabled(false);
            clearButton.setText(getString(R.string.Clear));
        } else {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setEnabled(true);
            clearButton.setText(BinderSdkController.getFormattedString(R.string.Clear_x, new Object[]{selectedItems.size()}));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the adapter's selection is cleared and redrawn; the Clear label changes only when
        // onSelectionChanged is next called.
        if (id == R.id.tv_clear){
            if (adapter != null){
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
