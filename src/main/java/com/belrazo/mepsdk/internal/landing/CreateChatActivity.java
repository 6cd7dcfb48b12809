/*
 * Runs the new-conversation flow as a stack of fragments in one container. A contact list either
 * creates a one-to-one chat at once or leads to a participant picker, which leads to a name step
 * that creates the group chat. Each step is added with addToBackStack. A back-stack listener shows
 * the top fragment, hides the one below it and rebuilds the menu, which onCreateOptionsMenu
 * tailors to whichever fragment is last in the manager's list. The fields contactFragment,
 * participantsFragment, projectNameFragment and chatName carry state between steps. A local
 * broadcast can close the activity.
 */
package com.belrazo.mepsdk.internal.landing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.conversation.CreateProjectFragment;
import com.belrazo.mepsdk.conversation.GroupConversationFragment;
import com.belrazo.mepsdk.conversation.GroupConversationView;
import com.belrazo.mepsdk.conversation.NewConversationFragment;
import com.belrazo.mepsdk.conversation.NewConversationView;
import com.belrazo.mepsdk.conversation.TopicInputView;
import com.belrazo.mepsdk.domain.CreateGroupChat;
import com.belrazo.mepsdk.domain.CreatePrivateChat;
import com.belrazo.mepsdk.domain.GroupChatParams;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
import com.belrazo.mepsdk.social.CreateSocialChannelActivity;
import com.belrazo.mepsdk.util.ContactInviteesConverter;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CreateChatActivity extends BaseActivity implements CreateChatView, View.OnClickListener,
        GroupConversationView.GroupConversationListener,
        NewConversationView.NewConversationListener {
    private static final String TAG = CreateChatActivity.class.getSimpleName();

    private Toolbar toolbar;
    private MenuItem searchMenuItem;
    private BrandingTextView nextButton;
    private BrandingTextView startButton;
    private NewConversationView contactFragment;
    private GroupConversationView participantsFragment;
    private TopicInputView projectNameFragment;
    private CreateChatPresenter presenter;

    private Drawable defaultNavigationIcon;
    /**
     * Keeps the typed group name between the participant and name steps. It is written by the name
     * field's validity callback, preloaded into each new name step, and cleared after a Start tap
     * or on returning to the contact step.
     */
    private String chatName = "";

    /**
     * Registered in onCreate and unregistered in onDestroy; finishes the activity when the close
     * action arrives.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_close_activity".equals(intent.getAction())) {
                Log.i(TAG, "onReceive: ACTION_CLOSE_ACTIVITY");
                finish();
            }
        }
    };

    /**
     * Collapses the search field only if it is expanded, so extra calls do nothing.
     */
    @Override
    public void collapseActionView() {
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
    }

    /**
     * Handles the Next and Start action views, which set this activity as their click listener in
     * onCreateOptionsMenu.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_view_next) {
            // next click
            if (participantsFragment != null) {
                List<ContactInfo> contacts = participantsFragment.getMembers();
                if (contacts != null) {
                    // Next pushes the name step over the participant picker. It passes the picked
                    // members, and the name saved from an earlier visit goes into the arguments
                    // under the data key before the commit.
                    Fragment f2 = CreateProjectFragment.newInstance(contacts);
                    f2.getArguments().putString("data", chatName);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.layout_fragment, f2, CreateProjectFragment.TAG);
                    // This back-stack entry lets back remove the name step and return to the
                    // participant picker.
                    ft.addToBackStack(GroupConversationFragment.TAG);
                    ft.commit();

                    projectNameFragment = (CreateProjectFragment) f2;
                    // Each validity change copies the current topic into chatName and enables
                    // Start only when the name is valid.
                    projectNameFragment.setListener(new TopicInputView.TopicChangeListener() {
                        @Override
                        public void onValidityChanged(boolean valid) {
                            chatName = projectNameFragment.getTopic();
                            if (startButton != null) {
                                startButton.setEnabled(valid);
                            }
                        }
                    });
                }
            }
        } else if (id == R.id.action_view_start) {
            // start click
            if (participantsFragment != null) {
                List<ContactInfo> contacts = participantsFragment.getMembers();
                // A title that is blank after trimming creates nothing, yet chatName is cleared
                // either way; a non-blank title is sent untrimmed.
                String title = projectNameFragment.getTopic();
                if (!TextUtils.isEmpty(title.trim())) {
                    GroupChatParams groupChatParams = new GroupChatParams();
                    groupChatParams.setTitle(title);
                    // Picked contacts are converted into invitee entries for the group request.
                    groupChatParams.setInvitees(ContactInviteesConverter.toInvitees(contacts));
                    createGroupConversation(groupChatParams);
                }
                chatName = "";
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.wl_activity_create_chat);

        // Registered before any fragment work, so a close broadcast is heard from here until
        // onDestroy.
        IntentFilter iFilter = new IntentFilter("action_close_activity");
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, iFilter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.new_conversation);

        // The contact step is added only when the container holds no fragment yet. It also goes on
        // the back stack, so backing out of it can leave the manager empty, and then the listener
        // below finishes the activity.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment) == null) {
            // contact fragment
            NewConversationFragment f2 = new NewConversationFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.layout_fragment, f2);
            ft.addToBackStack(NewConversationFragment.TAG);
            ft.commit();

            f2.setListener(this);
            // Kept so that search text typed in the toolbar can be forwarded to the contact list.
            contactFragment = f2;
        }

        // handle back stack changed
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                List<Fragment> list = new ArrayList<>(fm.getFragments());
                int size = list.size();
                if (size == 0) {
                    finish();
                } else {
                    // current fragment
                    Fragment f2 = list.get(size - 1);
                    // old fragment
                    if (size > 1) {
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.show(f2);
                        Fragment old = list.get(size - 2);
                        ft.hide(old);
                        ft.commit();
                    } else {
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.show(f2);
                        ft.commit();
                    }

                    // Rebuilds the menu so onCreateOptionsMenu can switch the toolbar items to the
                    // new top step.
                    invalidateOptionsMenu();

                    // Returning to the contact step drops any typed group name.
                    if (f2 instanceof NewConversationFragment) {
                        chatName = "";
                    }
                }
            }
        });

        presenter = new CreateChatPresenterImpl();
        // The presenter gets no model data and this activity as its view; its success callback
        // reaches openChat.
        presenter.bindModel(null);
        presenter.attachView(this);
    }

    /**
     * Clears the menu and rebuilds it for the last fragment in the manager's list: search for the
     * contact step, search plus Next for the participant step, Start for the name step. It returns
     * false when there are no fragments, so then no menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        if (list == null || list.size() == 0) {
            return false;
        }

        Fragment f2 = list.get(list.size() - 1);
        if (f2 instanceof NewConversationFragment) {
            // new conversation
            if (defaultNavigationIcon == null) {
                defaultNavigationIcon = toolbar.getNavigationIcon();
            }
            toolbar.setNavigationIcon(R.drawable.ic_close);
            setTitle(R.string.new_conversation);
            // search view
            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.menu_search, menu);

            searchMenuItem = menu.findItem(R.id.menu_item_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            // Removes the background of the search field's plate view when that view is present.
            View searchEdit = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
            if (searchEdit != null) {
                searchEdit.setBackground(null);
            }
            searchView.setQueryHint(getString(R.string.Search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (contactFragment != null) {
                        contactFragment.setSearchText(newText);//search text
                    }
                    return true;
                }
            });

            searchMenuItem.setChecked(true);
            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                // While the search field is expanded, search mode is on, the contact fragment's
                // top area is hidden and the toolbar elevation is zero on API 21 and above.
                // Collapsing restores all three.
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if (contactFragment != null) {
                        contactFragment.setSearchEnabled(true);
                    }
                    if (contactFragment != null) {
                        contactFragment.setTopLayoutVisible(false);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toolbar.setElevation(0);
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (contactFragment != null) {
                        contactFragment.setSearchEnabled(false);
                    }
                    if (contactFragment != null) {
                        contactFragment.setTopLayoutVisible(true);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation_height));
                    }
                    return true;
                }
            });
        } else if (f2 instanceof GroupConversationFragment) {
            // new group
            toolbar.setNavigationIcon(R.drawable.ic_close);
            setTitle(R.string.Project_Participants);

            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.menu_create_group_project, menu);

            // next button
            MenuItem ni = menu.findItem(R.id.menu_item_next);
            // Next is an action view, so its clicks reach onClick through the view listener rather
            // than onOptionsItemSelected.
            View v = ni.getActionView();
            if (v != null) {
                v.setOnClickListener(this);
                nextButton = (BrandingTextView) v.findViewById(R.id.tv_next);
                // Next is enabled again on every rebuild of this menu.
                nextButton.setEnabled(true);
            }

            searchMenuItem = menu.findItem(R.id.menu_item_search);
            // search view
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            searchView.setQueryHint(getString(R.string.Search));
            View searchEdit = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
            if (searchEdit != null) {
                searchEdit.setBackground(null);
            }

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (participantsFragment != null) {
                        participantsFragment.setSearchText(newText);
                    }
                    return true;
                }
            });
            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if (participantsFragment != null) {
                        participantsFragment.setSearchEnabled(true);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toolbar.setElevation(0);
                    }
                    // Next is hidden while the search field is expanded and shown again on
                    // collapse, so the two do not overlap in the toolbar.
                    ni.setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (participantsFragment != null) {
                        participantsFragment.setSearchEnabled(false);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation_height));
                    }
                    ni.setVisible(true);
                    return true;
                }
            });
        } else if (f2 instanceof CreateProjectFragment) {
            setTitle(R.string.Project_Name);
            // Puts back the navigation icon that was saved when the contact step first built its
            // menu.
            toolbar.setNavigationIcon(defaultNavigationIcon);
            // start
            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.menu_create_project, menu);

            MenuItem ni = menu.findItem(R.id.menu_item_start);
            View v = ni.getActionView();
            if (v != null) {
                v.setOnClickListener(this);
                startButton = (BrandingTextView) v.findViewById(R.id.tv_start);
                if (startButton != null) {
                    // Start begins disabled on every rebuild and is enabled only when the name
                    // field reports a valid topic.
                    startButton.setEnabled(false);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation_height));
            }
        }

        return true;
    }

    @Override
    public void onCreateProjectClick(View v) {
        // Pushes the participant picker over the contact list. The reference is kept for search
        // forwarding and for reading the members when Next is tapped.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f2 = GroupConversationFragment.newInstance();
        ft.add(R.id.layout_fragment, f2, GroupConversationFragment.TAG);
        ft.addToBackStack(GroupConversationFragment.TAG);
        ft.commit();

        participantsFragment = (GroupConversationFragment) f2;

        // add this listener to collapse action view.
        participantsFragment.setListener3(new GroupConversationView.GroupConversationListener() {
            @Override
            public void collapseActionView() {
                if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
                    searchMenuItem.collapseActionView();
                }
            }

            @Override
            public void onContactsChanged() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter is released and nulled before the receiver is unregistered and the
        // activity is torn down.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        // Only detaches the view; the presenter itself stays until onDestroy cleans it up.
        if (presenter != null) {
            presenter.detachView();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onInviteClientClick(View v) {
        Intent intent = SendInvitationActivity.createOpenRelationChatIntent(this);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the close or up icon) acts as a back press, which pops the top step and, from the
        // contact step, can empty the stack and finish.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The super call must come first. Clearing afterwards discards what it wrote, including
        // saved fragment state, so a recreated activity finds an empty container and adds the
        // contact step again.
        super.onSaveInstanceState(outState);
        // Note: must clear out state.
        outState.clear();
    }

    @Override
    public void onSocialClick(View v) {
        Intent intent = CreateSocialChannelActivity.createIntent(this, null, false);
        startActivity(intent);
    }

    /**
     * A null contact is ignored. Otherwise a spinner shows until the request calls back: on
     * success the activity finishes and the new chat is opened by its binder ID; on error only the
     * spinner is dismissed and the user stays on the list.
     */
    private void createPrivateChat(ContactInfo contactInfo) {
        if (contactInfo != null) {
            ProgressHud.showSpinner(this);
            CreatePrivateChat request = new CreatePrivateChat(new ApiCallback<String>() {

                @Override
                public void onCompleted(String binderID) {
                    Log.e(TAG, "CreatePrivateChat: success");
                    ProgressHud.dismiss();
                    finish();
                    MEPClient.openChat(binderID, 0L, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "CreatePrivateChat: errorCode={}, errorMsg={}", errorCode, errorMsg);
                    ProgressHud.dismiss();
                }

            });

            request.execute(contactInfo.getUser());
        }
    }

    @Override
    public void openChat(UserBinder binder) {
        new OpenChat(this, null).execute(binder);
        finish();
    }

    /**
     * Shows a spinner while the group is created. On success the spinner is dismissed, the
     * activity finishes and the new group chat is opened; on error only the spinner is dismissed,
     * so the name step stays open.
     */
    private void createGroupConversation(GroupChatParams groupChatParams) {
        ProgressHud.showSpinner(this);
        CreateGroupChat request = new CreateGroupChat(new ApiCallback<UserBinder>() {

            @Override
            public void onCompleted(UserBinder binder) {
                Log.e(TAG, "createGroupConversation: success");
                ProgressHud.dismiss();
                finish();
                new OpenChat(CreateChatActivity.this, null).execute(binder);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createGroupConversation: errorCode={}, errorMsg={}", errorCode, errorMsg);
                ProgressHud.dismiss();
            }

        });

        request.execute(groupChatParams);
    }

    @Override
    public void onContactsChanged() {
    }

    @Override
    public void onContactSelected(ContactInfo contactInfo) {
        createPrivateChat(contactInfo);
    }
}
