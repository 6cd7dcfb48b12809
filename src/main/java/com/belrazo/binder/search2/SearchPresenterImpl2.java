/*
 * A presenter that keeps running mention and favorite counts from listener callbacks and searches
 * contacts, teams and groups for a query. It reports the combined total to the attached view and
 * relays conversation and contact counts posted on the event bus. bindModel must run before
 * search, because it creates the sources and registers on the bus. A view must be attached first,
 * or search throws. cleanup releases each source and unregisters from the bus. Every view call is
 * skipped while the view is detached.
 */
package com.belrazo.binder.search2;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.LabelHolder;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.FavoriteListManager;
import com.belrazo.binder.service.FeedService;
import com.belrazo.binder.service.MentionFeedSync;
import com.belrazo.binder.service.MentionRepository;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.SearchInteractor;
import com.belrazo.binder.service.SearchInteractorImpl;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.Team2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchPresenterImpl2 implements SearchPresenter2, MentionRepository.MentionListener, FeedService.EntityListCallback {

    private SearchView3 view;

    private MentionRepository todoSearchSource;
    private FeedService tagSearchSource;
    private SearchInteractor entitySearchSource;
    /**
     * Running totals that start at zero and change only by the sizes of the added and removed
     * lists.
     */
    private int mentionCount;
    private int favoriteCount;

    @Override
    public void cleanup() {
        if (todoSearchSource != null) {
            todoSearchSource.cleanup();
            todoSearchSource = null;
        }

        if (tagSearchSource != null) {
            tagSearchSource.cleanup();
            tagSearchSource = null;
        }

        if (entitySearchSource != null) {
            entitySearchSource.cleanup();
            entitySearchSource = null;
        }

        DefaultHolders.getDefaultHolder().unregister(this);
    }

    @Override
    public void onEntitiesRemoved(List<Feed> list) {
        // For example, 5 favorites with 2 removed gives 3. A null list leaves the count unchanged,
        // but the view is still refreshed.
        if (list != null)
            favoriteCount -= list.size();

        if (view != null)
            view.updateFavoritesCount(favoriteCount);
    }

    @Override
    public void onEntitiesAdded(List<Feed> list) {
        if (list != null)
            favoriteCount += list.size();

        if (view != null)
            view.updateFavoritesCount(favoriteCount);
    }

    @Override
    public void onMentionsRemoved(List<Feed> list) {
        if (list != null)
            mentionCount -= list.size();

        if (view != null)
            view.updateMentionsCount(mentionCount);
    }

    /**
     * Updates change no items' presence, so the mention count stays as it is.
     */
    @Override
    public void onMentionsUpdated(List<Feed> list) {

    }

    @Override
    public void onMentionsAdded(List<Feed> list) {
        if (list != null)
            mentionCount += list.size();

        if (view != null)
            view.updateMentionsCount(mentionCount);
    }

    @Override
    public void onEntitiesUpdated(List<Feed> list) {

    }

    /**
     * The payload is cast to Integer for these ids, so a non-Integer payload throws
     * ClassCastException. All other ids are ignored.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder holder) {
        // 154 carries the conversation count, 155 the contact count
        switch (holder.getId()) {
        case 154:
            if (view != null)
                view.updateConversationsCount((Integer) holder.getPayload());
            break;
        case 155:
            if (view != null)
                view.updateContactsCount((Integer) holder.getPayload());
            break;
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void bindModel(Void args) {
        todoSearchSource = new MentionFeedSync();
        tagSearchSource = new FavoriteListManager();

        BinderService service = MyProfileInteractorImpl.getInstance();
        // Without a profile service the sources are still created but watch nothing, so both
        // counts stay at zero.
        if (service != null) {
            todoSearchSource.watchMentions(service.getSettings(), this);
            tagSearchSource.subscribeEntity(service.getSettings(), this);
        }

        entitySearchSource = new SearchInteractorImpl();
        // Registration lets the bus deliver PayloadHolder events to onSubscribeEvent until cleanup
        // unregisters this presenter.
        DefaultHolders.getDefaultHolder().register(this);
    }

    @Override
    public void search(String queryString) {
        if (view == null)
            throw new IllegalStateException("mView must not be null");

        // One counter per query, shared by the three callbacks. Each callback reports the running
        // total, so the view sees partial totals as results arrive. For example, 4 contacts
        // arriving first shows 4, then 2 teams shows 6.
        final AtomicInteger count = new AtomicInteger(0);

        BinderService service = MyProfileInteractorImpl.getInstance();
        // Groups are searched only when the service has loaded. hideProgress is called only from
        // the group callbacks, so it happens only in that case.
        boolean loaded = service != null && service.isLoaded();

        // shared by the contact and group results to skip duplicates
        final List<Object> matches = new CopyOnWriteArrayList<>();
        entitySearchSource.searchContacts(queryString, new Callback<List<BasicUser>>() {
            @Override
            public void onCompleted(List<BasicUser> basicUsers) {

                if (basicUsers != null) {
                    int addedCount = 0;
                    for (BasicUser user : basicUsers) {
                        // contains relies on equals, so repeats inside the same list are skipped
                        // as well as users already found.
                        if (matches.contains(user)) continue;

                        matches.add(user);
                        addedCount++;
                    }

                    count.getAndAdd(addedCount);
                }

                if (view != null)
                    view.updateContactsCount(count.get());
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });

        entitySearchSource.searchTeams(queryString, new Callback<List<Team2>>() {
            @Override
            public void onCompleted(List<Team2> teams) {

                if (teams != null) {
                    // Teams are counted in full and never added to matches, so they are not
                    // checked for duplicates.
                    count.getAndAdd(teams.size());
                }

                if (view != null)
                    view.updateContactsCount(count.get());
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });

        if (loaded) {
            entitySearchSource.searchGroups(queryString, new Callback<List<Stage>>() {
                @Override
                public void onCompleted(List<Stage> stages) {

                    if (stages != null) {
                        int addedCount = 0;

                        for (Stage group : stages) {
                            // A group equal to a contact found earlier is not counted twice. For
                            // example, 4 contacts and 3 groups with one overlap give 6 from these
                            // two.
                            if (matches.contains(group)) continue;

                            matches.add(group);
                            addedCount++;
                        }

                        count.getAndAdd(addedCount);
                    }

                    if (view != null) {
                        view.hideProgress();
                        view.updateContactsCount(count.get());
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }

        // Publishes the query on the shared event bus for any other subscribers once all searches
        // have been started.
        LabelHolder holder = new LabelHolder(queryString);
        DefaultHolders.getDefaultHolder().post(holder);
    }

    @Override
    public void attachView(SearchView3 view) {
        this.view = view;
    }
}
