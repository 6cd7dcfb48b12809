/*
 * Shows the favorited feeds for the entity passed in the arguments, loads them through a
 * FavoritePresenter, and lets the user open or remove them. onCreate unwraps the entity and binds
 * it to a new presenter. onViewCreated installs the adapter, with the presenter as its row
 * provider, then attaches the view, which starts loading; the results come back through
 * setListItems. Removal, from the row's own control or the long-press Remove item, drops the row
 * at once and asks the presenter to save the change. Opening a feed goes to a controller's
 * listener when one is registered, otherwise to the presenter.
 */
package com.belrazo.binder.pinfavorite;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.search2.SearchFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.List;

import org.parceler.Parcels;

public class FavoriteListFragment extends BaseSupportFragment implements
        FavoriteListView,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        PinFavoriteAdapter.ItemClickListener,
        ActionBarProvider {

    /**
     * Long-press menu with a single entry, group 10 and id 100, which onContextItemSelected
     * matches.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(10, 100, 0, FavoriteListFragment.this.getString(R.string.Remove));
        }
    };

    protected FavoritePresenter presenter;
    protected PinFavoriteAdapter listAdapter;

    protected MyFavoritesControllerImpl myFavoritesController;
    protected GlobalSearchControllerImpl globalSearchController;

    /**
     * The row leaves the adapter before the presenter saves the change; each step is skipped when
     * its object is null, e.g. after onDestroy has cleared the presenter.
     */
    private void unfavoriteItem(DecoratedFeed item) {
        if (listAdapter != null) {
            listAdapter.removeItem(item);
            listAdapter.notifyDataSetChanged();
        }
        if (presenter != null) {
            presenter.unfavorite(item.getFeed());
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean fromNoStackFragment) {
        // Title Bookmarks, no left button, and white title and Close text over the search bar
        // color.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Bookmarks);
                actionBarView.hideLeftButton();
                actionBarView.setRightText(R.string.Close);
                actionBarView.setHeaderbarBackgroundColor(BinderSdkController.getColor(R.color.search_action_bar_bg));
                actionBarView.setTitleTextColor(0xffffffff);
                actionBarView.setRightButtonTextColor(0xffffffff);
            }
        };
    }

    @Override
    public void onItemClick2(DecoratedFeed item) {
        unfavoriteItem(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 10) {
            switch (item.getItemId()) {
                case 100: {
                    final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    // The long-pressed position comes from the adapter menu info and is looked up
                    // in the list.
                    unfavoriteItem((DecoratedFeed) getListView().getItemAtPosition(menuInfo.position));
                    break;
                }
            }
        }
        // The base handling runs for every item, including after a removal.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FavoritePresenterImpl();
        // Arguments come from createArguments: a MemberVO binds a User2 and a TaskVO binds a
        // Binder2. Without arguments no model is bound and both controllers stay null, so item
        // clicks can only reach presenter.jumpToFeed.
        Bundle args = super.getArguments();
        if (args != null) {
            Parcelable parcelable = args.getParcelable("entity");
            Object entityVO = Parcels.unwrap(parcelable);
            if (entityVO instanceof MemberVO) {
                MemberVO memberVO = (MemberVO) entityVO;
                User2 user = memberVO.toUser();
                presenter.bindModel(user);
            } else if (entityVO instanceof TaskVO) {
                TaskVO taskVO = (TaskVO) entityVO;
                Binder2 binder2 = taskVO.toBinder();
                presenter.bindModel(binder2);
            }
            // Controllers are looked up by name in ActionListenerManager and stay null when none
            // is registered.
            myFavoritesController = (MyFavoritesControllerImpl) ActionListenerManager.getInstance().getObject(null, "MyFavoritesController");
            globalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup stops the data source, and the null presenter turns later removals and jumps
        // into no-ops.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The Close text finishes the stack activity.
        if (v.getId() == R.id.btn_right_text) {
            ViewUtils.finishStackActivity(getActivity());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
        DecoratedFeed decoratedFeed = (DecoratedFeed) listAdapter.getItem(i);
        Feed feed = decoratedFeed.getFeed();
        Fragment parentFragment = getParentFragment();
        ChatImpl conversation = null;
        ActionListener<FeedData> openFeedActionListener = null;
        EventListener<Long> listener = null;
        // Inside SearchFragment the global search controller's listeners apply, elsewhere the
        // favorites controller's; with no controller both listeners stay null.
        if (parentFragment != null && (parentFragment instanceof SearchFragment)) {
            // case from search
            if (globalSearchController != null) {
                listener = globalSearchController.getMessageHistoryBeyondPermissionEventListener();
                openFeedActionListener = globalSearchController.getOpenFeedActionListener();
            }
        } else {
            if (myFavoritesController != null) {
                listener = myFavoritesController.getMessageHistoryBeyondPermissionEventListener();
                openFeedActionListener = myFavoritesController.getOpenFeedActionListener();
            }
        }
        // A feed beyond the history limit stops here; the check is given the chosen permission
        // listener, which may be null.
        if (UsageLimits.isBeyondHistoryLimit(feed, listener)) {
            return;
        }
        if (openFeedActionListener != null) {
            // The conversation is only built when the feed's board maps to a user binder;
            // otherwise FeedData carries a null chat with the feed id.
            UserBinder binder = UserBinderUtils.getUserBinder(feed.getBoardId());
            if (binder != null) {
                conversation = new ChatImpl(binder);
            }
            FeedData data = new FeedData(conversation, feed.getId());
            openFeedActionListener.onAction(view, data);
            return;
        }
        // Without an open-feed listener the presenter handles the jump, and only when hosted by a
        // BaseActivity.
        if (getActivity() instanceof BaseActivity && presenter != null) {
            presenter.jumpToFeed(feed);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty view starts hidden, and setListItems shows it only when a load returns
        // nothing.
        getListView().setEmptyView(view.findViewById(R.id.empty));
        // The presenter, cast to RowProvider, supplies the row labels; FavoritePresenterImpl
        // implements both interfaces.
        listAdapter = new PinFavoriteAdapter(getActivity(), 1,
                this, (PinFavoriteAdapter.RowProvider)presenter);
        getListView().setAdapter(listAdapter);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        getListView().setOnItemClickListener(this);
        getListView().getEmptyView().setVisibility(View.GONE);
        // Attaching comes last because it subscribes to the data source, and the subscription's
        // callback writes into listAdapter, which must already exist.
        presenter.attachView(this);
    }

    @Override
    public void setListItems(List<Feed> items) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        // Change notifications are off for the bulk add, and the rows are sorted after insertion.
        listAdapter.setNotifyOnChange(false);
        listAdapter.addAll(DecoratedFeed.wrapAll(items));
        listAdapter.sortItems();
        // The empty view follows only the list just delivered: a null or empty list shows it.
        getListView().getEmptyView().setVisibility((items == null || items.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void jumpToFeed(Feed feed) {
    }

    @Override
    public void close() {
        Activity activity = getActivity();
        ViewUtils.hideKeyboard(activity);
        activity.finish();
    }
}
