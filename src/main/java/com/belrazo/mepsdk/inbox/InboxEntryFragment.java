/*
 * Runs the inbox screen, which holds two lists: new clients and pending conversations. Their
 * contents come from an InboxEntryPresenter2 that is created in onCreate and attached in
 * onViewCreated. Presenter calls arrive through the InboxEntryView methods. Each adapter reports
 * its counts back through a listener that sets the section titles and the empty view. Clicking a
 * new client either opens social channel creation or asks the presenter to add the contact.
 * Clicking a pending item asks the presenter to resend, and the outcome comes back as a resend
 * state on the pending adapter. A local close broadcast finishes the host activity.
 */
package com.belrazo.mepsdk.inbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.card.MaterialCardView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.mepsdk.social.CreateSocialChannelActivity;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.MXNoDataView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Shows new clients and pending conversations with a search filter. While searching, presenter
 * pushes are held back so that they do not overwrite the filtered lists, and are applied when
 * search collapses.
 */
public class InboxEntryFragment extends BaseFragment implements InboxEntryView {

    private String TAG = InboxEntryFragment.class.getSimpleName();

    private TextView newClientsTitle;
    private TextView pendingTitle;
    private MaterialCardView newClientsLayout;
    private RecyclerView newClientsList;
    private RecyclerView pendingList;
    private MXNoDataView emptyView;

    private ContactsAddedAdapter newClientsAdapter;
    private PendingConversationAdapter pendingAdapter;
    private Toolbar toolbar;

    /**
     * True while the search action view is expanded. The expand listener sets it, and the collapse
     * listener clears it before deferred updates are replayed.
     */
    private boolean isSearching;

    /**
     * Presenter calls captured while searching, kept in arrival order and run once when search
     * collapses.
     */
    private final List<Runnable> deferredUpdates = new ArrayList<>();

    private InboxEntryPresenter2 presenter;

