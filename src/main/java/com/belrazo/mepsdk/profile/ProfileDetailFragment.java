/*
 * Fragment that shows one user's profile: avatar, name, title and company, contact items,
 * presence, call and chat buttons, and shared conversations. newInstance packs the user into
 * arguments as a RelationVO or MemberVO through Parceler. onCreate unpacks it and builds a
 * PresencePresenter and a ContactsPanelBase bound to that user. onViewCreated binds the widgets
 * and then attaches both presenters, which call back into showUserInfo, showPresence, showBinders
 * and the meet callbacks. onDestroyView detaches the presenters and onDestroy cleans them up.
 * Navigation goes through a ProfileDetailListener that the host sets.
 */
package com.belrazo.mepsdk.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.PresenceManager;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.binder.ui.util.NameFormatter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.RelationVO;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.ContactsPanelBase;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.profile.presence.PresenceMessage;
import com.belrazo.mepsdk.profile.presence.SharedConversationsAdapter;
import com.belrazo.mepsdk.util.MiscUtils;
import com.belrazo.mepsdk.util.PresenceUtils;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.verified.EmailVerifiedActivity;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.mepsdk.widget.MXProfileDetailItemView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/*
 * ProfileDetailFragment
 */
public class ProfileDetailFragment extends BaseFragment implements
        ProfileDetailView, UserProfileContract.UserProfileView, View.OnClickListener {
    private static final String CLASS_TAG = ProfileDetailFragment.class.getSimpleName();
    /**
     * Request code passed with the permission request made from the call button.
     */
    private static final int REQUEST_PERMISSION_CALL = 20190;

    /**
     * Set by the host through setListener; every use checks it for null, so navigation events are
     * dropped until it is set.
     */
    private ProfileDetailListener listener;
    private ProfileDetailPresenter presencePresenter;
    private ContactsPanelBase callPresenter;

    private User2 user;
    private MXCoverView avatarView;
    private TextView nameView;
    private TextView titleView;
    private TextView companyView;
    private View externalBadge;
    private View externalText;
    private View presenceGroup;
    private View presenceMessageGroup;
    private View callGroup;
    private View emailVerifyView;

    private MXPresenceTextView presenceView;

    private TextView presenceOooTime;
    private TextView presenceMessage;
    private MXProfileDetailItemView emailItem;
    private MXProfileDetailItemView phoneItem;
    private MXProfileDetailItemView phoneExtItem;
    private MXProfileDetailItemView userIdItem;
    private BrandingTextView callButton;
    private BrandingTextView chatButton;
    private FloatingActionButton editButton;
    private TextView contactInfoTitle;
    private RecyclerView shareList;
    private SharedConversationsAdapter sharedAdapter;
    private TextView viewAllButton;
    private TextView emptyView;
    private TextView shareTitle;

    /**
     * Read from arguments; affects both whether the call group shows and whether onRelationRemoved
     * navigates back.
     */
    private boolean hideChatMeet;
    private boolean hideEditButton;

    /**
     * Relations are stored as RelationVO and every other user as MemberVO, so onCreate can rebuild
     * the matching type. The two flags are stored under the same keys that onCreate reads.
     */
    static ProfileDetailFragment newInstance(User2 user, boolean hideChatMeet, boolean hideEditButton) {
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        Bundle args = new Bundle();
        if (user instanceof UserRelation) {
            args.putParcelable("user", Parcels.wrap(RelationVO.fromUserRelation((UserRelation) user)));
        } else {
            args.putParcelable("user", Parcels.wrap(MemberVO.fromUser(user)));
        }
        args.putBoolean("hide_chat_meet", hideChatMeet);
        args.putBoolean("hide_edit_button", hideEditButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The user must be present in the arguments; if it is missing, the field stays null,
            // and later code such as onViewCreated calls user.isMyself() without a null check.
            Object parcelable = Parcels.unwrap(args.getParcelable("user"));
            if (parcelable != null) {
                if (parcelable instanceof RelationVO) {
                    user = ((RelationVO) parcelable).toUserRelation();
                } else {
                    // Any parcel that is not a RelationVO is cast to MemberVO, matching the two
                    // types newInstance writes.
                    user = ((MemberVO) parcelable).toUser();
                }
            }
            hideChatMeet = args.getBoolean("hide_chat_meet", false);
            hideEditButton = args.getBoolean("hide_edit_button", false);
        }

        // Both presenters are built here with the restored user, before any view exists; they are
        // attached in onViewCreated.
        presencePresenter = new PresencePresenter(user);
        callPresenter = new ContactsPanelBase();
        callPresenter.bindModel(user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.mep_fragment_profile_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar becomes the action bar only when the host activity is present, and the
        // options menu is enabled only when the action bar is not null, so up navigation works
        // only in that case.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.profile_detail_toolbar);
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                setHasOptionsMenu(true);
            }
        }

        shareList = (RecyclerView) view.findViewById(R.id.share_conversation_list);
        shareList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        // Tapping a shared conversation opens it as a chat through OpenChat.
        sharedAdapter = new SharedConversationsAdapter(new SharedConversationsAdapter.ConversationClickListener() {
            @Override
            public void onConversationClick(View view, UserBinder binder) {
                OpenChat openChat = new OpenChat(getActivity(), null);
                openChat.execute(binder);
            }
        });
        shareList.setAdapter(sharedAdapter);
        viewAllButton = (TextView) view.findViewById(R.id.view_all);
        viewAllButton.setOnClickListener(this);
        shareTitle = (TextView) view.findViewById(R.id.share_conversation_title);
        emptyView = (TextView) view.findViewById(R.id.empty_layout);

        avatarView = (MXCoverView) view.findViewById(R.id.profile_detail_avatar);
        nameView = (TextView) view.findViewById(R.id.profile_detail_name);
        userIdItem = (MXProfileDetailItemView) view.findViewById(R.id.profile_detail_misc_user_id);
        titleView = (TextView) view.findViewById(R.id.profile_detail_title);
        companyView = (TextView) view.findViewById(R.id.profile_detail_company);
        callGroup = view.findViewById(R.id.profile_detail_misc_call_group);
        callButton = (BrandingTextView) view.findViewById(R.id.profile_detail_misc_call);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a meet is already running, the floating meet goes full screen instead of
                // starting a new call. Otherwise a true result from startCall ends the click, and
                // only a false result leads to a permission request that starts a meet once
                // granted.
                if (LiveMeetManager.isInMeet()) {
                    MeetFloatManager.getInstance().switchToFullScreen();
                } else {
                    if (callPresenter != null && callPresenter.startCall()) {
                        return;
                    }
                    mPermissionHelper.requestPermission(getContext(), REQUEST_PERMISSION_CALL,
                            new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onPermissionsGranted(int requestCode) {
                                    callPresenter.startMeet();
                                }
                            });
                }
            }
        });
        externalBadge = view.findViewById(R.id.profile_detail_external_badge);
        externalText = view.findViewById(R.id.profile_detail_external_text);
        chatButton = (BrandingTextView) view.findViewById(R.id.profile_detail_misc_chat);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPresenter.openChat();
            }
        });

        presenceView = (MXPresenceTextView) view.findViewById(R.id.profile_detail_presence_status);
        presenceGroup = view.findViewById(R.id.profile_detail_presence_group);
        // First visibility comes only from the feature flag; showPresence later narrows it with
        // the presence status.
        presenceGroup.setVisibility(FeatureConfig.isUserPresenceEnabled() ? View.VISIBLE : View.GONE);
        presenceMessageGroup = view.findViewById(R.id.profile_detail_presence_msg_group);
        // Hidden until showPresence has data to put in it.
        presenceMessageGroup.setVisibility(View.GONE);
        presenceOooTime = (TextView) view.findViewById(R.id.profile_detail_presence_ooo_time);
        presenceMessage = (TextView) view.findViewById(R.id.profile_detail_presence_msg);

        contactInfoTitle = (TextView) view.findViewById(R.id.contact_info_title);

        emailItem = (MXProfileDetailItemView) view.findViewById(R.id.profile_detail_misc_email);
        emailItem.setSubtitleTextColor(BrandingManager.getInstance().getBrandingColor());
        emailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // Uses the same preferred email that showUserInfo displays; the activity is
                // started only when canResolveIntent returns true.
                intent.setData(Uri.parse("mailto:" + UserNameUtils.getPreferredEmail(user)));
                if (ToastUtil.canResolveIntent(getActivity(), intent)) {
                    startActivity(intent);
                }
            }
        });

        // The email item's right-hand text acts as the verify link; it may be null, so each use
        // checks it.
        emailVerifyView = emailItem.getRightTextView();
        if (emailVerifyView != null) {
            emailVerifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmailVerifiedActivity.start(getActivity(), user);
                }
            });
        }

        phoneItem = (MXProfileDetailItemView) view.findViewById(R.id.profile_detail_misc_phone);
        phoneItem.setSubtitleTextColor(BrandingManager.getInstance().getBrandingColor());
        phoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Dials the raw preferred label, while showUserInfo displays the version passed
                // through NameFormatter.formatPhoneNumber.
                intent.setData(Uri.parse("tel:" + UserNameUtils.getPreferredLabel(user)));
                if (ToastUtil.canResolveIntent(getActivity(), intent)) {
                    startActivity(intent);
                }
            }
        });
        phoneExtItem = (MXProfileDetailItemView) view.findViewById(R.id.profile_detail_misc_phone_ext);

        editButton = (FloatingActionButton) view.findViewById(R.id.profile_detail_edit);
        // 20 dp is converted to pixels so the padding scales with screen density.
        int buttonPadding = ToastUtil.dpToPx(getContext(), 20.0F);
        editButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        // The edit button appears only on the user's own profile and only when the caller has not
        // asked to hide it.
        if (user.isMyself() && !hideEditButton) {
            editButton.show();
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditProfile();
                    }
                }
            });
        } else {
            editButton.hide();
        }

        // Attaching starts the presence query, whose result arrives in showPresence; for the
        // signed-in user it also starts live updates.
        presencePresenter.attachView(this);
        callPresenter.attachView(this);

        // Shared conversations are loaded only for other users; showBinders also returns early for
        // the signed-in user.
        if (!user.isMyself()) {
            callPresenter.loadCommonBinders();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Presenters drop their view reference here because the widgets they update go away with
        // the view; the presenters themselves live until onDestroy.
        presencePresenter.detachView();
        callPresenter.detachView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both presenters are cleaned up once the fragment is destroyed, after onDestroyView has
        // already detached them.
        presencePresenter.cleanup();
        callPresenter.cleanup();
    }

    private void setTitleCompanyVisibility(int visibility) {
        titleView.setVisibility(visibility);
        companyView.setVisibility(visibility);
    }

    private void setExternalBadgeVisibility(int visibility) {
        externalBadge.setVisibility(visibility);
        externalText.setVisibility(visibility);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation is reported as handled even when no listener is set.
        if (item.getItemId() == android.R.id.home) {
            if (listener != null) {
                listener.onBack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders from the fragment's own user field; the parameter is not read.
     */
    @Override
    public void showUserInfo(User2 user) {
        AvatarHelper.setUser(avatarView, this.user, false);
        nameView.setText(NameUtils.getDisplayName(this.user));

        // The external badge and its text show together, only when canSendInvite is true for this
        // user.
        setExternalBadgeVisibility(UserNameUtils.canSendInvite(this.user) ? View.VISIBLE : View.GONE);

        // Bots never show title or company. For other users, both are first made visible, then
        // each is hidden again if its text is empty.
        if (this.user.isBot()) {
            setTitleCompanyVisibility(View.GONE);
        } else {
            setTitleCompanyVisibility(View.VISIBLE);

            // Update title/company
            String title = this.user.getTitle();
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

            String company = this.user.getOrgDisplayName();
            companyView.setText(company);
            companyView.setVisibility(TextUtils.isEmpty(company) ? View.GONE : View.VISIBLE);
        }

        // For current user, not show the call and chat buttons
        if (this.user.isMyself() || (hideChatMeet && !MyProfileInteractorImpl.getInstance().getSettings().isChatMeetAllowed()) || this.user.isDisabled()) {
            // Besides the signed-in user's own profile, the call group is also hidden for disabled
            // users, and when hideChatMeet is set and the current user's settings do not allow
            // chat and meet.
            callGroup.setVisibility(View.GONE);
        } else {
            boolean isChatSupported = callPresenter.isChatAvailable();
            boolean isCallSupported = callPresenter.isCallEnabled();
            // The group is hidden only when neither chat nor call is available; otherwise each
            // button shows on its own flag. For example, chat available and call not gives a
            // visible group with only the chat button.
            if (!isChatSupported && !isCallSupported) {
                callGroup.setVisibility(View.GONE);
            } else {
                callGroup.setVisibility(View.VISIBLE);
                chatButton.setVisibility(isChatSupported ? View.VISIBLE : View.GONE);
                callButton.setVisibility(isCallSupported ? View.VISIBLE : View.GONE);
                callButton.setEnabled(true);
                chatButton.setEnabled(true);
            }
        }

        // An empty preferred email hides the email item.
        String email = UserNameUtils.getPreferredEmail(this.user);
        emailItem.setSubtitle(email);
        emailItem.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        if (emailVerifyView != null) {
            // The verified link shows with the email it is about.
            emailVerifyView.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        }

        // The phone item shows the formatted label and hides when that formatted text is empty.
        String preferredLabel = NameFormatter.formatPhoneNumber(UserNameUtils.getPreferredLabel(this.user));
        phoneItem.setSubtitle(preferredLabel);
        phoneItem.setVisibility(TextUtils.isEmpty(preferredLabel) ? View.GONE : View.VISIBLE);

        String extNumber = this.user.getExtensionPhoneNumber();
        phoneExtItem.setSubtitle(extNumber);
        phoneExtItem.setVisibility(TextUtils.isEmpty(extNumber) ? View.GONE : View.VISIBLE);

        // The user id is shown only to admins and only when a display id exists; the subtitle is
        // set either way.
        boolean hasUserId = UserNameUtils.isCurrentUserAdmin() && !TextUtils.isEmpty(this.user.getDisplayId());
        userIdItem.setVisibility(hasUserId ? View.VISIBLE : View.GONE);
        userIdItem.setSubtitle(this.user.getDisplayId());

        // Called after the visibility of all four items has been set.
        MiscUtils.updateItemCorners(emailItem, phoneItem, phoneExtItem, userIdItem);
        // The contact-info heading hides only when all four items are hidden. For example, a user
        // with only an extension still shows the heading.
        contactInfoTitle.setVisibility(TextUtils.isEmpty(email) && TextUtils.isEmpty(preferredLabel) && TextUtils.isEmpty(extNumber) && !hasUserId ? View.GONE : View.VISIBLE);
    }

    /**
     * Update the presence status depends on the user's presence info
     *
     * @param presenceData present status
     */
    @Override
    public void showPresence(PresenceManager.PresenceData presenceData) {
        // A null presence is logged as an empty string and then ignored, leaving the previous
        // display in place.
        Log.d(CLASS_TAG, "showPresenceInfo(), {}", presenceData == null ? "" : presenceData.toString());
        if (presenceData == null) {
            return;
        }

        // for feature flag
        boolean enabled = FeatureConfig.isUserPresenceEnabled();
        // With presence disabled the group is always hidden. With it enabled, the group shows
        // unless showOOOOnly is set, in which case it shows only for status 400.
        boolean showOOOOnly = FeatureConfig.isShowOOOOnly();

        // Update presence/text
        presenceGroup.setVisibility(
                (enabled && !showOOOOnly) || (enabled && showOOOOnly && presenceData.status == 400) ? View.VISIBLE : View.GONE);
        // The title is passed only for customized presence, otherwise null.
        presenceView.setPresence(presenceData.status, presenceData.customized ? presenceData.title : null);

        // ooo message
        if (presenceData.status == 400) {
            presenceMessageGroup.setVisibility(View.VISIBLE);
            // Builds the period text. An endTime of 0 gives the From_date format with the start.
            // An endTime above 0 whose formatted text differs from the start gives "start - end".
            // Any other case, including equal formatted texts, shows only the start.
            String periodFrom = PresenceUtils.formatDateTimeText(presenceData.startTime);
            String periodOoo = PresenceUtils.formatDateTimeText(presenceData.endTime);
            String status = periodFrom;
            if (presenceData.endTime == 0) {
                status = BinderSdkController.getFormattedString(R.string.From_date, periodFrom);
            } else if (presenceData.endTime > 0 && !periodFrom.equals(periodOoo)) {
                status = periodFrom + " - " + periodOoo;
            }
            presenceOooTime.setVisibility(View.VISIBLE);
            presenceOooTime.setText(status);
            // A non-negative index selects a predefined text from PresenceMessage, which is hidden
            // if empty. Otherwise the free-text message is shown when non-empty and hidden when
            // not.
            if (presenceData.index >= 0) {
                String oooMsg = PresenceMessage.getOutOfOfficeText(presenceData.index);
                if (TextUtils.isEmpty(oooMsg)) {
                    presenceMessage.setVisibility(View.GONE);
                } else {
                    presenceMessage.setText(oooMsg);
                    presenceMessage.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(presenceData.message)) {
                presenceMessage.setText(presenceData.message);
                presenceMessage.setVisibility(View.VISIBLE);
            } else {
                presenceMessage.setVisibility(View.GONE);
            }
        } else {
            // For any status other than 400, the message group shows only for a customized
            // presence with a non-empty message, and the time line is hidden.
            if (presenceData.customized && !TextUtils.isEmpty(presenceData.message)) {
                presenceMessageGroup.setVisibility(View.VISIBLE);
                presenceOooTime.setVisibility(View.GONE);
                presenceMessage.setVisibility(View.VISIBLE);
                presenceMessage.setText(presenceData.message);
            } else {
                presenceMessageGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showMeetLoading() {
        ProgressHud.show(getActivity(), "Connecting...");
    }

    @Override
    public void onMeetStarted(User2 peer) {
        Bundle bundle = new Bundle();
        // The peer is wrapped in a UserImpl under "call_peer_user", and no Meet object is passed.
        bundle.putParcelable("call_peer_user", new UserImpl(peer));
        NavigationHelper.startLiveMeetWithMeet(getContext(), null, bundle);
    }

    @Override
    public void showMeetError() {
        ToastUtil.showCallFailedDialog(getContext());
    }

    /**
     * The signed-in user's own profile never lists shared conversations. With more than five
     * binders, only the first five are listed and a View All label with the full count is shown;
     * for example, 8 binders give 5 rows and a label built with 8. With no binders, the title and
     * the empty view show and View All is hidden.
     */
    @Override
    public void showBinders(List<UserBinder> binders) {
        if (user.isMyself()) {
            return;
        }
        if (binders != null && !binders.isEmpty()) {
            if (null != shareTitle) {
                shareTitle.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (binders.size() > 5) {
                sharedAdapter.setConversations(binders.subList(0, 5));
                if (null != viewAllButton) {
                    viewAllButton.setText(BinderSdkController.getFormattedString(R.string.View_All_x, binders.size()));
                    viewAllButton.setVisibility(View.VISIBLE);
                }
            } else {
                sharedAdapter.setConversations(binders);
                if (null != viewAllButton) {
                    viewAllButton.setVisibility(View.GONE);
                }
            }
            sharedAdapter.notifyDataSetChanged();
        } else {
            if (null != shareTitle) {
                shareTitle.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (viewAllButton != null) {
                viewAllButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the View All button is registered with this listener, so only its id is handled.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_all) {
            if (listener != null) {
                listener.onViewAllConversations();
            }
        }
    }

    public void setListener(ProfileDetailListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRelationRemoved() {
        // When hideChatMeet is set, a removed relation leaves the screen open; otherwise the host
        // is told to go back.
        if (listener != null && !hideChatMeet) {
            listener.onBack();
        }
    }

    /**
     * Implemented by the host to handle up navigation, the edit request and View All.
     */
    public interface ProfileDetailListener {
        void onBack();

        void onEditProfile();

        void onViewAllConversations();
    }
}
