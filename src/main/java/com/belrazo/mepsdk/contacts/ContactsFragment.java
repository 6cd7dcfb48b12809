/*
 * Shows the signed-in user's contacts in a RecyclerView, with optional filter tabs and a search
 * mode that can offer to invite the typed email or phone number. A ContactListPresenterImpl is
 * created in onCreate, attached in onCreateViewLazy, detached in onDestroyView and cleaned up in
 * onDestroy. The presenter answers through the ItemsView methods, which wrap each User2 in a
 * ContactItem and pass the list to ContactListAdapter. The contactType bitmask from the arguments
 * (1 all, 2 internal, 4 clients) decides which tabs exist and which ContactFilter reload and
 * search use. Reloads are throttled to one per 5 seconds, and search input is debounced by 800 ms.
 */
package com.belrazo.mepsdk.contacts;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.databinding.Observable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.base.BaseLazyFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
import com.belrazo.mepsdk.util.MiscUtils;
import com.belrazo.mepsdk.util.SsoHelper;
import com.belrazo.mepsdk.widget.MXNoDataView;
import com.belrazo.util.Log;

import instancestate.InstanceStateBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsFragment extends BaseLazyFragment implements ContactListAdapter.ContactItemListener, ItemsView,
        TabLayout.OnTabSelectedListener, View.OnClickListener, ItemsPresenter.IndexListener, ContactListAdapter.ContactListCallback {
    public static final String TAG = ContactsFragment.class.getSimpleName();

    protected MXNoDataView noDataView;
    protected RecyclerView contactList;
    protected TextView emailText;
    protected TextView subtitleText;
    public ContactListAdapter adapter;

    private View progressView;
    private TabLayout tabLayout;
    private TextView inviteText;

    private ItemsPresenter presenter;

    /**
     * Time in milliseconds of the last reload that reached the presenter; 0 means none yet, or a
     * reset that lets the next reload bypass the 5-second throttle.
     */
    private long lastReloadTime = 0;
    /**
     * True while the search UI is shown; it switches list-end loading, keyword changes and tab
     * changes from the plain list to keyword search.
     */
    private boolean searchMode;
    /**
     * Bitmask of contact kinds: 1 all, 2 internal, 4 clients. It stays 1 without arguments, but
     * becomes 0 if arguments exist without a contact_type entry, which reload and searchByKeyword
     * treat as all.
     */
    private int contactType = 1;
    /**
     * Last search text; searchByKeyword does nothing while it is empty.
     */
    private String keyword = "";
    /**
     * Set while the list is moving, so appendItems can skip full refreshes until it settles.
     */
    private boolean scrolling = false;
    /**
     * Passed along with each presenter load and search call.
     */
    protected boolean skipCurrentUser = false;
    /**
     * Read from the arg_open_from argument; "open_from_social" changes the empty-state text, and
     * any non-empty value is handed to the adapter as its source.
     */
    private String openFrom;

    private View searchEmailLayout;

    /**
     * Handed to the adapter in onCreateViewLazy; subclasses can override this -1 default to pass a
     * different mode.
     */
    public int getSelectionMode() {
        return -1;
    }

    @Override
    public void onIndexSelected(int total) {
        Intent intent = new Intent();
        intent.setAction("com.belrazo.ACTION_UPDATE_INVITATION_COUNT");
        intent.putExtra("total", total);
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onItemBound(ContactListAdapter.ContactViewHolder holder, ContactItem item) {

    }

    @Override
    public void onContactClick(ContactItem contact) {
        // Opens the profile screen for the tapped contact; openProfile ignores a null user.
        openProfile(contact.getContact());
    }

    @Override
    public void onSelectionChanged(ContactItem item, boolean selected) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Clear the list view first.
        Log.d(TAG, "onTabSelected()");
        if (adapter != null) {
            adapter.clearAll();
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (contactList != null) {
            contactList.setVisibility(View.GONE);
        }
        // Only search mode queries again here, with the filter of the newly selected tab; outside
        // search, the cleared list waits for another load.
        if (searchMode) {
            searchByKeyword();
        }
    }

    @Override
    protected boolean isNeedToRegisterKeyboardListener() {
        return true;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.invite_text) {
            // invites the email address or phone number typed into the search
            startActivity(SendInvitationActivity.createClientIntent(getActivity(), emailText.getText().toString()));
        }
    }

    /**
     * Debounces search input: message 200 is posted 800 ms after the last keystroke and runs the
     * search. It is built with the no-argument constructor, so it uses the looper of the thread
     * that creates the fragment.
     */
    Handler keywordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                searchByKeyword();
            }
        }
    };


    /**
     * Sets the empty-state text: a no-match message in search mode, a clients message when opened
     * from social, otherwise an invite prompt when the user may invite, or blank text when they
     * may not.
     */
    public void updateNoDataView(boolean isSearchMode) {
        if (isSearchMode) {
            noDataView.setTitle(BinderSdkController.getLocalizedString(R.string.No_Matches_Found));
            noDataView.setInfo(BinderSdkController.getLocalizedString(
                    R.string.There_are_no_users_with_the_name_email_or_phone_number_you_ve_entered));
        } else {
            if (TextUtils.equals(openFrom, "open_from_social")) {
                noDataView.setTitle(BinderSdkController.getLocalizedString(R.string.No_Clients_Added_Yet));
                noDataView.setInfo(BinderSdkController.getLocalizedString(
                        R.string.You_can_optionally_connect_via_social_when_inviting_a_new_client));
            } else {
                noDataView.setTitle(BinderSdkController.getLocalizedString(R.string.Add_Contacts));
                // True when user creation is allowed, the user is an org admin, and the group has
                // no external id.
                boolean isEnable = !SessionManager.getInstance().getBinderStore().getCurrentGroup().isUserCreationDisabled()
                        && MyProfileInteractorImpl.getInstance().getSettings().isOrgAdmin()
                        && TextUtils.isEmpty(SessionManager.getInstance().getBinderStore().getCurrentGroup().getExternalId());

                // Once expanded, true only when user creation is allowed, invites are enabled,
                // there is no local SSO login, and contacts are enabled.
                boolean isSetupEnabled = !(SessionManager.getInstance().getBinderStore().getCurrentGroup().isUserCreationDisabled()
                        || !SessionManager.getInstance().getSessionCallback().isInviteEnabled()
                        || SsoHelper.hasLocalSsoLogin()
                        || !SessionManager.getInstance().getSessionCallback().isContactsEnabled());
                if (isSetupEnabled || isEnable) {
                    noDataView.setInfo(BinderSdkController.getLocalizedString(R.string.Click_to_invite_people_to_join));
                } else {
                    // Neither path allows inviting, so the empty view shows no title or text at
                    // all.
                    noDataView.setTitle("");
                    noDataView.setInfo("");
                }
            }
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Builds the views and the adapter, then attaches this view to the presenter made in
        // onCreate and starts the first load; the presenter must already exist at that point.
        super.onCreateViewLazy(savedInstanceState);
        super.setContentView(R.layout.mep_fragment_contacts);
        Log.i(TAG, "onCreateViewLazy mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, so arguments without contact_type change
            // the default of 1 to 0.
            contactType = getArguments().getInt("contact_type");
            openFrom = getArguments().getString("arg_open_from", "");
        }

        User2 user = MyProfileInteractorImpl.getInstance().getSettings();

        tabLayout = (TabLayout) super.findViewById(R.id.tabs);
        if (user != null) {
            boolean isInternal = user.isInternal();
            // The tab bar starts hidden; showSearchView shows it only in search mode and only when
            // more than one tab exists.
            tabLayout.setVisibility(View.GONE);

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            // Converts 4dp of elevation to pixels; at density 2.0 that is 8 px.
            activity.getSupportActionBar().setElevation(4 * getContext().getResources().getDisplayMetrics().density);
            // Only internal users get filter tabs; other users keep an empty tab bar and no tab
            // listener.
            if (isInternal) {
                // 1 - all, 2 - internal, 4 - external
                if ((contactType & 1) != 0) {
                    // for contacts
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.All).setTag(1));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.internal).setTag(2));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.Clients).setTag(4));
                } else {
                    // Without bit 1, one tab is added per set bit: contactType 6 gives Internal
                    // and Clients, while contactType 2 gives a single tab, which is then removed.
                    if ((contactType & 2) != 0) {
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.internal).setTag(2));
                    }
                    if ((contactType & 4) != 0) {
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.Clients).setTag(4));
                    }
                }
                // A lone tab filters nothing, so it is dropped; later code checks getTabCount() >
                // 1 before showing or selecting tabs.
                if (tabLayout.getTabCount() == 1) {
                    tabLayout.removeAllTabs();
                }
                tabLayout.addOnTabSelectedListener(this);
            }
        }

        // The selected state is listed first because a ColorStateList takes the first matching
        // state set; the empty set matches every other state and gives unselected tabs the plain
        // text color.
        int brandingColor = BrandingManager.getInstance().getBrandingColor();
        // Update the text colors
        tabLayout.setTabTextColors(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[] {
                        brandingColor,
                        getResources().getColor(R.color.mep_contact_type_text_color)
                }
        ));
        tabLayout.setSelectedTabIndicatorColor(BrandingManager.getInstance().getBrandingColor());

        contactList = (RecyclerView) super.findViewById(R.id.contact_recycleview);
        // With no item animator, adapter changes redraw at once instead of animating.
        contactList.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        contactList.setLayoutManager(linearLayoutManager);

        adapter = new ContactListAdapter(getActivity(), this);
        adapter.setSelectionMode(getSelectionMode());
        // An empty openFrom leaves the adapter's source unset.
        if (!TextUtils.isEmpty(openFrom)) {
            adapter.setSource(openFrom);
        }
        adapter.setItemListener(this);
        contactList.setAdapter(adapter);
        // Hides the keyboard on each scroll state change. When the list comes to rest on its last
        // row, it calls selectItemById with the keyword in search mode, or setRefreshing
        // otherwise.
        contactList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ToastUtil.hideKeyboard(getActivity());
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    RecyclerView.LayoutManager mg = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition;
                    if (mg instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) mg).findLastVisibleItemPosition();
                    } else {
                        lastVisibleItemPosition = RecyclerView.NO_POSITION;
                    }
                    // The last row is visible; with zero items both sides are -1, so an idle empty
                    // list also triggers the load.
                    if (lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if (presenter != null) {
                            if (searchMode) {
                                presenter.selectItemById(keyword, skipCurrentUser);
                            } else {
                                presenter.setRefreshing(skipCurrentUser);
                            }
                        }
                    }
                } else {
                    // Any non-idle state, dragging or settling, counts as scrolling.
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter.update();
        noDataView = (MXNoDataView) super.findViewById(R.id.no_data_contacts);
        progressView = super.findViewById(R.id.progressbar_contacts);
        // The initial empty-state text is the non-search variant.
        updateNoDataView(false);
        inviteText = (TextView) super.findViewById(R.id.invite_text);
        inviteText.setText("+" + getString(R.string.INVITE));
        inviteText.setOnClickListener(this);

        emailText = (TextView) super.findViewById(R.id.tv_email);
        searchEmailLayout = (View) super.findViewById(R.id.layout_search_email);
        subtitleText = (TextView) super.findViewById(R.id.tv_subtitle);

        // Attaching only now lets the presenter's callbacks reach views that exist.
        presenter.attachView(this);

        // loadItems starts with a null second argument, and reload picks the filter from
        // contactType; reload may still be skipped by its 5-second throttle.
        presenter.loadItems(skipCurrentUser, null);

        reload();
        // Paired with the removal in onDestroyView, so each created view registers and releases
        // this callback once.
        MEPClientInternal.getUserPresenceEnabled().addOnPropertyChangedCallback(propertyCallback);
        MEPClientInternal.getShowOOOOnly().addOnPropertyChangedCallback(propertyCallback);
    }

    /**
     * Rebinds every row when getUserPresenceEnabled() or getShowOOOOnly() changes; the identity
     * check ignores any other observable.
     */
    private Observable.OnPropertyChangedCallback propertyCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            if (observable == MEPClientInternal.getUserPresenceEnabled()
                    || observable == MEPClientInternal.getShowOOOOnly()) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Enters or leaves search with the filter tabs allowed.
     */
    public void showSearch(boolean show) {
        showSearchView(show, true);
    }

    public void showSearchView(boolean show, boolean showFilterTab) {
        Log.i(TAG, "showSearchView show={}, showFilterTab={}", show, showFilterTab);
        // This can run with no activity attached; then nothing changes, searchMode included.
        if (getActivity() == null) {
            return;
        }
        updateNoDataView(show);

        searchMode = show;
        if (adapter != null) {
            adapter.setSuppressEmptyState(searchMode);
        }

        // Both views stay hidden until the next load result calls updateEmptyState or
        // hideProgress.
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (contactList != null) {
            contactList.setVisibility(View.GONE);
        }
        if (presenter != null) {
            presenter.setEditable(show);
        }

        // Leaving search puts the adapter's display mode back to contactType.
        if (!show && adapter != null) {
            adapter.setDisplayMode(contactType);
        }

        // Tabs only appear when at least two were created. The action bar loses its shadow while
        // the tabs show and gets 4dp back otherwise; on MainActivity from API 28, the
        // elevationHelper view is kept in step.
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (show && showFilterTab) {
                tabLayout.setVisibility(View.VISIBLE);
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.getSupportActionBar().setElevation(0);
                if (getActivity() instanceof MainActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    View toolbar = getActivity().findViewById(R.id.elevationHelper);
                    toolbar.setElevation(0);
                }
            } else {
                tabLayout.setVisibility(View.GONE);
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.getSupportActionBar().setElevation(4 * getContext().getResources().getDisplayMetrics().density);
                if (getActivity() instanceof MainActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    View toolbar = getActivity().findViewById(R.id.elevationHelper);
                    toolbar.setElevation(4 * getContext().getResources().getDisplayMetrics().density);
                }
            }
            // Resets the filter to the first tab; if another tab was selected, onTabSelected
            // clears the list and, in search mode, searches again.
            tabLayout.getTabAt(0).select();
        }

        if (!show) {
            // Clearing lastReloadTime lets reload() run at once instead of being throttled, so
            // leaving search reloads the full list.
            lastReloadTime = 0;
            keyword = "";
            reload();
        }
    }

    public void onSearchKeywordChanged(String key) {
        Log.i(TAG, "search keyword = " + key);
        // The invite row mirrors the typed text, and its button is enabled only for a usable
        // target.
        if (emailText != null) {
            emailText.setText(key);
            final boolean showInvitePhoneTips = SessionManager.getInstance().getBinderStore().getCurrentGroup().isPhoneNumberSignUpEnabled();
            // A leading + with digits counts as a phone number only when the current group allows
            // phone sign-up; otherwise the text must be an email to enable the invite.
            if (isPhoneNumber(key) && showInvitePhoneTips) {
                subtitleText.setText(R.string.Type_phone_number_to_invite);
                inviteText.setEnabled(MiscUtils.sendMessage(key));
            } else {
                inviteText.setEnabled(InputValidator.isEmail(key));
                subtitleText.setText(R.string.Type_email_to_invite);
            }
        }
        // The invite row appears for any non-empty text in search mode when email invites are
        // enabled and private meetings are not; onItemsChanged later hides it if a result's email
        // matches exactly.
        searchEmailLayout.setVisibility(!TextUtils.isEmpty(key) && searchMode && isEmailInviteEnabled() && !isPrivateMeetingEnabled()
                ?View.VISIBLE:View.GONE);
        // Outside search mode only the invite row is updated, and no query is made.
        if (!searchMode) {
            return;
        }
        if (adapter != null) {
            adapter.clearAll();
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (contactList != null) {
            contactList.setVisibility(View.GONE);
        }
        keyword = key;
        // Cancels any pending search and schedules a new one, so typing "a" then "ab" within 800
        // ms runs one search, for "ab".
        keywordHandler.removeMessages(200);
        keywordHandler.sendEmptyMessageDelayed(200, 800L);
    }

    /**
     * matches() needs the whole string to fit, so "+" and "+4412" pass, while "4412" and "+44 12"
     * fail; empty or null text returns false before the regex.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        Pattern p = Pattern.compile("^[+][0-9]*");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * Reads invite_enable_private_meeting from the arguments; false when there are no arguments.
     */
    private boolean isPrivateMeetingEnabled() {
        if (getArguments() != null) {
            return getArguments().getBoolean("invite_enable_private_meeting", false);
        }
        return false;
    }

    /**
     * True only when both the enable_invite_email feature flag and the invite_support_email
     * argument are set.
     */
    private boolean isEmailInviteEnabled() {
        if (getArguments() != null) {
            final boolean isEnabledFlag = FlagManager.getInstance().isEnabled(R.bool.enable_invite_email);
            final boolean isSupportInviteEmail =
                    getArguments().getBoolean("invite_support_email", false);
            return isEnabledFlag && isSupportInviteEmail;
        }
        return false;
    }

    private void searchByKeyword() {
        Log.i(TAG, "searchByKeyword keyword = " + keyword);
        // An empty keyword, such as after clearing the text, sends nothing and leaves the list
        // cleared.
        if (presenter != null && !TextUtils.isEmpty(keyword)) {
            ContactFilter filter;
            // With bit 1, the selected tab picks the filter: position 0 gives All, 1 gives
            // Internal, and any other gives External. Without bit 1, the bits alone decide, and
            // contactType 6 or 0 falls through to All.
            if ((contactType & 1) != 0) {
                filter = (tabLayout.getSelectedTabPosition() == 0) ? ContactFilter.ALL
                        : (tabLayout.getSelectedTabPosition() == 1) ? ContactFilter.INTERNAL : ContactFilter.EXTERNAL;
            } else if ((contactType & 2) != 0
                    && ((contactType & 4) == 0)) {
                filter = ContactFilter.INTERNAL;
            } else if ((contactType & 2) == 0
                    && ((contactType & 4) != 0)) {
                filter = ContactFilter.EXTERNAL;
            } else {
                filter = ContactFilter.ALL;
            }
            presenter.updateItemById(keyword, skipCurrentUser, filter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InstanceStateBinder.restoreInstanceState(this, savedInstanceState);
        Log.i(TAG, "onCreate mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
        // The presenter is made here, before any view exists, because onCreateViewLazy attaches
        // the view to it and needs it non-null.
        presenter = new ContactListPresenterImpl(this);
        presenter.bindModel(null);
        presenter.setSelectionMode(skipCurrentUser);
    }

    @Override
    public void onDestroy() {
        // Nulling the presenter makes reload and the other null checks skip their work after
        // destruction.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateViewLazy registered; the presenter itself lives on until onDestroy.
        if (presenter != null) {
            presenter.detachView();
        }
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        MEPClientInternal.getUserPresenceEnabled().removeOnPropertyChangedCallback(propertyCallback);
        MEPClientInternal.getShowOOOOnly().removeOnPropertyChangedCallback(propertyCallback);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
        if (presenter != null) {
            presenter.showProgress();
            presenter.showError();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        InstanceStateBinder.saveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void removeItems(List<? extends User2> data) {
        List<ContactItem> items = new ArrayList<>();
        // ContactItem equality is by user id, so these fresh wrappers equal the rows already
        // showing the same users.
        if (data != null && !data.isEmpty()) {
            for (User2 user : data) {
                items.add(ContactItem.of(user));
            }
        }
        if (adapter != null) {
            adapter.removeContacts(items);
        }
    }

    @Override
    public void addItems(List<? extends User2> data) {
        List<ContactItem> items = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (User2 user : data) {
                items.add(ContactItem.of(user));
            }
        }
        // onItemsLoaded sees the wrapped list before the adapter does; it is public and empty
        // here, so subclasses can override it.
        onItemsLoaded(items);
        if (adapter != null) {
            adapter.addContacts(items);
        }
    }

    @Override
    public void showItem(User2 item) {
        if (adapter != null) {
            // Adds a single user through the adapter's insertContact.
            adapter.insertContact(ContactItem.of(item));
        }
    }

    @Override
    public void setSelectedItems(List<User2> selected) {
        List<ContactItem> items = new ArrayList<>();
        if (selected != null && !selected.isEmpty()) {
            for (User2 user : selected) {
                items.add(ContactItem.of(user));
            }
        }
        if (adapter != null) {
            // Users reported as selected are handed to removeSuggestedContacts.
            adapter.removeSuggestedContacts(items);
        }
    }

    @Override
    public void updateItems(List<User2> data) {
        List<ContactItem> items = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (User2 user : data) {
                items.add(ContactItem.of(user));
            }
        }
        onItemsLoaded(items);
        if (adapter != null) {
            // Appends to the suggested contacts without calling update() or refreshing the empty
            // state.
            adapter.addSuggestedContacts(items);
        }
    }

    @Override
    public void insertItems(List<? extends User2> data) {
        List<ContactItem> items = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            Log.i(TAG, "suggested data size==" + data.size());
            for (User2 user : data) {
                items.add(ContactItem.of(user));
            }
        }
        onItemsLoaded(items);
        if (adapter != null) {
            // Replaces the suggested contacts, then update() and updateEmptyState() refresh the
            // rows and the empty view.
            adapter.setSuggestedContacts(items);
            adapter.update();
        }
        updateEmptyState();
    }

    @Override
    public void showNewItems(List<User2> data) {
        // Ignores data and only asks the adapter to rebuild from what it already holds.
        if (adapter != null) {
            adapter.update();
        }
    }

    @Override
    public void setListItems(List<? extends User2> data) {
        Log.i(TAG, "setListItems data = " + data);
        List<ContactItem> items = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (User2 user : data) {
                items.add(ContactItem.of(user));
            }
        }
        onItemsLoaded(items);
        if (adapter != null) {
            // Replaces the user's own contacts, then refreshes the rows and the empty view.
            adapter.setMyContacts(items);
            adapter.update();
        }
        updateEmptyState();
    }

    @Override
    public void replaceItems(List<? extends User2> myContacts, List<? extends User2> suggestedUsers) {
        Log.i(TAG, "setListAndSuggested data = " + myContacts + " - suggested =" + suggestedUsers);
        List<ContactItem> items = new ArrayList<>();
        if (myContacts != null && !myContacts.isEmpty()) {
            for (User2 user : myContacts) {
                items.add(ContactItem.of(user));
            }
        }
        onItemsLoaded(items);
        if (adapter != null) {
            // Both lists are set before the single update(), so the list redraws once with both;
            // onItemsLoaded runs once per list.
            adapter.setMyContacts(items);
        }
        List<ContactItem> suggesteditems = new ArrayList<>();
        if (suggestedUsers != null && !suggestedUsers.isEmpty()) {
            for (User2 user : suggestedUsers) {
                suggesteditems.add(ContactItem.of(user));
            }
        }
        onItemsLoaded(suggesteditems);
        if (adapter != null) {
            adapter.setSuggestedContacts(suggesteditems);
            adapter.update();
        }
        updateEmptyState();
    }

    @Override
    public void appendItems(List<? extends User2> data) {
        Log.i(TAG, "notifyPresenceUpdated mIsScrolling = " + scrolling);
        // Ignores data and redraws every row, but is skipped while scrolling is set.
        if (adapter != null && !scrolling) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Log.i(TAG, "onResumeLazy mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
    }

    /**
     * Called by addItems, updateItems, insertItems, setListItems and replaceItems (twice) with
     * each wrapped list before the adapter gets it.
     */
    public void onItemsLoaded(List<ContactItem> items) {

    }

    @Override
    public void onItemsChanged(List<ContactItem> contacts) {
        if (searchEmailLayout != null && emailText != null) {
            final String old = emailText.getText().toString();
            // Same conditions as in onSearchKeywordChanged. If any result's email equals the typed
            // text exactly, the invite row is hidden; otherwise it is shown.
            if (!TextUtils.isEmpty(old) && searchMode && isEmailInviteEnabled() && !isPrivateMeetingEnabled()) {
                boolean hasE = false;
                for (ContactItem c : contacts) {
                    // Exact, case-sensitive comparison; a contact without an email never
                    // matches.
                    if (TextUtils.equals(c.getContact().getEmail(), old)) {
                        hasE = true;
                        break;
                    }
                }
                if (hasE) {
                    searchEmailLayout.setVisibility(View.GONE);
                } else {
                    searchEmailLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void showProgress() {
        // showProgress and hideProgress expect onCreateViewLazy to have found both views.
        progressView.setVisibility(View.VISIBLE);
        contactList.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
        contactList.setVisibility(View.VISIBLE);
    }

    protected void updateEmptyState() {
        // Uses every row the adapter counts, so any row at all hides the no-data view.
        if (adapter != null && adapter.getItemCount() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            contactList.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            contactList.setVisibility(View.VISIBLE);
        }
    }

    private void openProfile(User2 contact) {
        if (contact != null) {
            startActivity(ProfileDetailsActivity.createIntent(getActivity(), contact));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Leaving the page resets the tabs, display mode and editing the way leaving search does,
        // without touching searchMode or keyword.
        if (!isVisibleToUser) {
            if (tabLayout != null && tabLayout.getTabCount() > 1) {
                tabLayout.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.setDisplayMode(contactType);
            }
            if (presenter != null) {
                presenter.setEditable(false);
            }
        } else {
            if (presenter != null) {
                // Becoming visible reloads, subject to the 5-second throttle.
                reload();
            }
        }
    }

    public void reload() {
        if (presenter == null) {
            Log.w(TAG, "reload: presenter not initialized!");
            return;
        }

        // With lastReloadTime at 10000, a call at 13000 returns (3000 < 5000), and a call at 15000
        // proceeds.
        long now = System.currentTimeMillis();
        if (lastReloadTime != 0 && now - lastReloadTime < 5 * 1000) {
            return;
        }
        lastReloadTime = now;

        // Bit 1 or an unmatched mask, such as 0 or 6, loads everyone; bit 2 alone loads internal
        // users; bit 4 alone takes the clients path through setSelectionMode.
        if ((contactType & 1) != 0) {
            presenter.selectItem(ContactFilter.ALL, skipCurrentUser);
        } else if ((contactType & 2) != 0
                && ((contactType & 4) == 0)) {
            presenter.selectItem(ContactFilter.INTERNAL, skipCurrentUser);
        } else if ((contactType & 2) == 0
                && ((contactType & 4) != 0)) {
            // Clients
            presenter.setSelectionMode(skipCurrentUser);
        } else {
            presenter.selectItem(ContactFilter.ALL, skipCurrentUser);
        }
    }
}
