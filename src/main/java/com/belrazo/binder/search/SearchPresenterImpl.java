/*
 * Feeds the search screen's tab counters. bindModel stores the binder and watches its mentions,
 * and attachView resets the mention count, decides whether the To-Do tab stays and fetches the
 * current mentions. The listener callbacks then keep the mention count current, while search sends
 * the query and sets message, file and to-do counts from the results. bindModel must run before
 * attachView, because checkTodoVisibility reads the binder's owner and members, and every use of
 * the view checks it for null since it may be detached.
 */
package com.belrazo.binder.search;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.NameHolder;
import com.belrazo.binder.orgcap.OrgCapFetcher;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.ChangeSyncService;
import com.belrazo.binder.service.MentionFeedBase;
import com.belrazo.binder.service.MentionListHandler;
import com.belrazo.binder.service.MentionRepository;
import com.belrazo.binder.service.SearchManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SearchPresenterImpl implements SearchPresenter, MentionRepository.MentionListener {
    private static final String TAG = "c";
    private SearchView2 view;
    private Binder2 binder;
    private MentionFeedBase messageRepo;
    private ChangeSyncService searchRepo;
    /**
     * Mentions currently counted: set from the fetched list, then adjusted by removal and update
     * callbacks.
     */
    private int messageCount;
    /**
     * Tag map from the last organization capability result; read only inside that callback.
     */
    private Map<String, String> tags;

    /* package */ SearchPresenterImpl() {
        this.messageRepo = new MentionListHandler();
        this.searchRepo = new SearchManager();
    }

    private void fetchMessageCount() {
        if (view != null) view.showProgress();

        messageRepo.fetchMentions(new Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> result) {
                if (view != null) view.hideProgress();
                // A null result counts as no mentions.
                if (result != null)
                    messageCount = result.size();
                else
                    messageCount = 0;
                if (view != null) view.setMentionsCount(messageCount);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) view.hideProgress();
            }
        });
    }



    private void checkTodoVisibility() {
        String orgId = null;
        BoardMember owner = binder.getOwner();
        // An owner with a non-empty id decides the organization.
        if (owner != null && !StringUtils.isEmpty(owner.getId())) {
            orgId = owner.getOrgId();
        } else {
            // Without an owner, use the members' organization if they all share one
            List<String> orgIds = new ArrayList<>();
            List<BoardMember> members = binder.loadMembers(true);
            if (members != null) {
                for (BoardMember member : members) {
                    String memberOrgId = member.getOrgId();
                    // Members without an organization count as the empty id, so one member in org
                    // A plus one without any gives two ids and no organization is chosen.
                    memberOrgId = memberOrgId == null ? "" : memberOrgId;
                    if (!orgIds.contains(memberOrgId)) {
                        orgIds.add(memberOrgId);
                    }
                }
            }

            // Only a single shared organization is used; otherwise orgId stays null for the fetch.
            if (orgIds.size() == 1) {
                orgId = orgIds.get(0);
            }
        }

        OrgCapFetcher.fetchOrgCap(orgId, new Callback<Map<String, Object>>() {

            @Override
            public void onCompleted(Map<String, Object> result) {
                boolean showToDoTab = true;
                // The To-Do tab stays unless the "tags" map holds a "Show_Todo" value other than
                // "1"; a missing map, a missing key or a fetch error all leave it enabled.
                if (result.containsKey("tags")) {
                    Object obj = result.get("tags");
                    tags = (Map<String, String>) obj;
                    if (tags.containsKey("Show_Todo")) {
                        String todoConfig = tags.get("Show_Todo");
                        showToDoTab = todoConfig.equals("1");
                        if (!showToDoTab) {
                            if (view != null) view.setTodoEnabled(false);
                        }
                    }
                }
                if (showToDoTab) {
                    if (view != null) view.setTodoEnabled(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) view.setTodoEnabled(true);
            }
        });
    }

    @Override
    public void cleanup() {
        messageRepo.cleanup();
    }

    @Override
    public void onMentionsAdded(List<Feed> result) {

    }

    @Override
    public void onMentionsRemoved(List<Feed> result) {
        // Removed mentions lower the count, so 4 fetched and 1 removed shows 3; onMentionsAdded
        // leaves the count alone.
        if (result != null)
            messageCount -= result.size();
        if (view != null)
            view.setMentionsCount(this.messageCount);
    }

    @Override
    public void onMentionsUpdated(List<Feed> result) {
        // Updated mentions raise the count by their number.
        if (result != null)
            messageCount += result.size();
        if (view != null) view.setMentionsCount(this.messageCount);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void search(String searchText) {
        // A search error leaves the counts and the progress indicator as they were.
        searchRepo.sendUpdate(searchText, binder, new ChangeSyncService.ChangeSyncCallback() {

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onChangesReceived(List<Feed> feeds, List<Page2> pages, List<BoardFile> files, List<Task> tasks, String keyword) {

                if (view != null) {
                    view.hideProgress();
                    if (feeds != null) {
                        view.setMessagesCount(feeds.size());
                    } else {
                        view.setMessagesCount(0);
                    }
                    // The Files tab counts pages and files together: 2 pages and 3 files show 5,
                    // and null files leave the page count in place.
                    if (pages != null) {
                        view.setFilesCount(pages.size());
                    } else {
                        view.setFilesCount(0);
                    }
                    if (files != null) {
                        if (pages != null) {
                            view.setFilesCount(pages.size() + files.size());
                        } else {
                            view.setFilesCount(files.size());
                        }
                    }
                    if (tasks != null) {
                        view.setTodoCount(tasks.size());
                    } else {
                        view.setTodoCount(0);
                    }
                }
            }
        });
        // The search text is posted on the event holder right after the request is sent, without
        // waiting for results.
        NameHolder nameHolder = new NameHolder(searchText);
        DefaultHolders.getDefaultHolder().post(nameHolder);
    }

    @Override
    public void bindModel(Binder2 binder) {
        this.binder = binder;
        this.messageRepo.watchMentions(binder, this);
    }

    @Override
    public void attachView(SearchView2 view) {
        this.view = view;
        // Attaching resets the count so the fetch that follows sets it afresh.
        this.messageCount = 0;
        checkTodoVisibility();
        fetchMessageCount();
    }
}
