package com.belrazo.binder.search2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.pinfavorite.SearchResultFragment;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchFragment extends SearchResultFragment implements SearchView2, SearchResultAdapter.OnItemClickListener {
    private static final String TAG = GlobalSearchFragment.class.getSimpleName();
    private SearchPresenter presenter;
    /**
     * Looked up by name in onCreate and may be null; every use checks it and the needed listener
     * first, so a missing listener makes that action a no-op.
     */
    private GlobalSearchControllerImpl searchController;
    private ListView listView;
    private SearchResultAdapter adapter;
    /**
     * Built once per view in createViewMoreFooter and attached or detached as the list footer by
     * showViewMore and hideViewMore; a tap pages in more server results.
     */
    private TextView viewMoreFooter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SearchPresenterImpl();
        // bindModel creates the presenter's services and registers it on the event bus, so a
        // posted search label starts a search even before a view is attached; until attachView
        // runs, the presenter skips its view callbacks.
        presenter.bindModel(null);
        searchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
    }

    @Override
    public void onDestroy() {
        // cleanup unregisters the presenter from the bus and tears down every per-binder
        // subscription made by searchInBinder.
        if (presenter != null) presenter.cleanup();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SearchResultAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        listView = getListView();
        listView.setAdapter(adapter);
        createViewMoreFooter();
        // Attached last, because presenter callbacks such as showViewMore and
        // onSearchRequestSuccess use the listView, viewMoreFooter and adapter set up above.
        if (presenter != null) presenter.attachView(this);
    }

    private void closeSearch() {
        Activity activity = getActivity();
        ViewUtils.hideKeyboard(activity);
        activity.finish();
    }

    private void createViewMoreFooter() {
        viewMoreFooter = new TextView(getContext());
        viewMoreFooter.setGravity(Gravity.CENTER);
        viewMoreFooter.setText(R.string.View_more);
        viewMoreFooter.setTextColor(Color.WHITE);

        int padding = ViewUtils.dpToPx(getActivity(), 16.0F);
        viewMoreFooter.setPadding(padding, padding, padding, padding);
        viewMoreFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) presenter.loadMore();
            }
        });
    }

    /**
     * Rebuilds the binder rows from the local matches: old binder items are cleared, ids continue
     * from the adapter's total count, and each row sits one column deeper than the binder section.
     * Rows whose status is not 0 are skipped and use no id, so with a total count of 5 and three
     * binders of which the second is inactive, the rows get ids 5 and 6 and the section index
     * becomes 2.
     */
    private void addBinders(List<UserBinder> binders) {
        List<ListItem> binderItems = adapter.getBinderItems();
        binderItems.clear();
        int id = adapter.getTotalCount();
        int section = adapter.binderSectionType();
        int column = adapter.getBindersSection().getCount() + 1;
        for (UserBinder binder : binders) {
            if (binder.getStatus() != 0) {
                // skip inactive binder
                continue;
            }
            ListItem item = new ListItem(id, ConversationUtils.getConversationName(binder), true, false, section, column, false);
            item.tag = binder;
            item.itemType = ListItem.ItemType.ItemBinder;
            // A visible binder row opens its chat on tap in onListItemClick instead of expanding.
            item.setVisible(true);
            binderItems.add(item);
            id++;
        }
        if (adapter.getBindersSection() != null) {
            adapter.getBindersSection().setIndex(binderItems.size());
        }
    }

    private void openChat(UserBinder binder) {
        if (null != searchController && null != searchController.getOpenChatActionListener()) {
            searchController.getOpenChatActionListener().onAction(null, new ChatImpl(binder));
        }
    }

    /**
     * Hands the feed to the open-feed listener with the chat of the binder found by the feed's
     * board id, then posts a PayloadHolder with code 156 carrying the feed even when no listener
     * is registered.
     */
    private void openFeed(Feed feed) {
        if (null != searchController && null != searchController.getOpenFeedActionListener()) {
            UserBinder binder = UserBinderUtils.getUserBinder(feed.getBoardId());
            searchController.getOpenFeedActionListener().onAction(null, new FeedData(new ChatImpl(binder), feed.getId()));
        }

        PayloadHolder holder = new PayloadHolder(156);
        holder.setPayload(feed);
        DefaultHolders.getDefaultHolder().post(holder);
    }

    @Override
    public void showViewMore() {
        // Removing first keeps the footer from being added twice when several server pages each
        // call showViewMore.
        listView.removeFooterView(viewMoreFooter);
        listView.addFooterView(viewMoreFooter);
    }

    @Override
    public void hideViewMore() {
        listView.removeFooterView(viewMoreFooter);
    }

    @Override
    public void notifyCreateChat(String email, String id) {
        String[] arg = new String[]{email, id};
        if (null != searchController && null != searchController.getOnCreateChatListener()) {
            searchController.getOnCreateChatListener().onEvent(arg);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected ListItem findItemForBinder(UserBinder binder) {
        List<ListItem> binderItems = adapter.getBinderItems();
        for (ListItem item : binderItems) {
            Object tag = item.tag;
            if (tag instanceof UserBinder) {
                UserBinder that = (UserBinder) tag;
                if (binder.equals(that)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onSearchRequestFailed(int errCode, String errMsg, String
            keyword) {

    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ListItem item = adapter.getItem(position);
        if (null == item) return;
        switch (item.itemType) {
            case ItemBinder:
                // Binder rows that are not visible, such as those the server branch of
                // onSearchRequestSuccess marks so, go to onItemClick, which may start a search
                // inside that binder.
                if (item.isVisible()) {
                    UserBinder binder = (UserBinder) item.tag;
                    openChat(binder);
                } else {
                    this.onItemClick(v, position);
                }
                break;
            case ItemBinderFeed: {
                Feed feed = (Feed) item.tag;

                // The permission listener, or null when the controller or listener is missing, is
                // passed to UsageLimits; a feed past the history limit opens nothing.
                boolean beyondDays = UsageLimits.isBeyondHistoryLimit(feed,
                        null != searchController && null != searchController.getMessageHistoryBeyondPermissionEventListener()
                                ? searchController.getMessageHistoryBeyondPermissionEventListener() : null);
                if (beyondDays) {
                    return;
                }
                openFeed(feed);
            }
            break;
            case ItemBinderPage:
                openBinderToPage((UserBinder) item.parent.tag, (Page2) item.tag);
                break;
            case ItemBinderFile:
                openFileToPage((UserBinder) item.parent.tag,
                        (BoardFile) item.tag);
                break;
            case ItemBinderTodo:
                openTodo((UserBinder) item.parent.tag, (Task) item.tag);
                break;
            case ItemBinderUser: {
                BoardMember member = (BoardMember) item.tag;
                // notify chat action
                if (null != this.presenter)
                    this.presenter.notifyCreateChat(member.getEmail(), member.getId());
                break;
            }

            default:
                break;
        }
    }

    /**
     * Called by {@link SearchPresenterImpl#startSearch(String)} with the local matches and by
     * {@link SearchPresenterImpl} with the server results.
     */
    @Override
    public void onSearchRequestSuccess(List<UserBinder> binders, String keyword, boolean isSyncToServer) {
        Log.d(TAG, "onSearchRequestSuccess(), binders={}, keyword={}, isSyncToServer={}", binders.size(), keyword, isSyncToServer);

        // Server results are merged into the existing rows, while local results in the else branch
        // replace the list outright.
        if (isSyncToServer) {
            List<ListItem> binderItems = adapter.getBinderItems();

            int id = adapter.getTotalCount();
            int section = adapter.binderSectionType();
            int column = adapter.getBindersSection().getCount() + 1;
            for (UserBinder binder : binders) {
                if (binder.getStatus() != 0) {
                    // skip inactive binder
                    continue;
                }

                // A binder already listed keeps its row and id and is marked not visible; only
                // binders new to the list get a row and use an id. With rows for A and B and a
                // server page of B, C, D, row B is reused and C and D get the next two ids.
                ListItem item = findItemForBinder(binder);
                if (item == null) {
                    //create new binder item
                    item = new ListItem(id, ConversationUtils.getConversationName(binder), true, false, section, column, false);
                    item.tag = binder;
                    item.itemType = ListItem.ItemType.ItemBinder;
                    binderItems.add(item);
                    id++;
                } else {
                    item.setVisible(false);
                }
                // Every active binder from the server, new or reused, becomes ready to load, so a
                // tap in onItemClick starts a search inside it.
                item.loadState = ListItem.LoadState.ItemReadyToLoad;
            }

            //Adjust the count of binder section.
            ListItem binderSection = adapter.getBindersSection();
            binderSection.loadState = ListItem.LoadState.ItemLoaded;
            binderSection.setIndex(adapter.countChildren(adapter.binderSectionType()));

            //Refresh adapter
            adapter.refreshBinderItems();
            adapter.notifyDataSetChanged();
        } else {
            adapter.clearResults();
            addBinders(binders);
            adapter.reloadResults();
        }

        // After either branch, posts a PayloadHolder with code 154 carrying the binder section's
        // index as set above.
        PayloadHolder holder = new PayloadHolder(154);
        holder.setPayload(adapter.getBindersSection().getIndex());
        DefaultHolders.getDefaultHolder().post(holder);
    }

    @Override
    public void onBoardSearchRequestSuccess(List<Feed> feeds, List<Page2> pages, List<BoardFile> files,
                                             List<Task> todos, UserBinder binder, String keyword) {
        Log.d(TAG, "onBoardSearchRequestSuccess(), feeds={}, pages={}, todos={}, keyword={}", feeds.size(), pages.size(), todos.size(), keyword);

        // Results for a binder that has no row, for instance after a new search rebuilt the list,
        // are dropped.
        ListItem section = findItemForBinder(binder);
        if (null == section) {
            return;
        }

        // getString below needs the fragment attached to its activity, so results arriving after
        // it was removed are dropped.
        if (isAdded() == false) {
            return;
        }

        section.loadState = ListItem.LoadState.ItemLoaded;
        // Children sit one column below the binder row and reference it through sectionId and
        // parent; their ids continue from the adapter's total count.
        int column = section.getCount() + 1;
        int sectionId = section.getId();
        List<ListItem> children = new ArrayList<>();
        int id = adapter.getTotalCount();
        if (FlagManager.getInstance().isEnabled(R.bool.enable_search_feed)) {
            for (Feed feed : feeds) {
                String name = (NameUtils.getDisplayName((User2) feed.getActor()) + ": " + feed.getBoardComment().getText());
                ListItem item = new ListItem(id, name, true, false, sectionId, column, false);
                item.tag = feed;
                item.itemType = ListItem.ItemType.ItemBinderFeed;
                item.loadState = ListItem.LoadState.ItemLoaded;
                item.setVisible(true);
                item.label = keyword;
                item.parent = section;
                children.add(item);
                id++;
            }
        }
        if (FlagManager.getInstance().isEnabled(R.bool.enable_search_page)) {
            for (Page2 page : pages) {
                ListItem item = new ListItem(id, page.getName(), true, false, sectionId, column, false);
                item.parent = section;
                item.tag = page;
                item.itemType = ListItem.ItemType.ItemBinderPage;
                item.loadState = ListItem.LoadState.ItemLoaded;
                item.label = keyword;
                // The localized page label with its number placeholder removed; for a label like
                // "Page %1$d" this gives "Page", and a page named Intro then gets the title "Page:
                // Intro".
                String tmpStr = getString(R.string.Page).replace(" %1$d", "");

                String pageMsg = tmpStr;
                if (!TextUtils.isEmpty(page.getName())) {
                    // Prefers the page name, falls back to the page number, and otherwise keeps
                    // the bare label as it is.
                    pageMsg = String.format("%1$s: %2$s", pageMsg, page.getName());
                    item.setTitle(pageMsg);
                } else if (!TextUtils.isEmpty(page.getPageNumber())) {
                    pageMsg = String.format("%1$s: %2$s", pageMsg, page.getPageNumber());
                    item.setTitle(pageMsg);
                } else {
                    item.setTitle(pageMsg);
                }
                children.add(item);
                id++;
            }
        }
        if (FlagManager.getInstance().isEnabled(R.bool.enable_search_file)) {
            for (BoardFile file : files) {
                ListItem item = new ListItem(id, file.getName(), true, false, sectionId, column, false);
                item.parent = section;
                item.tag = file;
                item.itemType = ListItem.ItemType.ItemBinderFile;
                item.loadState = ListItem.LoadState.ItemLoaded;
                item.label = keyword;
                if (!TextUtils.isEmpty(file.getName())) {
                    item.setTitle(file.getName());
                }
                children.add(item);
                id++;
            }
        }
        if (FlagManager.getInstance().isEnabled(R.bool.enable_search_todo)) {
            for (Task todo : todos) {
                ListItem item = new ListItem(id, todo.getName(), true, false, sectionId, column, false);
                item.parent = section;
                item.tag = todo;
                item.itemType = ListItem.ItemType.ItemBinderTodo;
                item.loadState = ListItem.LoadState.ItemLoaded;
                item.label = keyword;
                children.add(item);
                id++;
            }
        }
        // Members are matched locally against the keyword, by name first and then by a non-empty
        // email. The continue after each match keeps one row per member even when both name and
        // email match.
        if (FlagManager.getInstance().isEnabled(R.bool.enable_search_member)) {
            List<BoardMember> members = binder.getBoard().getMembers();
            for (BoardMember member : members) {
                if (matches(member.getName(), keyword)) {
                    ListItem item = new ListItem(id, member.getName(), true, false, sectionId, column, false);
                    item.parent = section;
                    item.tag = member;
                    item.itemType = ListItem.ItemType.ItemBinderUser;
                    item.loadState = ListItem.LoadState.ItemLoaded;
                    children.add(item);
                    id++;
                    continue;
                } else if (!TextUtils.isEmpty(member.getEmail()) && matches(member.getEmail(), keyword)) {
                    ListItem item = new ListItem(id, member.getName(), true, false, sectionId, column, false);
                    item.parent = section;
                    item.tag = member;
                    item.itemType = ListItem.ItemType.ItemBinderUser;
                    item.loadState = ListItem.LoadState.ItemLoaded;
                    children.add(item);
                    id++;
                    continue;
                }
            }
        }

        // The section index becomes the number of children from this response, and the children
        // are appended after all existing binder rows before the section is refreshed.
        section.setIndex(children.size());
        adapter.getBinderItems().addAll(children);
        adapter.refreshBindersSection();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBinderSearchRequestFailed(int errCode, String errMsg, UserBinder binder, String
            keyword) {
        Log.w(TAG, "onBinderSearchRequestFailed(), code={}, message={}, keyword={}", errCode, errMsg,
                keyword);
    }

    private void openBinderToPage(UserBinder binder, Page2 page) {
        if (null != binder) {
            Binder2 binder2 = new Binder2();
            binder2.setObjectId(binder.getBoardId());
            NavigationHelper.openPage(getActivity(), binder2, page);
            closeSearch();
        } else {
            Log.w(TAG, "openBinderToPage(), binder is null");
        }
    }

    private void openFileToPage(UserBinder binder, BoardFile file) {
        if (null != binder) {
            Binder2 binder2 = new Binder2();
            binder2.setObjectId(binder.getBoardId());
            NavigationHelper.openFile(getActivity(), binder2, file);
            closeSearch();
        } else {
            Log.w(TAG, "openFileToPage(), binder is null");
        }
    }

    private void openTodo(UserBinder binder, Task todo) {
        if (null != searchController && null != searchController.getOpenTodoActionListener()) {
            searchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        }
    }

    /**
     * Expands or collapses a binder row. A row that is not expanded and is ready to load is marked
     * loading and searched through the presenter, with results arriving later in
     * onBoardSearchRequestSuccess; a row already loading ignores the tap, so no second search
     * starts.
     */
    @Override
    public void onItemClick(View v, int position) {
        ListItem item = adapter.getItem(position);

        if (!item.isExpanded()) {
            if (item.isReadyToLoad()) {
                item.loadState = ListItem.LoadState.ItemLoading;
                if (presenter != null) {
                    presenter.searchInBinder((UserBinder) item.tag);
                }

            } else if (item.isLoading()) {
                return;
            }
        }

        // The visible flag is the toggle: a visible row is switched off and the rows nested under
        // it go to adapter.addItems; otherwise it is switched on and adapter.addChildrenOf adds
        // its children.
        if (item.isVisible()) {
            item.setVisible(false);
            ListItem thisItem = adapter.getItem(position);
            List<ListItem> visibleChildren = new ArrayList<>();
            // Child rows were built with a column of the parent's getCount plus one, so the scan
            // collects the run of deeper rows right after this one and stops at the first row at
            // the same or a higher level. For a row at position 3 with count 2 followed by rows of
            // count 3, 3 and 2, positions 4 and 5 are collected.
            for (int i = position + 1, j = adapter.getCount(); i < j; i++) {
                ListItem nextItem = adapter.getItem(i);
                if (thisItem.getCount() < adapter.getItem(i).getCount()) {
                    visibleChildren.add(nextItem);
                } else {
                    break;
                }
            }
            adapter.addItems(visibleChildren);
            adapter.notifyDataSetChanged();
        } else {
            ListItem thisItem = adapter.getItem(position);
            thisItem.setVisible(true);
            adapter.addChildrenOf(thisItem);
            adapter.notifyDataSetChanged();
        }
    }
}