    /**
     * Registered in onCreate and removed in onDestroy, so the close action finishes the host
     * activity for as long as the fragment lives.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_close_activity".equals(intent.getAction())) {
                Log.i(TAG, "onReceive: ACTION_CLOSE_ACTIVITY");
                getActivity().finish();
            }
        }
    };

    /**
     * Shows or hides the new-clients title and its card together. Either view may still be null
     * before onViewCreated has run.
     */
    private void setNewClientsVisible(boolean visible) {
        if (newClientsTitle != null) {
            newClientsTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (newClientsLayout != null) {
            newClientsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The list is copied and cleared before the loop because each update re-enters its view
     * method. If searching were active again, the update would append to the cleared list rather
     * than to the one being iterated.
     */
    private void replayDeferredUpdates() {
        List<Runnable> updates = new ArrayList<>(deferredUpdates);
        deferredUpdates.clear();
        for (Runnable update : updates) {
            update.run();
        }
    }

    private void setPendingTitleVisible(boolean visible) {
        if (pendingTitle != null) {
            pendingTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the adapters' filtered lists rather than the full ones. A query with no hits shows the
     * no-matches text, and no items outside search shows the no-pending text. A null list counts
     * as empty.
     */
    private void updateEmptyState() {
        List<UserRelation> filteredNewClients = newClientsAdapter.getFilteredContacts();
        List<UserBinder> filteredPending = pendingAdapter.getFilteredConversations();

        if ((filteredNewClients == null || filteredNewClients.size() == 0)
                && (filteredPending == null || filteredPending.size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);

            if (!isSearching) {
                emptyView.setTitle(BinderSdkController.getLocalizedString(R.string.No_Pending_Items));
                emptyView.setInfo(BinderSdkController.getLocalizedString(R.string.Assigned_clients_and_pending_conversations_will_appear_here));
            } else {
                emptyView.setTitle(BinderSdkController.getLocalizedString(R.string.No_Matches_Found));
                emptyView.setInfo(BinderSdkController.getLocalizedString(R.string.There_are_no_results_matching_the_name_you_ve_provided));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Sets resend state 1 before asking the presenter. updateStatus or onActivityResult later
     * replaces it with 3 on success or 2 on failure.
     */
    private void onPendingItemClicked(UserBinder item) {
        if (pendingAdapter != null) {
            pendingAdapter.setResendState(item, 1);
        }

        if (presenter != null) {
            presenter.resendInvitation(item);
        }
    }

    @Override
    public void showNewClients(List<UserRelation> newClients) {
        // Held back during search and applied again when search collapses.
        if (isSearching) {
            deferredUpdates.add(() -> showNewClients(newClients));
            return;
        }

        // A null or empty list hides the whole new-clients section. Otherwise the title shows the
        // count; for example, three clients give the new_clients_x string formatted with 3.
        if (newClients == null || newClients.size() == 0) {
            if (newClientsTitle != null) {
                newClientsTitle.setVisibility(View.GONE);
            }

            if (newClientsLayout != null) {
                newClientsLayout.setVisibility(View.GONE);
            }
        } else {
            if (newClientsLayout != null) {
                newClientsLayout.setVisibility(View.VISIBLE);
            }

            if (newClientsTitle != null) {
                newClientsTitle.setVisibility(View.VISIBLE);
                newClientsTitle.setText(BinderSdkController.getFormattedString(R.string.new_clients_x, newClients.size()));
            }
        }

        // set items in adapter
        newClientsAdapter.setContacts(newClients);
    }

    @Override
    public void addPending(List<UserBinder> pendingItems) {
        // Null or empty input returns before the search check, so nothing is deferred for it.
        if (pendingItems != null && pendingItems.size() > 0) {
            if (isSearching) {
                deferredUpdates.add(() -> addPending(pendingItems));
                return;
            }

            if (pendingAdapter != null) {
                pendingAdapter.addConversations(pendingItems);
            }
        }
    }

    @Override
    public void removePending(List<UserBinder> pendingItems) {
        // Same rules as addPending: skipped for null or empty input and deferred while searching.
        if (pendingItems != null && pendingItems.size() > 0) {
            if (isSearching) {
                deferredUpdates.add(() -> removePending(pendingItems));
                return;
            }

            if (pendingAdapter != null) {
                pendingAdapter.removeExisting(pendingItems);
            }
        }
    }

    @Override
    public void showToast(String msgContent) {
        MEPClient.openChat(msgContent, 0L, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 141 is the one openBinderActivity passes, so only results from the chat
        // screen it opened are handled. The result carries the binder under the same parcel key
        // plus an isSuccess flag, which picks state 3 or 2 just as updateStatus does.
        if (requestCode == 141 && resultCode == Activity.RESULT_OK) {
            BinderVO vo = Parcels.unwrap(data.getExtras().getParcelable("UserBinderVO"));
            UserBinder binder = vo.toBinder();
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            if (pendingAdapter != null && binder != null) {
                pendingAdapter.setResendState(binder, isSuccess ? 3 : 2);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied to the host activity before the fragment's views are inflated.
        getActivity().setTheme(R.style.MepMainTheme);
        setHasOptionsMenu(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_close_activity");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(closeReceiver, filter);

        // The model is bound here with null, but the view is attached only in onViewCreated, once
        // the adapters that the view methods use exist.
        presenter = new InboxEntryPresenter2();
        presenter.bindModel(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_inbox, menu);
        MenuItem searchItem = menu.findItem(R.id.action_inbox_entry_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // clear the search plate background
        View searchPlate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }

        searchView.setQueryHint(getString(R.string.Search));
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // isSearching is set before applySearch, so the adapters get the search flag and
                // later presenter pushes are deferred from this point.
                isSearching = true;
                applySearch("");
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // The flag is cleared first so that replayed updates apply instead of being
                // deferred again. The empty query then resets both adapters to their full lists.
                isSearching = false;
                replayDeferredUpdates();
                applySearch("");
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                applySearch(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                applySearch(query);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_inbox_entry, container, false);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(closeReceiver);
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();

        newClientsTitle = view.findViewById(R.id.new_clients_title);
        pendingTitle = view.findViewById(R.id.pending_conversation_title);
        emptyView = view.findViewById(R.id.empty_layout);
        newClientsLayout = view.findViewById(R.id.new_clients_layout);
        newClientsList = view.findViewById(R.id.new_clients_recyclerView);
        newClientsList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        newClientsAdapter = new ContactsAddedAdapter();
        newClientsAdapter.setClickListener(new NewClientListener() {
            @Override
            public void onClientClicked(UserRelation contact) {
                // Social channel creation is used only when the current group has any integration
                // and the contact has an email. Every other case asks the presenter to add the
                // contact directly.
                if (SessionManager.getInstance().getBinderStore().getCurrentGroup().hasAnyIntegration() && !StringUtil.isNullOrEmpty(contact.getEmail())) {
                    startActivity(CreateSocialChannelActivity.createIntent(getContext(), contact, false));
                } else {
                    if (presenter != null) {
                        presenter.addContact(contact);
                    }
                }
            }

            @Override
            public void onCountChanged(int count, boolean isEmpty) {
                // An adapter reporting empty, or reporting zero outside search, defers to
                // updateEmptyState, which checks both lists. During search, a zero count with
                // isEmpty false just hides the empty view.
                if (isEmpty) {
                    updateEmptyState();
                } else {
                    if (!isSearching && count == 0) {
                        updateEmptyState();
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

                // The title text and visibility follow the count the adapter reports, so a zero
                // count hides both the title and the card.
                newClientsTitle.setText(BinderSdkController.getFormattedString(R.string.new_clients_x, count));
                setNewClientsVisible(count != 0);
            }
        });
        newClientsList.setAdapter(newClientsAdapter);

        pendingList = view.findViewById(R.id.pending_conversation_recyclerView);
        pendingList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        pendingAdapter = new PendingConversationAdapter();
        pendingAdapter.setListener(new PendingConversationListener() {
            @Override
            public void onItemClicked(UserBinder item) {
                // When the presenter's notifyResend returns true it has handled the click, and no
                // resend state is set here.
                if (presenter != null && presenter.notifyResend(item)) {
                    return;
                }

                onPendingItemClicked(item);
            }

            @Override
            public void onCountChanged(int count, boolean isEmpty) {
                if (isEmpty) {
                    updateEmptyState();
                } else {
                    if (!isSearching && count == 0) {
                        updateEmptyState();
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

                pendingTitle.setText(BinderSdkController.getFormattedString(R.string.Pending_Conversations_x, count));
                setPendingTitleVisible(count != 0);
            }
        });
        pendingList.setAdapter(pendingAdapter);

        // Attached last so that any immediate presenter push finds the lists and adapters ready.
        presenter.attachView(this);
    }

    @Override
    public void setPendingItems(List<UserBinder> pendingItems) {
        // Deferred while searching like the other pushes. Otherwise the list replaces the
        // adapter's contents, and notifyDataSetChanged redraws every row.
        if (isSearching) {
            deferredUpdates.add(() -> setPendingItems(pendingItems));
            return;
        }

        if (pendingItems == null || pendingItems.size() == 0) {
            if (pendingTitle != null) {
                pendingTitle.setVisibility(View.GONE);
            }
        } else {
            if (pendingTitle != null) {
                pendingTitle.setVisibility(View.VISIBLE);
                pendingTitle.setText(BinderSdkController.getFormattedString(R.string.Pending_Conversations_x, pendingItems.size()));
            }
        }

        pendingAdapter.setConversations(pendingItems);
        pendingAdapter.notifyDataSetChanged();
    }

    @Override
    public void openBinderActivity(UserBinder binder) {
        Bundle args = new Bundle();
        BinderVO vo = new BinderVO();
        vo.setBinder(binder);
        // The binder is wrapped in a BinderVO parcel under the key that onActivityResult reads
        // back, and 141 is the request code it checks.
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        ViewUtils.startFragmentForResult(getActivity(), this, 141, MXStackActivity.class, ChatFragment.class.getName(), args);
    }

    private void applySearch(String query) {
        // An empty query, as sent on expand and collapse, hides all titles until the adapters
        // report counts again through their listeners.
        if (StringUtil.isNullOrEmpty(query)) {
            // turn off titles, will turn on when adapter changes
            setNewClientsVisible(false);
            setPendingTitleVisible(false);
        }

        if (newClientsAdapter != null) {
            // Both adapters get the query and the search flag; each filters its own list and
            // reports the result through its listener.
            newClientsAdapter.applyQuery(query, isSearching);
        }

        if (pendingAdapter != null) {
            pendingAdapter.applyQuery(query, isSearching);
        }
    }

    @Override
    public void updateStatus(UserBinder binder, boolean isSuccess) {
        // Takes the presenter's resend result and applies the same success-to-3, failure-to-2
        // mapping as onActivityResult.
        if (pendingAdapter != null) {
            pendingAdapter.setResendState(binder, isSuccess ? 3 : 2);
        }
    }

    @Override
    public void showFailure(int statusCode, UserBinder binder) {
        showRetryDialog(binder, statusCode);
    }

    private void showRetryDialog(UserBinder binder, int statusCode) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        // Status 3000 selects the no-connection title and message, and every other code gets the
        // generic text. Retry calls resendInvitation again with the same binder; Dismiss has no
        // listener.
        if (statusCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection);
            builder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong);
            builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }

        builder.setNegativeButton(R.string.Dismiss, null);
        builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.resendInvitation(binder);
            }
        });

        builder.show();
    }

    /**
     * Callbacks from the new-clients adapter for a tapped contact and for count changes; the
     * fragment implements them in onViewCreated.
     */
    interface NewClientListener {
        void onClientClicked(UserRelation contact);

        void onCountChanged(int count, boolean isEmpty);
    }

    /**
     * Callbacks from the pending adapter for a tapped conversation and for count changes;
     * onViewCreated implements them.
     */
    interface PendingConversationListener {
        void onItemClicked(UserBinder item);

        void onCountChanged(int count, boolean isEmpty);
    }
}
