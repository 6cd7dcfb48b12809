/*
 * Runs the dashboard screen, which a DashboardPresenter fills through DashboardView callbacks:
 * team members, projects, ongoing and upcoming meetings, quick links, feeds, action-item counts
 * and a processing bar. onCreate builds the presenter and every list adapter. onViewCreated binds
 * the views, hands the adapters to their RecyclerViews and only then attaches this view to the
 * presenter. onDestroyView removes the observable callbacks that onViewCreated registered. Taps
 * reach onClick or the adapter listener methods and go on to activities, the presenter or the
 * join-meeting flow. The meetList field holds the ongoing meetings; showStarredBinders sets it,
 * and onClick and the selection dialog read it.
 */
package com.belrazo.mepsdk.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.databinding.Observable;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import app.annotation.shape.DrawableElement;
import app.annotation.shape.TextBubble;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionMarker;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.attach.SRLayout;
import com.belrazo.mepsdk.subscription.GeneralFeedDetailActivity;
import com.belrazo.mepsdk.subscription.SubscriptionsActivity;
import com.belrazo.mepsdk.transaction.TransactionListActivity;
import com.belrazo.mepsdk.util.MeetCalendarUtils;
import com.belrazo.mepsdk.util.MiscUtils;
import com.belrazo.mepsdk.util.PoweredByLogo;
import com.belrazo.cards.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.ProgressLineView;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

import org.parceler.Parcels;

/**
 * The fragment acts as the presenter's view and also as the click listener for its own views and
 * for three adapters. onCreate passes "this" to the meetings, quick-link and feed adapters, so
 * their item taps come back to onMeetingClick, onQuickLinkClick and onFeedClicked.
 */
