/*
 * Shows search hits in a list grouped under binder items and opens the hit the user taps. onCreate
 * unwraps the "entity" argument into a binder, builds the presenter and looks up the search
 * controller registered for that binder's board. onViewCreated then creates the adapter and
 * attaches the presenter as view. A tap is dispatched by item type: messages and to-dos go to the
 * controller's listeners when one is set, otherwise the search closes and an event is posted,
 * while pages and files navigate and then close. Subclasses fill the list by overriding
 * showResults.
 */
package com.belrazo.binder.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.pinfavorite.SearchResultFragment;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class BaseSearchResultFragment extends SearchResultFragment implements SearchResultView, AdapterView.OnItemClickListener {

    private final static String TAG4 = BaseSearchResultFragment.class.getSimpleName();
    /**
     * Created in onViewCreated, so findBinderItem and showError need the view to exist first.
     */
    protected BinderSearchAdapter adapter;
    private SearchResultPresenter presenter;
    /**
     * Stays null when the arguments hold no TaskVO; messages and to-dos then fall back to closing
     * the search and posting an event.
     */
    private ChatSearchControllerImpl searchController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with the shared event holder is undone in onDestroy, so the two calls must
        // stay paired.
        DefaultHolders.getDefaultHolder().register(this);
        Binder2 binder = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("entity");
            Object o = Parcels.unwrap(parcelable);
            if (o instanceof TaskVO) {
                TaskVO taskVO = (TaskVO) o;
                binder = taskVO.toBinder();
            }
        }
        // Built even when binder is null, so presenter is set once onCreate returns.
        presenter = new BinderSearchPresenter(binder);
        // The result presenter's model type is Void, so null is the only model it can take.
        presenter.bindModel(null);
        if (binder != null) {
            // Looks up the object stored under the board id and the key "ChatSearchController";
            // the cast assumes it is a ChatSearchControllerImpl.
            searchController = (ChatSearchControllerImpl) ActionListenerManager.getInstance().getObject(binder.getUserBoard().getBoardId(), "ChatSearchController");
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        DefaultHolders.getDefaultHolder().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Lets the base list fragment handle the click before it is dispatched by item type.
        super.onListItemClick(getListView(), view, position, id);
        ListItem item = adapter.getItem(position);
        switch (item.itemType) {
            case ItemBinderFeed:
                Feed feed = (Feed) item.tag;
                // A feed past the history limit is not opened; the controller's listener, or null
                // when there is no controller, is handed to the check.
                if (UsageLimits.isBeyondHistoryLimit(feed, this.searchController != null ? this.searchController.getMessageHistoryBeyondPermissionEventListener() : null)) {
                    return;
                }
                openMessage(feed);
                break;
            case ItemBinderPage:
                // Page and file items carry their binder in the parent group item's tag, which the
                // subclasses set when adding rows.
                openPage((Binder2) item.parent.tag, (Page2) item.tag);
                break;
            case ItemBinderFile:
                openFile((Binder2) item.parent.tag, (BoardFile) item.tag);
                break;
            case ItemBinderTodo:
                openTodo((Task) item.tag);
                break;
            default:
                break;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BinderSearchAdapter(getActivity());
        // The presenter is attached only after the adapter exists, because showResults writes its
        // rows into the adapter.
        getListView().setOnItemClickListener(this);
        getListView().setAdapter(adapter);
        if (presenter != null)
            presenter.attachView(this);
    }

    private void closeSearch() {
        Activity activity = getActivity();
        // The keyboard is hidden before the host activity is finished, which ends the search
        // screen.
        ViewUtils.hideKeyboard(activity);
        activity.finish();
    }

    private void openMessage(Feed feed) {
        // A registered open-feed listener takes over and the search stays open; it gets a FeedData
        // built from the user binder of the feed's board and the feed id.
        if (searchController != null && searchController.getOpenFeedActionListener() != null) {
            UserBinder userBinder = UserBinderUtils.getUserBinder(feed.getBoardId());
            searchController.getOpenFeedActionListener().onAction(null, new FeedData(new ChatImpl(userBinder), feed.getId()));
            return;
        }

        closeSearch();

        // Without a listener the search closes and the feed is posted on the event holder with the
        // code 128.
        PayloadHolder payloadHolder = new PayloadHolder(feed, 128);
        DefaultHolders.getDefaultHolder().post(payloadHolder);
    }

    private void openTodo(Task todo) {
        if (searchController != null && searchController.getOpenTodoActionListener() != null) {
            searchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
            return;
        }

        closeSearch();

        PayloadHolder payloadHolder = new PayloadHolder(todo, 129);
        DefaultHolders.getDefaultHolder().post(payloadHolder);

    }

    private void openPage(Binder2 binder, Page2 page) {
        // A page without a binder is only logged; the search stays open.
        if (binder == null) {
            Log.w(TAG4, "openBinderToPage(), binder is null");
            return;
        }

        // Navigation starts while the search activity is still running; closeSearch then finishes
        // it.
        NavigationHelper.navigateToPage(getActivity(), binder, page);
        closeSearch();

    }

    private void openFile(Binder2 binder, BoardFile file) {
        // As with pages, a missing binder is logged and nothing else happens.
        if (binder == null) {
            Log.w(TAG4, "openFileToPage(), binder is null");
            return;
        }

        NavigationHelper.navigateToFile(getActivity(), binder, file);

        closeSearch();
    }

    /**
     * Shows nothing here; MessageResultFragment and PageFileResultFragment override it to build
     * their rows.
     */
    @Override
    public void showResults(List<Feed> feeds, List<Page2> pages, List<BoardFile> files, List<Task> tasks, Binder2 binder, String keyword, boolean append) {

    }

    @Override
    public void showError(int errorCode, String errorMsg, Binder2 binder, String keyword) {

        // The failed binder group is marked loaded so it is no longer in the loading state.
        ListItem binderItem = findBinderItem(binder);
        if (binderItem != null) {
            binderItem.loadState = ListItem.LoadState.ItemLoaded;
            adapter.notifyDataSetChanged();
        }

        // The progress bar is hidden even when no group matched.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns the first adapter item whose tag is a Binder2 equal to binder, or null when none
     * matches; binder must not be null, since equals is called on it.
     */
    protected ListItem findBinderItem(Binder2 binder) {
        for (ListItem item : adapter.getItems()) {
            if (item.tag instanceof Binder2) {
                if (binder.equals(item.tag))
                    return item;
            }
        }
        return null;
    }
}
