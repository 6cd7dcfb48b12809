/*
 * Hosts the mentions screen, an ExpandableListView of mentions grouped by day that is fed by a
 * MentionedMePresenterImpl. onCreate creates the presenter, binds it to the model unwrapped from
 * the "entity" argument, and looks up the mentions and global-search controllers. onViewCreated
 * installs the adapter and listeners, then attaches this fragment so the presenter fetches and
 * later calls setData. Tapping a mention opens it through a controller's open-feed listener; with
 * no listener, it finishes the activity and posts an event. Long-pressing a mention offers Remove,
 * which drops it from the list.
 */
package com.belrazo.binder.pinfavorite;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.search2.SearchFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.TaskVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class MentionsFragment2 extends BaseSupportFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, MentionedMeView, ActionBarProvider {
    protected MentionedMePresenter presenter;
    protected MentionedMeAdapter adapter;
    /**
     * True for a member entity, which stops openEntity from acting; false for a task or when no
     * entity was given.
     */
    private boolean isFeedEntity;
    protected MentionsControllerImpl mentionsController;
    protected GlobalSearchControllerImpl globalSearchController;
    /**
     * Built once in the constructor and set on the list in onViewCreated.
     */
    private final View.OnCreateContextMenuListener contextMenuListener;

    public MentionsFragment2() {
        contextMenuListener = new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group 10 and item 100 must match the checks in onContextItemSelected. Only a
                // mention's row gets the menu; a day's row has no mention to remove.
                if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo
                        && ExpandableListView.getPackedPositionType(((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition)
                        == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    menu.add(10, 100, 0, getString(R.string.Remove));
                }
            }
        };
    }

    /**
     * Hides the keyboard before finishing; getActivity must return non-null here.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        ViewUtils.hideKeyboard(activity);
        activity.finish();
    }

    /**
     * Finishes the activity first, then posts the feed in a PayloadHolder with code 128 to the
     * default holder.
     */
    private void openEntity(Feed feed) {
        if (!isFeedEntity) {
            finishActivity();
            PayloadHolder event = new PayloadHolder(feed, 128);
            DefaultHolders.getDefaultHolder().post(event);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean tablet) {
        // Sets the Mentions title, hides the left text and shows a Close button, with white text
        // on the search action-bar colour.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView mHeaderView) {
                mHeaderView.setTitle(R.string.Mentions);
                mHeaderView.hideLeftText();
                mHeaderView.setRightText(R.string.Close);
                mHeaderView.setHeaderbarBackgroundColor(BinderSdkController.getColor2(R.color.search_action_bar_bg));
                mHeaderView.setTitleTextColor(Color.WHITE);
                mHeaderView.setRightButtonTextColor(Color.WHITE);
            }
        };
    }

    @Override
    public void setData(Map<Date, List<DecoratedFeed>> feedsByDate, List<Date> dates) {
        if (adapter != null) {
            adapter.setData(feedsByDate, dates);
        }
        // The empty view is shown when there is no day at all, judged from the map rather than
        // from the adapter.
        getListView().getEmptyView().setVisibility((feedsByDate == null || feedsByDate.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // get the child info
        DecoratedFeed decoratedFeed = (DecoratedFeed) adapter.getChild(groupPosition, childPosition);
        Feed feed = decoratedFeed.getFeed();
        EventListener<Long> messageHistoryBeyondPermissionEventListener = null;
        ActionListener<FeedData> openFeedActionListener = null;
        // Inside a SearchFragment, the global-search controller supplies both listeners; otherwise
        // the mentions controller does. Either controller may be absent, which leaves the
        // listeners null.
        if (getParentFragment() != null && getParentFragment() instanceof SearchFragment) {
            if (globalSearchController != null) {
                messageHistoryBeyondPermissionEventListener = globalSearchController.getMessageHistoryBeyondPermissionEventListener();
                openFeedActionListener = globalSearchController.getOpenFeedActionListener();
            }
        } else if (mentionsController != null) {
            messageHistoryBeyondPermissionEventListener = mentionsController.getMessageHistoryBeyondPermissionEventListener();
            openFeedActionListener = mentionsController.getOpenFeedActionListener();
        }
        // A feed past the history limit is not opened, and the click is reported as unhandled.
        if (UsageLimits.isBeyondHistoryLimit(feed, messageHistoryBeyondPermissionEventListener)) {
            return false;
        }
        if (openFeedActionListener != null) {
            // chat stays null when no UserBinder is found for the feed's board; FeedData is still
            // sent with the feed id.
            ChatImpl chat = null;
            UserBinder userBinder = UserBinderUtils.getUserBinder(feed.getBoardId());
            if (userBinder != null)
                chat = new ChatImpl(userBinder);
            openFeedActionListener.onAction(v, new FeedData(chat, feed.getId()));
            return true;
        } else {
            // Without an open-feed listener, the feed is opened through openEntity, but only
            // inside a BaseActivity; the click counts as handled either way.
            Activity activity = getActivity();
            if (activity instanceof BaseActivity) {
                openEntity(feed);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the right text button closes the screen, through finishStackActivity.
        if (v.getId() == R.id.btn_right_text) {
            ViewUtils.finishStackActivity(getActivity());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 10 and item 100 are the Remove entry added by contextMenuListener.
        if (item.getGroupId() == 10) {
            if (item.getItemId() == 100) {
                ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
                // The packed position holds both indexes; the menu only appears on child rows, so
                // childPosition is a real index.
                int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

                if (adapter != null) {
                    Object child = adapter.getChild(groupPosition, childPosition);
                    if (child instanceof DecoratedFeed) {
                        DecoratedFeed feed = (DecoratedFeed) child;
                        // removeFeed edits the collections shared with the presenter and does not
                        // refresh, so notifyDataSetChanged is called here.
                        adapter.removeFeed(feed);
                        adapter.notifyDataSetChanged();

                        feed.getFeed();
                    }
                }
            }
        }

        // The super call runs for every item, including after a removal.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the arguments are read, so bindModel runs here ahead of attachView in
        // onViewCreated.
        presenter = new MentionedMePresenterImpl();

        Bundle arguments = super.getArguments();
        if (arguments != null) {
            // With an entity of any other type, bindModel is never called and no fetch happens
            // when the view attaches.
            Object entity = Parcels.unwrap(arguments.getParcelable("entity"));
            if (entity instanceof MemberVO) {
                isFeedEntity = true;
                EntityBase model = ((MemberVO)entity).toUser();
                presenter.bindModel(model);
            } else if (entity instanceof TaskVO) {
                isFeedEntity = false;
                Binder2 binder = ((TaskVO)entity).toBinder();
                presenter.bindModel(binder);
            }
            // Controllers are looked up by name in the shared ActionListenerManager and only when
            // arguments exist; either may be null, which onChildClick allows for.
            mentionsController = (MentionsControllerImpl) ActionListenerManager.getInstance().getObject(null, "MentionsController");
            globalSearchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_mentioned_me_list, container, false);
        // On Android 10 (Q) and later, night mode changes the background to dark gray.
        if (getContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (AppUiUtils.isNightMode(getContext()))
                mRootView.setBackgroundColor(getResources().getColor(R.color.gray_dark));
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Releases the loader only when the fragment is destroyed; detachView has already run in
        // onDestroyView.
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // After detaching, a fetch that finishes once the view is gone no longer reaches this
            // fragment.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty view is registered with the list and hidden further down until the first
        // setData decides.
        getListView().setEmptyView(view.findViewById(R.id.empty));

        adapter = new MentionedMeAdapter();
        ((ExpandableListView)getListView()).setAdapter(adapter);
        ((ExpandableListView)getListView()).setGroupIndicator(null);
        ((ExpandableListView)getListView()).setOnChildClickListener(this);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        ((ExpandableListView)getListView()).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        getListView().getEmptyView().setVisibility(View.GONE);

        if (presenter != null) {
            // Attaching last ensures the adapter already exists before the fetch can deliver data
            // through setData.
            presenter.attachView(this);
        }
    }
}