public class DashboardFragment extends PresenterFragment<DashboardPresenter> implements
        DashboardView, View.OnClickListener, UpcomingMeetingsAdapter.OnMeetingClickListener,
        QuickLinksAdapter.OnQuickLinkClickListener, FeedsAdapter.OnFeedClickListener {
    public static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * The adapters are created once per fragment instance in onCreate. Each onViewCreated attaches
     * them to the RecyclerViews it has just looked up, so adapter contents outlive a destroyed and
     * recreated view.
     */
    private TeamMembersAdapter teamMembersAdapter;
    private ProjectsAdapter projectsAdapter;
    private UpcomingMeetingsAdapter meetsAdapter;
    private QuickLinksAdapter quickLinksAdapter;
    private FeedsAdapter yourFeedAdapter;

    private View upcomingMeetLayout;
    private View emptyMeetsView;
    private View networkErrorLayout;
    private ProgressBar progressBar;
    private LinearLayout actionItemsLayout;
    private TextView actionItemsText;

    private View introCard;
    private TextView introCardSubtitle;
    private ConstraintLayout exMeetLayout;

    private TextView meetCountText;

    private TextView meetInfoText;

    private ACDLayout acdLayout;
    private SRLayout srLayout;
    private RecyclerView teamMembersView;
    private View relationMoreLayout;
    private View projectMoreLayout;
    private ExUnreadBadgeTextView relationUnreadBadge;
    private ExUnreadBadgeTextView projectUnreadBadge;
    private TextView relationMoreCountText;
    private TextView projectMoreCountText;

    private TextView userNameText;
    private TextView welcomeText;
    private View guideline;
    private View spaceView;
    private RecyclerView projectsRecyclerView;
    private TextView yourProjectText;
    private TextView yourTeamText;
    private TextView yourFeedTitleText;
    private RecyclerView yourFeedRecyclerView;
    private ImageView poweredByBelrazoIcon;

    private RecyclerView quickLinksRecyclerView;
    private EmptyRecyclerView meetsRecyclerView;
    private Space quickLinkSpacer;
    private Space yourFeedSpacer;
    private NestedScrollView scrollView;
    private TextView quickLinksTitleText;
    private TextView quickLinksCountText;
    private View quickLinksMoreLayout;
    private TextView upcomingMeetText;
    private ProgressLineView processLineView;
    private TextView tryAgainText;
    private TextView processInfoText;
    private View processLayout;
    private ImageView processErrorIcon;
    private ImageView callIcon;
    /**
     * Stays 0 until onCreate fills it from getQuickLinkViewStyle. It is compared with
     * VIEW_STYLE_LINEAR (1). A value of 1 gives a horizontal list showing every link with no
     * title. Any other value gives a vertical list capped at three links, plus a "more" row.
     */
    private int quickLinkViewMode = 0;
    /**
     * The last list passed to showStarredBinders, or null before the first call. The banner click
     * in onClick and the selection dialog both read it. It can be replaced while the dialog is
     * open, so the Join button checks it again.
     */
    private List<UserBinder> meetList;
    /**
     * The row checked in the selection dialog. It is reset to 0 each time the dialog is built,
     * because item 0 is the pre-checked choice.
     */
    private int selectedMeetIndex = 0;
    /**
     * The one selection dialog shown at a time. Its Join and Cancel handlers dismiss through this
     * field rather than through the DialogInterface argument, so the field must always point at
     * the dialog on screen.
     */
    private android.support.v7.app.AlertDialog dialog;
    private ImageView callBackgroundIcon;
    /**
     * Built lazily on the first startPulseAnimation call and then reused. stopPulseAnimation
     * cancels it, which ends the restart loop.
     */
    private AnimatorSet pulseAnimatorSet;

    private View dashboardHeadOne;
    private View dashboardHeadTwo;
    /**
     * The last header height passed to the listener. It starts at 0, so the first layout with a
     * non-zero height is always reported.
     */
    private int headerHeight = 0;
    private HeaderHeightListener headerHeightListener;
    /**
     * Registered only when hasHeaderDrawable is true. It runs after every layout pass of the view
     * tree, and updateHeaderHeight filters out passes where the height did not change.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateHeaderHeight();
                }
            };

    /**
     * Reports a height only when it differs from the cached value. For example, layouts measuring
     * 240, 240 and then 300 pixels notify the listener twice, with 240 and then 300. The cache is
     * updated even when no listener is set, so a listener set later hears only later changes.
     */
    private void updateHeaderHeight() {
        int newHeight = dashboardHeadTwo.getHeight();
        if (headerHeight != newHeight) {
            headerHeight = newHeight;

            if (headerHeightListener != null) {
                headerHeightListener.onHeaderHeightChanged(newHeight);
            }
        }
    }

    /**
     * Reads the flag that newInstance stores. A missing arguments Bundle or a missing key both
     * count as false.
     */
    private boolean hasIntroCardArg() {
        Bundle args = getArguments();
        return args != null ? args.getBoolean("show_intro_card", false) : false;
    }

    /**
     * Does nothing when meetList is null or empty. The names are copied in meetList order, so a
     * checked row index is also the index into meetList.
     */
    private void showMeetSelectionDialog() {
        if (meetList == null) {
            return;
        }
        if (!meetList.isEmpty()) {
            String[] items = new String[meetList.size()];
            for (int i = 0; i < meetList.size(); i++) {
                items[i] = meetList.get(i).getName();
            }
            // Matches the pre-checked item 0. A user who taps Join without touching the list
            // therefore joins the first meeting.
            selectedMeetIndex = 0;
            final android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.Select_Meeting));
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedMeetIndex = i;
                }
            });
            builder.setPositiveButton(getString(R.string.Join), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                    // meetList may have been replaced by showStarredBinders between showing the
                    // dialog and the tap. For example, if the list shrinks from three meetings to
                    // one while row 2 is checked, the handler returns without joining.
                    if (meetList == null || selectedMeetIndex >= meetList.size()) {
                        return;
                    }
                    final UserBinder binder = meetList.get(selectedMeetIndex);
                    // A join listener on the client delegate takes precedence. When one is set,
                    // the host receives a MeetImpl wrapping the binder, and no permission is
                    // requested.
                    ActionListener<Meet> listener = ((MEPClientDelegate)
                            MEPClient.getClientDelegate()).getJoinMeetListener();
                    if (listener != null) {
                        Log.i(TAG, "Click join button: notify callback");
                        listener.onAction(null, new MeetImpl(binder));
                    } else if (mPermissionHelper != null) {
                        mPermissionHelper.requestPermission(getActivity(),
                                20190,
                                new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onPermissionsGranted(int requestCode) {
                                        startOrJoinMeet(binder);
                                        selectedMeetIndex = 0;
                                    }
                                });
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            });
            // The old dialog is dismissed before the field is overwritten, because the button
            // handlers dismiss through the field. A replaced dialog that was still showing could
            // not be closed by them any more.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Same pattern as hasIntroCardArg. Without arguments, or without the key, the welcome header
     * stays hidden.
     */
    private boolean hasWelcomeMessageArg() {
        Bundle args = getArguments();
        return args != null ? args.getBoolean("show_welcome_msg", false) : false;
    }

    /**
     * Each cycle grows the call icon's background image to 1.55 times its size on both axes while
     * fading it from opaque to transparent over 1500 ms. The listener below restarts the set when
     * it ends, giving a repeating pulse.
     */
    private void startPulseAnimation() {
        if (pulseAnimatorSet == null) {
            final ObjectAnimator scaleXAnimator =
                    ObjectAnimator.ofFloat(callBackgroundIcon, "scaleX", 1.0f, 1.55f);
            final ObjectAnimator scaleYAnimator =
                    ObjectAnimator.ofFloat(callBackgroundIcon, "scaleY", 1.0f, 1.55f);
            final ObjectAnimator alphaAnimator =
                    ObjectAnimator.ofFloat(callBackgroundIcon, "alpha", 1.0f, 0.0f);
            pulseAnimatorSet = new AnimatorSet();
            pulseAnimatorSet.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
            pulseAnimatorSet.setDuration(1500);
        }

        pulseAnimatorSet.start();
        pulseAnimatorSet.addListener(new AnimatorListenerAdapter() {
            // AnimatorSet.cancel calls onAnimationCancel before onAnimationEnd. This flag lets
            // onAnimationEnd tell a cancel apart from a normal finish, so stopPulseAnimation
            // really ends the loop. onAnimationStart clears the flag for the next run.
            private boolean canceled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                super.onAnimationCancel(animation);
                canceled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                if (canceled) {
                    canceled = false;
                    return;
                }
                // The start delay stays on the shared set. Every later cycle, including the first
                // cycle of a later startPulseAnimation call, waits 250 ms before it begins.
                pulseAnimatorSet.setStartDelay(250);
                pulseAnimatorSet.start();
            }

            @Override
            public void onAnimationPause(android.animation.Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationResume(android.animation.Animator animation) {
                super.onAnimationResume(animation);
            }

            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                super.onAnimationStart(animation);
                canceled = false;
            }
        });
    }

    /**
     * Does nothing if the pulse has never been started. Cancelling sets the listener's flag, so
     * the end callback does not restart the loop.
     */
    private void stopPulseAnimation() {
        if (pulseAnimatorSet != null) {
            pulseAnimatorSet.cancel();
        }
    }

    /**
     * Returns early while the intro card is hidden. An empty list hides the card for the rest of
     * this view's life. One member shows one short name and two members show two. With three or
     * more, the first name is followed by size minus 1 plus moreCount. For example, three listed
     * members and four more give "name and 6 others".
     */
    private void updateTeamMembersSubtitle(List<MemberItem> teamMembers, int moreCount) {
        if (introCard.getVisibility() != View.VISIBLE) {
            return;
        }
        final int numberOfTeamMembers = teamMembers.size();
        String subtitleStr;

        if (numberOfTeamMembers == 0) {
            introCard.setVisibility(View.GONE);
            return;
        }
        String name1 = NameUtils.getShortName(teamMembers.get(0).getChat());

        if (numberOfTeamMembers == 1) {
            subtitleStr = getResources().getString(
                    R.string.x_has_been_added_to_your_team, name1);
        } else if (numberOfTeamMembers == 2) {
            String name2 = NameUtils.getShortName(teamMembers.get(1).getChat());
            subtitleStr = getResources().getString(
                    R.string.x_and_x_have_been_added_to_your_team, name1, name2);
        } else { // >= 3
            final int others = numberOfTeamMembers - 1 + moreCount;
            subtitleStr = getResources().getString(
                    R.string.x_and_n_others_have_been_added_to_your_team, name1, others);
        }

        introCardSubtitle.setText(subtitleStr);
    }


    /**
     * Refuses to start a call while the device is in a phone call and shows an OK dialog about
     * microphone access instead. Otherwise the presenter starts the call.
     */
    private void startOrJoinCall(final UserBinder meet) {
        if (AppUiUtils.isInCall(BinderSdkController.getAppContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");

            MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(),
                    BinderSdkController.getLocalizedString(
                            R.string.Unable_to_access_microphone), null);
            return;
        }

        presenter.startCall(meet);
    }

    /**
     * When a live meeting session exists, the only outcomes are returning to it full screen, if
     * the key matches, or showing a join failure. With no session, a UC meeting goes through the
     * call path and any other meeting goes to presenter.onBinderAdded.
     */
    private void startOrJoinMeet(UserBinder meet) {
        if (LiveMeetManager.isMeetSessionActive()) {
            boolean success = LiveMeetManager.isCurrentMeet(meet.getMeetSessionKey());
            if (success) {
                MeetFloatManager.getInstance().switchToFullScreen();
            } else {
                MeetCalendarUtils.showJoinFailure(true);
            }

            return;
        }

        if (meet.isUCMeet()) {
            startOrJoinCall(meet);
        } else {
            if (presenter != null) {
                presenter.onBinderAdded(meet);
            }
        }
    }

    /**
     * Appends to the feed adapter instead of replacing its contents. An empty list is ignored, so
     * the feeds already shown stay in place.
     */
    @Override
    public void showPinnedFeeds(List<GeneralFeedData> feedList) {
        if (yourFeedAdapter != null) {
            if (!feedList.isEmpty()) {
                yourFeedAdapter.addFeeds(feedList);
                yourFeedAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showChannels(List<BinderItem> channels) {
        if (acdLayout != null) {
            acdLayout.setACDData(channels);
        }
    }

    /**
     * Appends in the same way as showPinnedFeeds. showQuickLinksUpdate is the path that replaces
     * the whole list and sets the section's visibility.
     */
    @Override
    public void showQuickLinks(List<QuickLinkData> quickLinkList) {
        if (quickLinksAdapter != null) {
            if (!quickLinkList.isEmpty()) {
                quickLinksAdapter.addQuickLinks(quickLinkList);
                quickLinksAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops any quick links that match the given workspaces. The matching is done inside the
     * adapter.
     */
    @Override
    public void showWorkspaces(List<Feed> workspaces) {
        quickLinksAdapter.removeLinks(workspaces);
    }

    /**
     * Replaces the feed list and shows or hides the spacer, list and title together. A null or
     * empty list hides the section but leaves the adapter's old contents in place.
     */
    @Override
    public void showFeedList(List<GeneralFeedData> data) {
        if (data != null && !data.isEmpty()) {
            yourFeedSpacer.setVisibility(View.VISIBLE);
            yourFeedRecyclerView.setVisibility(View.VISIBLE);
            yourFeedTitleText.setVisibility(View.VISIBLE);
            if (yourFeedAdapter != null) {
                yourFeedAdapter.setFeeds(data);
                yourFeedAdapter.notifyDataSetChanged();
            }
        } else {
            yourFeedSpacer.setVisibility(View.GONE);
            yourFeedRecyclerView.setVisibility(View.GONE);
            yourFeedTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Only re-notifies the team adapter. No view visibility changes here.
     */
    @Override
    public void showEmptyState() {
        teamMembersAdapter.notifyDataSetChanged();
    }

    @Override
    public void showRecentBinders(List<UserBinder> binders) {
        if (srLayout != null) {
            srLayout.setSRBinders(binders);
        }
    }

    /**
     * Sets the ongoing-meeting banner from the list. One meeting shows its name and a join hint.
     * Several meetings show a plural count and a view hint. An empty list collapses the banner and
     * stops the pulse.
     */
    @Override
    public void showStarredBinders(List<UserBinder> binders) {
        // Read before the visibility changes. It decides whether to play the grow animation
        // (banner was hidden) or the shrink animation (banner was shown), so repeated updates do
        // not replay them.
        boolean needShow = exMeetLayout.isShown();
        meetList = binders;
        int meetCount = binders.size();
        if (meetCount > 0) {
            if (meetCount == 1) {
                meetCountText.setText(binders.get(0).getName());
                meetInfoText.setText(getString(R.string.Tap_To_Join));
            } else {
                meetCountText.setText(getResources().getQuantityString(
                        R.plurals.Meeting_Started, meetCount, meetCount));
                meetInfoText.setText(getString(R.string.Tap_To_View));
            }
            // Scrolls to the top so the banner, which sits at the top, is in view when meetings
            // appear.
            scrollView.scrollTo(0, 0);
            startPulseAnimation();
            exMeetLayout.setVisibility(View.VISIBLE);
            if (!needShow) {
                // Widens from 0 to 1.05 and back to 1 while the height overshoots to 1.05 times 88
                // dp and settles at 88 dp. If dpToPx returns 176 pixels, the height goes 0, 184
                // and then 176. The set's 550 ms duration replaces the height animator's own 500
                // ms.
                final ObjectAnimator scaleAnimator =
                        ObjectAnimator.ofFloat(exMeetLayout, "scaleX", 0, 1.05f, 1);
                float dp = ViewUtils.dpToPx(getActivity(), 88);
                ValueAnimator heightAnimator = ValueAnimator.ofInt(0, (int) (dp * 1.05), (int) dp);
                heightAnimator.setDuration(500);
                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        exMeetLayout.getLayoutParams().height = animatedValue;
                        exMeetLayout.requestLayout();
                    }
                });

                final AnimatorSet set = new AnimatorSet();
                set.play(scaleAnimator).with(heightAnimator);
                set.setDuration(550);
                set.start();
            }
        } else {
            // Stops the pulse first, so the background icon is not still restarting itself after
            // the banner is hidden.
            stopPulseAnimation();
            if (needShow) {
                // Shrinks both axes to 0. When it ends, the banner is hidden and both scales are
                // set back to 1. This matters because the grow path animates only scaleX and
                // relies on scaleY already being 1.
                final ObjectAnimator scaleXAnimator =
                        ObjectAnimator.ofFloat(exMeetLayout, "scaleX", 1, 0);
                final ObjectAnimator scaleYAnimator =
                        ObjectAnimator.ofFloat(exMeetLayout, "scaleY", 1, 0);
                final AnimatorSet set = new AnimatorSet();
                set.play(scaleXAnimator).with(scaleYAnimator);
                set.setDuration(550);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        exMeetLayout.setVisibility(View.GONE);
                        exMeetLayout.setScaleX(1);
                        exMeetLayout.setScaleY(1);
                    }
                });
                set.start();
            } else {
                exMeetLayout.setVisibility(View.GONE);
            }
        }

        // An open selection dialog is rebuilt so its choices match the new list. If the new list
        // is empty, showMeetSelectionDialog returns before dismissing, and the Join button's
        // bounds check then guards the old rows.
        if (dialog != null && dialog.isShowing()) {
            showMeetSelectionDialog();
        }
    }

    /**
     * The upcoming-meetings strip changes through four calls: this one replaces its list,
     * showSharedBinders adds to it, showPendingBinders removes from it and showArchivedBinders
     * refreshes it.
     */
    @Override
    public void showUnreadBinders(List<UserBinder> binders) {
        meetsAdapter.setMeetings(binders);
    }

    @Override
    public void showSharedBinders(List<UserBinder> binders) {
        meetsAdapter.addMeetings(binders);
    }

    @Override
    public void showPendingBinders(List<UserBinder> binders) {
        meetsAdapter.removeMeetings(binders);
    }

    /**
     * Sets the user name text again from the current profile settings, the same way onViewCreated
     * first sets it.
     */
    @Override
    public void showLoadingIndicator() {
        userNameText.setText(NameUtils.getDisplayName(MyProfileInteractorImpl.getInstance().getSettings()));
    }

    /**
     * Does nothing while the client is not linked. Value 1 hides both the error row and the
     * spinner. Value 2 shows the error row without the spinner. Value 3 shows both. Any other
     * value leaves both as they are.
     */
    @Override
    public void showBadgeCount(int online) {
        if (!MEPClient.isLinked()) return;

        switch (online) {
            case 1:
                networkErrorLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case 2:
                networkErrorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 3:
                networkErrorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Writes the branding colour and colour filter into static fields of the page-annotation
     * classes. These values are shared by every user of those classes in the process, and they are
     * refreshed each time the activity is created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int swipeRefreshLayout_color2 = BrandingManager.getInstance().getBrandingColor();
        ColorFilter tintFilter = BrandingManager.getInstance().getBrandingColorFilter();

        PositionMarker.defaultColor = swipeRefreshLayout_color2;
        DrawableElement.defaultColor = swipeRefreshLayout_color2;
        TextBubble.highlightColor = swipeRefreshLayout_color2;

        ActionLayer.tintFilter = tintFilter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 133 when it finishes with RESULT_OK. Every other result goes
        // only to the superclass.
        if (requestCode == 133 &&
                resultCode == Activity.RESULT_OK) {
            Bundle args = data.getExtras();
            final boolean isJoin = data.getBooleanExtra("join_meer_flag", false);
            // An active live session blocks both joining and starting the picked meeting. The join
            // flag read above only chooses which failure is shown.
            if (LiveMeetManager.isMeetSessionActive()) {
                // Show join failure
                MeetCalendarUtils.showJoinFailure(isJoin);
                return;
            }

            if (presenter != null) {
                // Unwrap the meet picked from the calendar
                BinderVO binderVO =
                        Parcels.unwrap(args.getParcelable("arg_meet_from_calendar"));
                // A missing or unreadable meeting in the result ends handling without any message
                // to the user.
                if (binderVO == null) {
                    return;
                }

                // With the join flag set, a UC meeting uses the call path and any other meeting
                // goes to onBinderAdded. Without the flag, the presenter starts the meeting.
                if (isJoin) {
                    UserBinder meet = binderVO.toBinder();
                    if (!meet.isUCMeet()) {
                        presenter.onBinderAdded(binderVO.toBinder());
                    } else {
                        startOrJoinCall(meet);
                    }
                } else {
                    presenter.startMeet(binderVO.toBinder());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_relation_more) {
            // The three "more" rows all open the same stack activity class. Each passes the class
            // name and TAG of the fragment that activity should host, either the full team,
            // project or quick-link list.
            ViewUtils.startStackActivityWithTag(getActivity(),
                        NavigationHelper.getActivityClass(8),
                        YourTeamFragment.class.getName(),
                        null, YourTeamFragment.TAG);
        } else if (id == R.id.layout_project_more) {
            ViewUtils.startStackActivityWithTag(getActivity(),
                        NavigationHelper.getActivityClass(8),
                        YourProjectFragment.class.getName(),
                        null, YourProjectFragment.TAG);
        } else if (id == R.id.ex_meet_layout) {
            // A banner tap that arrives before any meetings exist, or after the list has emptied,
            // is only logged.
            if (meetList == null || meetList.isEmpty()) {
                Log.w(TAG, "Ongoing meet is empty");
                return;
            }
            // A single meeting joins directly, following the same rules as the dialog's Join
            // button: the delegate listener first, otherwise a permission request and then
            // startOrJoinMeet. Two or more meetings open the selection dialog instead.
            if (meetList.size() == 1) {
                final UserBinder binder = meetList.get(0);
                ActionListener<Meet> listener = ((MEPClientDelegate)
                        MEPClient.getClientDelegate()).getJoinMeetListener();
                if (listener != null) {
                    Log.i(TAG, "Click join button: notify callback");
                    listener.onAction(null, new MeetImpl(binder));
                } else if (mPermissionHelper != null) {
                    mPermissionHelper.requestPermission(getActivity(),
                            20190,
                            new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onPermissionsGranted(int requestCode) {
                                    startOrJoinMeet(binder);
                                }
                            });
                }
            } else {
                showMeetSelectionDialog();
            }
        } else if (id == R.id.layout_action_items) {
            Intent intent = TransactionListActivity.createIntent(getActivity());
            getActivity().startActivity(intent);
        } else if (id == R.id.tv_try_again) {
            // Retry asks the presenter to refresh and removes the pending hide message (what 0,
            // the value of CHECK_PROCESS). Without that, the 5-second hide queued by a failed run
            // could close the bar during the retry.
            if (this.presenter != null) {
                this.presenter.refresh();
                processHandler.removeMessages(0);
            }
        } else if (id == R.id.layout_quick_links_more) {
            ViewUtils.startStackActivityWithTag(getActivity(),
                        NavigationHelper.getActivityClass(8),
                        QuickLinksFragment.class.getName(),
                        null, QuickLinksFragment.TAG);
        } else if (id == R.id.powered_by_belrazo) {
            PoweredByLogo.openPoweredByUrl(getActivity(), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // The view mode must be known before the quick-link adapter is built, because the adapter
        // receives it in its constructor.
        quickLinkViewMode = getQuickLinkViewStyle(getContext());

        Log.i(TAG, "onCreate(): mQuickLinksViewMode={}", quickLinkViewMode);

        // The presenter is created and initialised here, but it is attached only at the end of
        // onViewCreated, once every view field it may touch has been assigned.
        presenter = new DashboardPresenterImpl();
        presenter.initialize(null);
        teamMembersAdapter = new TeamMembersAdapter(getActivity(),
                new TeamMembersAdapter.OnChatSelectedListener() {
                    @Override
                    public void onChatSelected(UserRelation chat) {
                        final Intent intent =
                                OpenChat.ChatActivity.createIntentForRelation(getActivity(),
                                        chat);
                        startActivity(intent);
                    }
                });

        projectsAdapter = new ProjectsAdapter(getActivity());

        yourFeedAdapter = new FeedsAdapter(getContext(), this);
        quickLinksAdapter = new QuickLinksAdapter(getActivity(), quickLinkViewMode, this);
        meetsAdapter = new UpcomingMeetingsAdapter(getActivity(), this);
        // The header drawable is probed only when the site name is disabled. Loading it either
        // succeeds or throws NotFoundException, which records whether the resource exists. When
        // the site name is enabled, hasHeaderDrawable keeps its false default and the header gets
        // a solid branding colour.
        if (!AppUiUtils.isSiteNameEnabled(getActivity())) {
            try {
                getResources().getDrawable(R.drawable.dashboard_header);
                hasHeaderDrawable = true;
            } catch (Resources.NotFoundException e) {
                hasHeaderDrawable = false;
            }
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        // The inflated root is kept in the inherited mRootView field as well as returned to the
        // framework.
        mRootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the same callback instance that onViewCreated added to both observables. This
        // stops property changes from reaching a view that is being destroyed.
        MEPClientInternal.getUserPresenceEnabled().removeOnPropertyChangedCallback(propertyChangedCallback);
        MEPClientInternal.getShowOOOOnly().removeOnPropertyChangedCallback(propertyChangedCallback);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (this.presenter != null) {
            // Each pause reports to the presenter through onDataLoaded.
            presenter.onDataLoaded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // The greeting is recomputed on every resume, and the presenter is told on every resume
        // through onDashboardCreated. All notifications are then cleared while the dashboard is in
        // front.
        welcomeText.setText(MiscUtils.getGreeting());
        if (presenter != null) {
            presenter.onDashboardCreated();
        }
        NotificationCenter.getInstance().clearAll();
    }

    /**
     * Set in onCreate and read in onViewCreated, which runs later. It chooses between tracking the
     * header height and colouring the header.
     */
    private boolean hasHeaderDrawable = false;
    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i(TAG, "onViewCreated");
        processLayout = view.findViewById(R.id.layout_process);
        processErrorIcon = (ImageView) view.findViewById(R.id.iv_error);
        tryAgainText = (TextView) view.findViewById(R.id.tv_try_again);
        tryAgainText.setOnClickListener(this);
        processInfoText = (TextView) view.findViewById(R.id.tv_process_info);
        processLineView = (ProgressLineView) view.findViewById(R.id.progressLineView);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);

        welcomeText = (TextView) view.findViewById(R.id.tv_welcome);
        welcomeText.setTextColor(BrandingManager.getInstance().getNewBrandingForegroundColor());
        // The welcome flag shows both header views and the greeting, and hides the "your team"
        // title. showItemsPage applies the same rule again when team data arrives.
        final boolean welcomeMessage = hasWelcomeMessageArg();
        welcomeText.setVisibility(welcomeMessage ? View.VISIBLE : View.GONE);
        userNameText = (TextView) view.findViewById(R.id.tv_user_name);
        userNameText.setTextColor(BrandingManager.getInstance().getNewBrandingForegroundColor());
        userNameText.setText(NameUtils.getDisplayName(MyProfileInteractorImpl.getInstance().getSettings()));

        dashboardHeadOne = view.findViewById(R.id.ll_dashboard_head1);
        dashboardHeadOne.setVisibility(welcomeMessage ? View.VISIBLE : View.GONE);
        dashboardHeadTwo = view.findViewById(R.id.v_dashboard_head2);
        // With a header drawable, the second header's height is tracked after each layout and
        // reported to HeaderHeightListener. Without one, the header gets a solid branding colour
        // and no height is ever reported.
        if (hasHeaderDrawable) {
            dashboardHeadTwo.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        } else {
            dashboardHeadTwo.setBackgroundColor(BrandingManager.getInstance().getNewBrandingColor());
        }
        dashboardHeadTwo.setVisibility(welcomeMessage ? View.VISIBLE : View.GONE);

        exMeetLayout = (ConstraintLayout) view.findViewById(R.id.ex_meet_layout);
        exMeetLayout.setOnClickListener(this);
        meetCountText = (TextView) view.findViewById(R.id.tv_meet_count);
        meetInfoText = (TextView) view.findViewById(R.id.tv_meet_info);

        acdLayout = (ACDLayout) view.findViewById(R.id.acd_layout);
        // Both panels are shown or hidden by the current group's feature flags, read once when the
        // view is created.
        acdLayout.setVisibility(SessionManager.getInstance().getBinderStore().getCurrentGroup().isAcdEnabled() ?
                View.VISIBLE : View.GONE);
        acdLayout.setOnClickListener(this);
        srLayout = (SRLayout) view.findViewById(R.id.sr_layout);
        srLayout.setVisibility(SessionManager.getInstance().getBinderStore().getCurrentGroup().isServiceRequestEnabled() ?
                View.VISIBLE : View.GONE);

        teamMembersView = (RecyclerView) view.findViewById(R.id.recyclerView_team_members);
        teamMembersView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        teamMembersView.setAdapter(teamMembersAdapter);
        // The team list, project list, quick links and feed all start hidden. Each appears only
        // when its presenter callback delivers a non-empty list.
        teamMembersView.setVisibility(View.GONE);
        introCard = view.findViewById(R.id.dashboard_intro_card);
        introCardSubtitle = (TextView) view.findViewById(R.id.dashboard_intro_card_subtitle);
        // The intro card follows the argument each time the view is created. "Got it" hides it
        // only for the life of this view.
        if (hasIntroCardArg()) {
            introCard.setVisibility(View.VISIBLE);
            view.findViewById(R.id.dashboard_intro_card_got)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            introCard.setVisibility(View.GONE);
                        }
                    });
        } else {
            introCard.setVisibility(View.GONE);
        }
        relationMoreLayout = view.findViewById(R.id.layout_relation_more);
        relationMoreLayout.setOnClickListener(this);
        relationMoreLayout.setVisibility(View.GONE);
        relationMoreCountText = (TextView) view.findViewById(R.id.tv_relation_more_count);
        relationUnreadBadge = (ExUnreadBadgeTextView) view.findViewById(R.id.tv_relation_unread_count);
        projectsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_projects);
        projectsRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        projectsRecyclerView.setAdapter(projectsAdapter);

        projectMoreLayout = view.findViewById(R.id.layout_project_more);
        projectMoreLayout.setOnClickListener(this);
        projectMoreCountText = (TextView) view.findViewById(R.id.tv_project_more_count);
        projectUnreadBadge = (ExUnreadBadgeTextView) view.findViewById(R.id.tv_project_unread_count);

        yourProjectText = (TextView) view.findViewById(R.id.tv_your_project);

        upcomingMeetLayout = view.findViewById(R.id.layout_upcoming_meet);
        emptyMeetsView = view.findViewById(R.id.empty_view_for_meets);
        meetsRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_meets);
        meetsRecyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        meetsRecyclerView.setAdapter(meetsAdapter);
        // The strip uses emptyMeetsView as its empty view while the meetings adapter has no items.
        meetsRecyclerView.setEmptyView(emptyMeetsView);
        upcomingMeetText = (TextView) view.findViewById(R.id.tv_upcoming_meet);
        callIcon = (ImageView) view.findViewById(R.id.iv_call);
        callBackgroundIcon = (ImageView) view.findViewById(R.id.iv_call_bg);
        networkErrorLayout = view.findViewById(R.id.layout_network_error);
        progressBar = (ProgressBar) view.findViewById(
                R.id.progressBar);
        actionItemsLayout = (LinearLayout) view.findViewById(R.id.layout_action_items);
        actionItemsLayout.setOnClickListener(this);
        actionItemsText = (TextView) view.findViewById(R.id.tv_action_items);
        projectMoreLayout.setVisibility(View.GONE);
        projectsRecyclerView.setVisibility(View.GONE);
        yourProjectText.setVisibility(View.GONE);

        poweredByBelrazoIcon = (ImageView) view.findViewById(R.id.powered_by_belrazo);
        PoweredByLogo.showPoweredByLogo(poweredByBelrazoIcon, BinderSdkController.getAppContext());
        poweredByBelrazoIcon.setOnClickListener(this);
        poweredByBelrazoIcon.setVisibility(
                AppConfig.getInstance().isPoweredByHidden() ? View.GONE : View.VISIBLE);
        yourFeedTitleText = (TextView) view.findViewById(R.id.tv_your_feed);
        yourFeedTitleText.setVisibility(View.GONE);
        yourFeedRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_your_feed);
        yourFeedRecyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The horizontal feed list gets a vertical divider drawable between items.
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(
                android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.general_feed_divider_horiz));
        yourFeedRecyclerView.addItemDecoration(dividerItemDecoration);
        yourFeedRecyclerView.setAdapter(yourFeedAdapter);
        yourFeedRecyclerView.setVisibility(View.GONE);
        yourFeedSpacer = (Space) view.findViewById(R.id.your_feed_spacer);

        quickLinksTitleText = (TextView) view.findViewById(R.id.tv_quick_links);
        quickLinksTitleText.setVisibility(View.GONE);
        quickLinksRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_quick_links);
        // A linear mode scrolls the quick links sideways. Any other mode stacks them in a fixed
        // vertical list, which showQuickLinksUpdate caps at three rows.
        if (quickLinkViewMode == VIEW_STYLE_LINEAR) {
            quickLinksRecyclerView.setLayoutManager(
                    new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        } else {
            quickLinksRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        }
        quickLinksRecyclerView.setAdapter(quickLinksAdapter);
        quickLinksRecyclerView.setVisibility(View.GONE);

        quickLinksMoreLayout = view.findViewById(R.id.layout_quick_links_more);
        quickLinksMoreLayout.setOnClickListener(this);
        quickLinksCountText = (TextView) view.findViewById(R.id.tv_quick_links_count);
        quickLinkSpacer = (Space) view.findViewById(R.id.quick_link_spacer);
        yourTeamText = (TextView) view.findViewById(R.id.tv_your_team);
        yourTeamText.setVisibility(welcomeMessage ? View.GONE : View.VISIBLE);
        guideline = view.findViewById(R.id.guideline1);
        spaceView = view.findViewById(R.id.space1);

        // With no session callback the meetings strip is shown by default. With a callback, its
        // isMeetEnabled result decides.
        boolean isHSLAvailable = true;
        if (SessionManager.getInstance().getSessionCallback() != null) {
            isHSLAvailable = SessionManager.getInstance().getSessionCallback().isMeetEnabled();
        }
        if (upcomingMeetLayout != null) {
            upcomingMeetLayout.setVisibility(isHSLAvailable ? View.VISIBLE : View.GONE);
        }

        // Attaching last ensures that callbacks the presenter makes at attach time find every view
        // field already bound.
        if (this.presenter != null) {
            this.presenter.attachView(this);
        }

        // Team rows are redrawn when either the presence setting or the OOO-only setting changes.
        // onDestroyView removes these callbacks.
        MEPClientInternal.getUserPresenceEnabled().addOnPropertyChangedCallback(propertyChangedCallback);
        MEPClientInternal.getShowOOOOnly().addOnPropertyChangedCallback(propertyChangedCallback);
    }

    @Override
    public void showQuickLinksUpdate(List<QuickLinkData> quickLinkList) {
        int hidden = 0;
        // Outside linear mode the list is cut to three items and the rest are counted. For
        // example, five links give hidden = 2, three rows are shown and the more row reads two.
        if((quickLinkViewMode != VIEW_STYLE_LINEAR) && (quickLinkList.size() > 3)) {
            hidden = quickLinkList.size() - 3;
            quickLinkList = quickLinkList.subList(0, 3);
        }

        if (quickLinkList != null && !quickLinkList.isEmpty()) {
            quickLinkSpacer.setVisibility(View.VISIBLE);
            quickLinksRecyclerView.setVisibility(View.VISIBLE);
            // The title is shown only in the vertical mode. The linear strip never has a title.
            quickLinksTitleText.setVisibility(
                    (quickLinkViewMode == VIEW_STYLE_LINEAR) ? View.GONE : View.VISIBLE);
            if (quickLinksAdapter != null) {
                quickLinksAdapter.setQuickLinks(quickLinkList);
                quickLinksAdapter.notifyDataSetChanged();
            }
        } else {
            quickLinkSpacer.setVisibility(View.GONE);
            quickLinksRecyclerView.setVisibility(View.GONE);
            quickLinksTitleText.setVisibility(View.GONE);
        }


        // The more row appears only in vertical mode and only when links were cut. Otherwise it is
        // hidden, which also clears any count left from an earlier update.
        if((hidden > 0) && (quickLinkViewMode != VIEW_STYLE_LINEAR)) {
            quickLinksCountText.setText(
                    getResources().getQuantityString(R.plurals.More_Quick_Link, hidden, hidden));
            quickLinksMoreLayout.setVisibility(View.VISIBLE);
        } else {
            quickLinksMoreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFeedsUpdate(List<GeneralFeedData> feeds) {
        // Merges the given feeds into the feed adapter's current list instead of replacing it.
        yourFeedAdapter.mergeFeeds(feeds);
    }

    @Override
    public void showQuickLinksAdded(List<QuickLinkData> quickLinkList) {
         quickLinksAdapter.updateLinks(quickLinkList);
    }

    @Override
    public void showArchivedBinders(List<UserBinder> binders) {
        meetsAdapter.refreshMeetings(binders);
    }

    /**
     * Only flags set to true are stored. An absent key reads back as false through getBoolean's
     * default, so both flags being false yields an empty Bundle.
     */
    public static DashboardFragment newInstance(boolean isShowIntroCard, boolean isShowWelcomeMsg) {
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        if (isShowIntroCard) {
            args.putBoolean("show_intro_card", true);
        }
        if (isShowWelcomeMsg) {
            args.putBoolean("show_welcome_msg", true);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * currentCount drives the "more" row, which shows when currentCount is above zero, its plural
     * text, and the intro card's "n others" count. When the list is empty the spacer stays only if
     * the welcome header is shown.
     */
    @Override
    public void showItemsPage(List<MemberItem> items, int currentCount, int unreadCount) {
        final boolean welcomeMessage = hasWelcomeMessageArg();
        if (items != null && !items.isEmpty()) {
            teamMembersView.setVisibility(View.VISIBLE);
            // The team title follows the same welcome rule as onViewCreated: it is hidden while
            // the welcome header is shown.
            yourTeamText.setVisibility(welcomeMessage ? View.GONE : View.VISIBLE);
            guideline.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);

            // The list here is never empty, so updateTeamMembersSubtitle can only rewrite the
            // subtitle text. It does not reach its branch that hides the card.
            if (introCard.getVisibility() == View.VISIBLE) {
                updateTeamMembersSubtitle(items, currentCount);
            }

            teamMembersAdapter.setItems(items);
            relationMoreLayout.setVisibility(currentCount > 0 ? View.VISIBLE : View.GONE);
            relationMoreCountText.setText(getResources().getQuantityString(
                    R.plurals.x_Team_Members, currentCount, currentCount));
            relationUnreadBadge.setUnreadCount(unreadCount);
        } else {
            relationMoreLayout.setVisibility(View.GONE);
            teamMembersView.setVisibility(View.GONE);
            yourTeamText.setVisibility(View.GONE);
            guideline.setVisibility(View.GONE);
            spaceView.setVisibility(welcomeMessage ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemsDeleted(Collection<UserBinder> binders) {
        // These three callbacks pass binder collections to srLayout when it exists: deletions go
        // to onBindersChanged, updates to addBinders and loaded binders to removeBinders.
        if (srLayout != null) {
            srLayout.onBindersChanged(binders);
        }
    }

    @Override
    public void onBindersUpdated(Collection<UserBinder> binders) {
        if (srLayout != null) {
            srLayout.addBinders(binders);
        }
    }

    @Override
    public void onInviteesUpdated(List<BinderItem> channels) {
        // Channel changes, additions and removals are forwarded to acdLayout, which keeps the
        // channel list itself.
        acdLayout.onChannelsChanged(channels);
    }

    @Override
    public void onBindersLoaded(Collection<UserBinder> binders) {
        if (srLayout != null) {
            srLayout.removeBinders(binders);
        }
    }

    @Override
    public void onBinderRemoved(final UserBinder meet) {
        // Starts a live meeting for the given binder and passes its owner, wrapped as a UserImpl,
        // under the "call_peer_user" extra. A null binder does nothing.
        if (meet != null) {
            Bundle extras = new Bundle();
            extras.putParcelable("call_peer_user",
                    new com.belrazo.sdk.common.impl.UserImpl(meet.getOwner()));

            NavigationHelper.startLiveMeetWithMeet(getContext(), new MeetImpl(meet), extras);
        }
    }

    @Override
    public void onMeetingClick(UserBinder meet) {
        // Tapping an upcoming meeting opens the meeting editor for it, with this fragment passed
        // along.
        MeetCalendarUtils.openMeetEditor(getActivity(), this, meet);
    }

    @Override
    public void showChannelsAdded(List<BinderItem> binderItems) {
        acdLayout.addChannels(binderItems);
    }

    @Override
    public void showChannelsRemoved(List<BinderItem> binderItems) {
        acdLayout.removeChannels(binderItems);
    }

    /**
     * The only view-style value treated specially. Any other value from the integer resource means
     * the vertical, capped layout.
     */
    private static final int VIEW_STYLE_LINEAR = 1;

    /**
     * Static so it can be called before an instance exists, as onCreate does. An enabled site name
     * always forces the linear style. Otherwise the integer resource decides.
     */
    public static int getQuickLinkViewStyle(Context context) {
        if(AppUiUtils.isSiteNameEnabled(context)) {
            return VIEW_STYLE_LINEAR;
        }

        Resources resources = context.getResources();
        return resources.getInteger(R.integer.quick_link_view_style);
    }

    @Override
    public void showBinderPage(List<UserBinder> binders, int currentCount, int unreadCount) {
        // Mirrors showItemsPage for projects. currentCount both shows the more row when above zero
        // and sets its plural text. For example, 5 gives the "5 more projects" form. An empty or
        // null list hides the whole project section.
        if (binders != null && !binders.isEmpty()) {
            projectsRecyclerView.setVisibility(View.VISIBLE);
            yourProjectText.setVisibility(View.VISIBLE);
            projectsAdapter.setProjects(binders);
            projectMoreLayout.setVisibility(currentCount > 0 ? View.VISIBLE : View.GONE);
            projectMoreCountText.setText(getResources().getQuantityString(R.plurals.x_more_projects,
                    currentCount, currentCount));
            projectUnreadBadge.setUnreadCount(unreadCount);
        } else {
            projectMoreLayout.setVisibility(View.GONE);
            projectsRecyclerView.setVisibility(View.GONE);
            yourProjectText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFeedsRemoved(List<Feed> feeds) {
        yourFeedAdapter.removeFeeds(feeds);
    }

    @Override
    public void onItemsCreated(Collection<UserBinder> binders) {
        if (binders != null) {
            // Removes the feeds tied to each binder, then refreshes the adapter once. A null
            // collection changes nothing.
            for (UserBinder binder : binders) {
                yourFeedAdapter.removeFeedsFor(binder);
            }
            yourFeedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMeetStarted(String message) {
        Bundle args = new Bundle();
        // Starts live-meeting mode with an empty Bundle. The message argument is not forwarded.
        NavigationHelper.startLiveMeetMode2Bundle(getContext(), args);
    }

    @Override
    public void showDashboard(DashboardSummary dashboard) {
        if (dashboard == null) {
            return;
        }
        // A null summary, or a null pending list, leaves the action-items section as it was. An
        // empty pending list hides it. Any other pending list rebuilds the row.
        if (dashboard.pending != null) {
            if (dashboard.pending.size() <= 0) {
                actionItemsText.setVisibility(View.GONE);
                actionItemsLayout.setVisibility(View.GONE);
            } else {
                actionItemsText.setVisibility(View.VISIBLE);
                actionItemsLayout.setVisibility(View.VISIBLE);
                LayoutInflater factory = LayoutInflater.from(getActivity());
                View textEntryView = factory.inflate(R.layout.layout_dashboard_action_item_transaction, null);
                // The row is inflated again on every call, and the old children are removed first.
                // This keeps exactly one transaction row in the layout.
                actionItemsLayout.removeAllViews();
                actionItemsLayout.addView(textEntryView);

                ImageView iconImageView = (ImageView)textEntryView.findViewById(R.id.iv_action_item);
                TextView count1TextView = (TextView)textEntryView.findViewById(R.id.tv_count_1);
                TextView count2TextView = (TextView)textEntryView.findViewById(R.id.tv_count_2);
                TextView item1TextView = (TextView)textEntryView.findViewById(R.id.tv_item_1);
                TextView item2TextView = (TextView)textEntryView.findViewById(R.id.tv_item_2);
                TextView info1TextView = (TextView)textEntryView.findViewById(R.id.tv_info_1);
                TextView info2TextView = (TextView)textEntryView.findViewById(R.id.tv_info_2);
                ExUnreadBadgeTextView unread1Badge = (ExUnreadBadgeTextView)textEntryView.findViewById(R.id.tv_unread_count_1);
                ExUnreadBadgeTextView unread2Badge = (ExUnreadBadgeTextView)textEntryView.findViewById(R.id.tv_unread_count_2);
                TextView new1TextView = (TextView)textEntryView.findViewById(R.id.tv_new_1);
                TextView new2TextView = (TextView)textEntryView.findViewById(R.id.tv_new_2);

                int brandingColor = BrandingManager.getInstance().getBrandingColor();
                Drawable drawable = iconImageView.getBackground();
                // The multiply colour's RGB parts are all zero, so each source pixel's colour is
                // replaced by the branding colour's RGB. The alpha of 33 out of 255 then makes
                // that tint about 13 percent opaque.
                drawable.setColorFilter(new LightingColorFilter(0x33000000, brandingColor));
                drawable.setAlpha(33);

                // In the first row, the "new" label comes from archivedCount and the unread badge
                // from pendingCount. In the second row, they come from totalCount and activeCount.
                // A count of zero or less makes its label INVISIBLE, so it still takes up space
                // and the layout stays aligned.
                if (dashboard.archivedCount > 0) {
                    new1TextView.setText(getString(R.string.New, dashboard.archivedCount));
                    new1TextView.setVisibility(View.VISIBLE);
                } else {
                    new1TextView.setVisibility(View.INVISIBLE);
                }

                if (dashboard.totalCount > 0) {
                    new2TextView.setText(getString(R.string.New, dashboard.totalCount));
                    new2TextView.setVisibility(View.VISIBLE);
                } else {
                    new2TextView.setVisibility(View.INVISIBLE);
                }
                unread1Badge.setUnreadCount(dashboard.pendingCount);
                unread2Badge.setUnreadCount(dashboard.activeCount);
                // The counts are the sizes of the active and archived lists. A size of exactly 1
                // takes the singular label, and any other size, including 0, takes the plural.
                count1TextView.setText(String.valueOf(dashboard.active.size()));
                count2TextView.setText(String.valueOf(dashboard.archived.size()));
                if (dashboard.active.size() == 1) {
                    item1TextView.setText(getString(R.string.Transaction));
                } else {
                    item1TextView.setText(getString(R.string.Transactions));
                }
                if (dashboard.archived.size() == 1) {
                    item2TextView.setText(getString(R.string.Transaction));
                } else {
                    item2TextView.setText(getString(R.string.Transactions));
                }
                // A row with no items greys out all three of its texts. A non-empty first row
                // shows its count in the branding colour, while a non-empty second row uses grey
                // for its count.
                if (dashboard.active.size() > 0) {
                    count1TextView.setTextColor(brandingColor);
                    item1TextView.setTextColor(getResources().getColor(R.color.mxGrey90));
                    info1TextView.setTextColor(getResources().getColor(R.color.mxGrey60));
                } else {
                    count1TextView.setTextColor(getResources().getColor(R.color.mxGrey20));
                    item1TextView.setTextColor(getResources().getColor(R.color.mxGrey40));
                    info1TextView.setTextColor(getResources().getColor(R.color.mxGrey40));
                }

                if (dashboard.archived.size() > 0) {
                    count2TextView.setTextColor(getResources().getColor(R.color.mxGrey60));
                    item2TextView.setTextColor(getResources().getColor(R.color.mxGrey90));
                    info2TextView.setTextColor(getResources().getColor(R.color.mxGrey60));
                } else {
                    count2TextView.setTextColor(getResources().getColor(R.color.mxGrey20));
                    item2TextView.setTextColor(getResources().getColor(R.color.mxGrey40));
                    info2TextView.setTextColor(getResources().getColor(R.color.mxGrey40));
                }
            }
        }
    }

    @Override
    public void hideLoading() {
        // Shows a progress HUD with the "Starting" text over the activity.
        ProgressHud.show(getActivity(), BinderSdkController.getLocalizedString(
                    R.string.Starting));
    }

    /**
     * The message "what" value for the delayed hide. The retry click removes the literal 0, which
     * is the same value.
     */
    private static final int CHECK_PROCESS = 0;

    @Override
    public void updateCounts(int total, int successCount, int failedCount) {
        Log.d(TAG, "updateProcessView " + total + " - " + successCount + " - " + failedCount);
        // Shows progress or failure for a batch. For example, total 10 with 6 successes and 2
        // failures has 8 loaded, so the bar is at 0.8. Total 10 with 7 successes and 3 failures
        // shows the "3 out of 10" failure text. A total of 0, or all items succeeding, hides the
        // bar.
        if (total > 0) {
            if (total == successCount) {
                processLayout.setVisibility(View.GONE);
            } else {
                Log.d(TAG, "updateProcessView VISIBLE");
                processLayout.setVisibility(View.VISIBLE);
                int loadedCount = successCount + failedCount;
                if (loadedCount < total) {
                    processErrorIcon.setVisibility(View.GONE);
                    tryAgainText.setVisibility(View.GONE);
                    processInfoText.setText(R.string.Processing_transactions);
                    processLineView.setProgress(((float) (loadedCount)) / ((float) (total)));
                } else {
                    if (successCount == total) {
                        processLayout.setVisibility(View.GONE);
                    } else {
                        if (failedCount > 0) {
                            Log.d(TAG, "updateProcessView Error VISIBLE");
                            processErrorIcon.setVisibility(View.VISIBLE);
                            tryAgainText.setVisibility(View.VISIBLE);
                            processInfoText.setText(
                                    getString(R.string.Failed_processing_out_of, failedCount, total));
                            processLineView.setProgress(0);
                            // The failure view hides itself after 5000 ms unless the retry tap
                            // removes this message first.
                            processHandler.sendEmptyMessageDelayed(CHECK_PROCESS, 5000);
                        }
                    }
                }

            }
        } else {
            processLayout.setVisibility(View.GONE);
        }
    }

    // Hides the process bar once the delayed message arrives
    Handler processHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores msg.what, so any message hides the bar. In this class the only message ever
            // sent is CHECK_PROCESS. The no-argument Handler is bound to the looper of the thread
            // that builds the fragment.
            super.handleMessage(msg);
            processLayout.setVisibility(View.GONE);
        }
    };

    private Observable.OnPropertyChangedCallback propertyChangedCallback =
            new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Reacts only to the presence and OOO-only observables, the two that onViewCreated
            // registers. Any other sender is ignored.
            if ((sender == MEPClientInternal.getUserPresenceEnabled()) ||
                        (sender == MEPClientInternal.getShowOOOOnly())) {
                teamMembersAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onBindersAdded(Collection<UserBinder> binders) {
        if (binders != null) {
            // Removes the quick links tied to each binder, then refreshes the adapter once. A null
            // collection leaves the links as they are.
            for (UserBinder binder : binders) {
                quickLinksAdapter.removeLinksFor(binder);
            }
            quickLinksAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQuickLinkClick(QuickLinkData quickLink) {
        MEPClientInternal.QuickLinkOpenListener openListener = MEPClientInternal.getQuickLinkOpenListener();
        // Without a registered open listener, tapping a quick link does nothing.
        if (openListener != null) {
            openListener.onOpen(null, null, quickLink, null);
        }
    }

    @Override
    public void onFeedClicked(GeneralFeedData feed) {
        // Compared by identity with the adapter's MORE_ITEM sentinel. That entry opens the
        // subscriptions list, and every other feed opens its detail screen.
        if (feed == FeedsAdapter.MORE_ITEM) {
            final Intent intent = SubscriptionsActivity.newIntent(getContext());
            startActivity(intent);
        } else {
            final Intent intent = GeneralFeedDetailActivity.newIntent(getContext(), feed);
            startActivity(intent);
        }
    }

    public void setHeaderHeightListener(HeaderHeightListener headerHeightListener) {
        // Replaces any earlier listener. The current height is not sent again, so only later
        // changes reach the new listener.
        this.headerHeightListener = headerHeightListener;
    }

    public interface HeaderHeightListener {
        /**
         * Receives the second header's height in pixels, as returned by getHeight. It is called
         * only when a header drawable exists, and only when the height differs from the last
         * reported value.
         */
        void onHeaderHeightChanged(int height);
    }
}
