/*
 * Lists the pending and resolved membership requests of one binder and lets the user approve or
 * deny them one at a time or all at once. onCreate builds the presenter and binds it to the binder
 * read from the fragment arguments, and onViewCreated creates the adapter and then attaches the
 * view, which starts the load. Loaded items reach the adapter through setListItems, which keeps
 * only pending ones, or setAllItems, which keeps all of them. Each row's buttons and the overflow
 * menu send Feed items back to the presenter, which sets their status to 20 or 30.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.bbcode.BrandingButton;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Shows the member requests of a binder, which are approved or denied by the binder owner.
 */
public class MemberRequestsFragment extends PresenterFragment<MemberRequestsPresenter>
        implements MemberRequestsView, ActionBarProvider, View.OnClickListener {
    /**
     * Created in onViewCreated, so it is null before that; every method that uses it checks for
     * null first.
     */
    private MemberRequestAdapter mAdapter;

    /**
     * Worked out once in onCreate and never null, because a missing name becomes the empty string;
     * every row text uses it as the third format argument.
     */
    private String binderName;

    private ListView listView;

    @Override
    public ActionBarConfig getActionBarConfig(boolean enable) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView root) {
                root.setTitle(R.string.FR_Member_Requests);
                root.setLeftBackTitle(R.string.Back);
                root.setRightImage(R.drawable.button_more);
            }
        };
    }

    /**
     * Routes clicks by view id: the back text closes the screen and the more image opens the
     * approve or deny menu.
     */
    @Override
    public void onClick(View v) {
        int action = v.getId();
        if (action == R.id.btn_left_text) {
            this.close();
        } else if (action == R.id.btn_right_image) {
            showMoreMenu(v);
        }
    }

    /**
     * Also called by the presenter when it gets the close event on its event bus, so this method
     * covers both the back button and a forced exit.
     */
    @Override
    public void close() {
        ViewUtils.finishStackActivity(getActivity());
    }

    /**
     * The menu item ids 0 and 1 added at the end of this method are the ids the listener's switch
     * matches, so the two places must change together.
     */
    private void showMoreMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case 0:
                        approveAll();
                        break;
                    case 1:
                        denyAll();
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        menu.getMenu().add(0, 0, 0, R.string.FR_Approve_All);
        menu.getMenu().add(0, 1, 0, R.string.FR_Deny_All);
        menu.show();
    }

    /**
     * Approve all requests
     * <p>
     * Get all feed items
     * Iterate each item, check whether it is request or not
     * Approve all requests
     * </p>
     */
    private void approveAll() {
        // Takes a snapshot of the adapter's rows and keeps only those with status 10. For rows
        // with statuses 10, 20 and 10, two items go to the presenter. A null adapter gives an
        // empty list, and the presenter then loops zero times.
        List<Feed> items = new ArrayList<>();

        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Feed data = mAdapter.getItem(i);
                // 10: pending request
                if (data != null && data.getStatus() == 10) {
                    items.add(data);
                }
            }
        }

        if (presenter != null) {
            presenter.approveAllRequests(items);
        }
    }

    /**
     * Deny all requests
     * <p>
     * Get all feed items
     * Iterate each item, check whether it is request or not
     * Deny all requests
     * </p>
     */
    private void denyAll() {
        // Collects the rows the same way approveAll does; the only difference is that the list
        // goes to denyAllRequests.
        List<Feed> items = new ArrayList<>();

        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Feed data = mAdapter.getItem(i);
                // 10: pending request
                if (data != null && data.getStatus() == 10) {
                    items.add(data);
                }
            }
        }

        if (presenter != null) {
            presenter.denyAllRequests(items);
        }
    }

    /**
     * Approve the specific request
     *
     * @param feed the feed instance of the request, is being approved
     */
    private void approveRequest(Feed feed) {
        if (presenter != null) {
            presenter.approveInviteRequest(feed);
        }
    }

    /**
     * Deny the specific request
     *
     * @param feed the feed instance of the request, is being denied
     */
    private void denyRequest(Feed feed) {
        if (presenter != null) {
            presenter.denyInviteRequest(feed);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created here, before bindModel and before getBinder below, because
        // onViewCreated later calls presenter.attachView.
        presenter = new MemberRequestsPresenterImpl();

        // With no arguments, or no parcel under the "UserBinderVO" key, vo stays null and
        // bindModel is skipped. In that case the presenter has no interactor, so attachView loads
        // nothing.
        BinderVO vo = null;
        if (getArguments() != null) {
            Parcelable parcel = getArguments().getParcelable("UserBinderVO");
            vo = Parcels.unwrap(parcel);
        }
        if (vo != null) {
            presenter.bindModel(vo);
        }

        // getBinder returns null when bindModel was skipped, so this name is only meaningful when
        // arguments were passed.
        binderName = ConversationUtils.getBinderDisplayName(presenter.getBinder());
        // A null name would break the format call used in each row, so it is replaced with the
        // empty string.
        if (binderName == null) {
            binderName = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_member_requests, container, false);
        return mRootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);

        // The adapter must exist before attachView runs, because attachView starts the load whose
        // callback calls setListItems, and setListItems drops items while mAdapter is null.
        mAdapter = new MemberRequestAdapter(getContext());
        listView.setAdapter(mAdapter);

        presenter.attachView(this);
    }

    /**
     * Called when the presenter's listener reports added items. Unlike setListItems it does not
     * filter by status, so approved or rejected entries appear with their result text and no
     * buttons.
     */
    @Override
    public void setAllItems(List<Feed> items) {
        if (mAdapter != null) {
            mAdapter.addAll(items);
        }
    }

    /**
     * Add items to feed adapter
     */
    @Override
    public void setListItems(List<Feed> items) {
        // A null list is ignored. Change notification is turned off before the items are added one
        // at a time, and only items with status 10 are added: a list with statuses 10, 30 and 10
        // adds two rows.
        if (mAdapter != null && items != null) {
            mAdapter.setNotifyOnChange(false);
            // Only add pending member requests
            for (Feed item : items) {
                if (item.getStatus() == 10) {
                    mAdapter.addItem(item);
                }
            }
        }
    }

    /**
     * The items argument is not read; the method only asks the adapter to redraw from its current
     * contents. The presenter calls it when its listener reports removed items.
     */
    @Override
    public void refreshList(List<Feed> items) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An inner class rather than a static one, so its rows can read binderName and call the
     * fragment's approveRequest and denyRequest.
     */
    private class MemberRequestAdapter extends ViewItemAdapter<Feed> {

        public MemberRequestAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(Context context, int position, ViewGroup parent, int layout) {
            ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.item_member_requests, null);

            holder.titleView = (TextView) view.findViewById(R.id.tv_content);
            holder.approveButton = (BrandingButton) view.findViewById(R.id.btn_approve);
            holder.denyButton = (Button) view.findViewById(R.id.btn_deny);

            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            Feed data = super.getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.bind(data);
        }

        /**
         * Holds the row's three views and also serves as the click listener for both buttons; the
         * Feed for the row travels in each button's tag, not in the holder.
         */
        private class ViewHolder implements View.OnClickListener {

            TextView titleView;
            BrandingButton approveButton;
            Button denyButton;

            void bind(Feed feed) {

                // A null feed returns at once and leaves the row showing whatever it showed
                // before.
                if (feed == null) {
                    return;
                }

                String firstName = FeedMessageText.getDisplayName(feed);
                // The member display names are joined with a comma and a space, so the names A and
                // B become "A, B".
                String secondName = org.apache.commons.lang3.StringUtils.join(FeedMessageText.getMemberDisplayNames(feed), ", ");

                // The owner name fills the fourth format argument of the approved and rejected
                // texts; with no owner delegate, or an empty name, it becomes the empty string.
                String ownerName;
                BoardMember owner = feed.getOwnerDelegate();
                if (owner != null) {
                    ownerName = NameUtils.getDisplayName(owner);
                } else {
                    ownerName = null;
                }
                if (org.apache.commons.lang3.StringUtils.isEmpty(ownerName)) {
                    ownerName = "";
                }

                // Type 1100: invite request, 1110: remove request.
                // Status 10: pending, 20: approved, 30: rejected.
                switch (feed.getType()) {
                    case 1100:
                        switch (feed.getStatus()) {
                            case 10:
                                titleView.setText(BinderSdkController.getFormattedString(R.string.FR_invite_approve_request, new Object[]{firstName, secondName, binderName}));
                                approveButton.setVisibility(View.VISIBLE);
                                // Each pending row puts its own Feed in the button tag and sets
                                // this holder as the listener, so onClick knows which request was
                                // tapped.
                                approveButton.setTag(feed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(feed);
                                denyButton.setOnClickListener(this);
                                break;
                            case 20:
                                titleView.setText(BinderSdkController.getFormattedString(R.string.FR_invite_approved, new Object[]{firstName, secondName, binderName, ownerName}));
                                // Resolved requests hide both buttons with GONE, so they cannot be
                                // approved or denied again from this row.
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 30:
                                titleView.setText(BinderSdkController.getFormattedString(R.string.FR_invite_rejected, new Object[]{firstName, secondName, binderName, ownerName}));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                        }

                        break;

                    case 1110:
                        switch (feed.getStatus()) {
                            case 10:
                                titleView.setText(BinderSdkController.getFormattedString(R.string.FR_Msg_remove_approval, new Object[]{firstName, secondName, binderName}));
                                approveButton.setVisibility(View.VISIBLE);
                                approveButton.setTag(feed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(feed);
                                denyButton.setOnClickListener(this);
                                break;
                            case 20:
                                titleView.setText(BinderSdkController.getFormattedString(R.string.FR_remove_approved, new Object[]{firstName, secondName, binderName, ownerName}));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 30:
                                titleView.setText(BinderSdkController.getFormattedString(R.string.FR_remove_rejected, new Object[]{firstName, secondName, binderName, ownerName}));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onClick(View v) {
                int action = v.getId();
                if (action == R.id.btn_approve) {
                    approveRequest((Feed) v.getTag());
                } else if (action == R.id.btn_deny) {
                    denyRequest((Feed) v.getTag());
                }
            }
        }
    }
}
