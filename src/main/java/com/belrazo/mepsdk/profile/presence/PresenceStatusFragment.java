/*
 * Shows the user's presence statuses in a list with a toolbar, an add button and a hint whose
 * visibility follows the current presence. The presenter is built with the fragment, for the
 * account from the profile settings, and attached in onViewCreated; it fills the adapter through
 * refreshList, and failures come back through showError. Selecting a row asks the presenter to set
 * that status, and editing and adding are handed to the PresenceStatusListener. Deleting goes
 * through a confirmation dialog whose positive button returns to onClickPositive with the message
 * packed in its arguments.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.PresenceManager.PresenceData;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.common.AlertDialog.AlertDialogBuilder;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

public class PresenceStatusFragment extends BaseFragment implements PresenceStatusView {

    /**
     * Navigation callbacks supplied by the host through setListener; each call site skips them
     * while unset.
     */
    interface PresenceStatusListener {
        void onAdd();
        void onEdit(PresenceMessage item);
        void onBack();
    }

    private PresenceStatusListener listener;

    private PresenceStatusAdapter adapter;
    private View disableHintView;

    /**
     * Both are field initializers, so the presenter exists before any lifecycle method and
     * onDestroy always has an instance to clean up.
     */
    private final OrgMember account = MyProfileInteractorImpl.getInstance().getSettings();
    private final PresenceStatusPresenter presenter = new PresenceStatusPresenterImpl(account);

    private final PresenceStatusAdapter.PresenceStatusListener adapterListener =
            new PresenceStatusAdapter.PresenceStatusListener() {

        @Override
        public void onSelectMessage(PresenceMessage message) {
            presenter.updateStatus(message);
        }

        @Override
        public void onEditMessage(PresenceMessage message) {
            if (listener != null) {
                listener.onEdit(message);
            }
        }

        @Override
        public void onDeleteMessage(PresenceMessage message) {
            showDeleteDialog(message);
        }
    };

    public PresenceStatusFragment() {
        super();
        // Built once per fragment instance; each RecyclerView created in onViewCreated reuses it.
        adapter = new PresenceStatusAdapter(adapterListener);
    }

    @Override
    public void refreshList() {
        adapter.setItems(presenter.getItems());
    }

    @Override
    public void onClickPositive(AlertDialog alertDialog) {
        super.onClickPositive(alertDialog);
        // Only the delete dialog acts on confirmation; other tags, or a dialog without arguments,
        // get just the base handling.
        String type = alertDialog.getTag();
        Bundle arguments = alertDialog.getArguments();
        if (arguments == null) {
            return;
        }
        if ("delete_presence_status".equals(type)) {
            // The message travels as a nested bundle under "entity", as packed by
            // showDeleteDialog.
            PresenceMessage s = PresenceMessage.fromBundle(arguments.getBundle("entity"));
            presenter.deleteStatus(s);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_presence, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if ( listener != null ) {
                listener.onBack();
            }
            // Consumed here so the home press is not handled further.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment's toolbar becomes the activity's action bar; the options menu is enabled
        // only when that action bar exists, so the home button reaches onOptionsItemSelected.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.edit_presence_toolbar);
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        RecyclerView list = (RecyclerView) view.findViewById(R.id.edit_presence_status_list);
        FixedLinearLayoutManager manager = new FixedLinearLayoutManager(getContext());
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        view.findViewById(R.id.edit_presence_status_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdd();
                }
            }
        });
        disableHintView = view.findViewById(R.id.edit_presence_status_disable_hint);
        // Attached after the list and hint are bound, since attaching refreshes the list at once.
        presenter.attachView(this);
    }

    /**
     * Example: a presence of 200 that is neither busy nor customized gives false, so showPresence
     * shows the hint; any other code, or a customized one, gives true and hides it. Null and busy
     * presences give false.
     */
    private static boolean isStatusError(PresenceData status) {
        if (status == null) {
            return false;
        }
        if (status.isBusy()) {
            return false;
        }
        return status.status != 200 || status.customized;
    }

    private void showDeleteDialog(PresenceMessage item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A null item gets no dialog, so onClickPositive never receives an empty entity from here.
        if (item == null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.Delete_Status);
        builder.setMessage(R.string.You_wont_be_able_to_recover);
        builder.setPositiveButtonWithColor(R.string.Delete, this,
                BinderSdkController.getColor(R.color.mxColorDanger));
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle bundle = new Bundle();
        bundle.putBundle("entity", item.toBundle());
        builder.setArguments(bundle);
        super.showDialog(builder.build(), "delete_presence_status");
    }

    @Override
    public void showError(int code) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        // 3000: no network connection
        if (code == 3000) {
            builder.setTitle(R.string.No_Internet_Connection);
            builder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
            builder.setPositiveButton(R.string.OK, this);
        } else {
            builder.setTitle(R.string.Something_went_wrong);
            builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
            builder.setPositiveButton(R.string.OK, this);
        }
        super.showDialog(builder.build(), "error");
    }

    @Override
    public void showPresence(PresenceData p) {
        // Any progress still shown ends when a presence arrives.
        hideProgress();
        adapter.setCurrentPresence(p);
        if (isStatusError(p)) {
            disableHintView.setVisibility(View.GONE);
        } else {
            disableHintView.setVisibility(View.VISIBLE);
        }
    }

    void setListener(PresenceStatusListener listener) {
        this.listener = listener;
    }
}
