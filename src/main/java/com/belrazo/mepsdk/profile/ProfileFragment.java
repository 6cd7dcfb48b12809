/*
 * Shows the main profile tab. It has an avatar and name header that opens profile details,
 * presence status and out-of-office rows, a horizontal quick links strip, and rows for invitation
 * message, change password, help center, contact support, quick connect, policies and logout.
 * onCreate builds the QuickLinksAdapter and a MyProfilePresenter, onViewCreated wires the rows and
 * then attaches the presenter, and teardown detaches and cleans it up. The presenter then pushes
 * user info and presence, and sets, appends, updates or prunes quick links using recent items and
 * contacts. Logout can be taken over by a listener from the client delegate.
 */
package com.belrazo.mepsdk.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.service.PresenceManager;
import com.belrazo.binder.base.BaseLazyFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.dashboard.QuickLinksAdapter;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.profile.presence.EditPresenceActivity;
import com.belrazo.mepsdk.support.SupportActivity;
import com.belrazo.mepsdk.util.MiscUtils;
import com.belrazo.mepsdk.util.PoweredByLogo;
import com.belrazo.mepsdk.util.PresenceUtils;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.mepsdk.widget.MXProfileItemView;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

public class ProfileFragment extends BaseLazyFragment implements ProfileView, QuickLinksAdapter.OnQuickLinkClickListener {
    private static final String TAG = ProfileFragment.class.getSimpleName();

    private QuickLinksAdapter quickLinkAdapter;
    private MXCoverView avatarView;
    private TextView nameView;
    private TextView titleView;
    private MXProfileItemView changePasswordItem;
    private View helpCenterView;
    private View contactSupportView;
    private View policiesView;
    private View logoutView;
    private View abstractGroup;
    private MXProfileItemView presenceOooItem;
    private MXPresenceTextView presenceView;
    private ImageView poweredByView;
    private RecyclerView quickLinksView;

    private ProfilePresenter presenter;

    /**
     * Confirms logout. If the client delegate supplies a logout button listener, the app receives
     * the click with the logout row as the view, and the presenter is not asked to log out.
     * Otherwise the presenter logs out.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.Are_you_sure_you_want_to_log_out);
        builder.setPositiveButton(R.string.Log_Out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActionListener<Void> l = ((MEPClientDelegate)MEPClient.getClientDelegate()).getOnLogoutButtonListener();
                if (l != null) {
                    Log.i(TAG, "on logout button clicked: callback to 3rd party");
                    l.onAction(logoutView, null);
                    return;
                }
                presenter.logout();
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // -1 and -2 are the dialog's positive and negative button constants, and the buttons are
        // only reachable after show(). Log Out is tinted red and Cancel takes the branding color.
        dialog.getButton(-1).setTextColor(BinderSdkController.getColor2(R.color.mxRed));
        dialog.getButton(-2).setTextColor(BrandingManager.getInstance().getBrandingColor());
        // setForceDarkAllowed exists only from API 29. Turning force dark off there keeps the
        // branding color on Cancel.
        if (Build.VERSION.SDK_INT >= 29) {
            dialog.getButton(-2).setForceDarkAllowed(false);
        }
    }

    /**
     * Appends links and refreshes the adapter. An empty list causes no refresh, and calls made
     * before onCreate has built the adapter are dropped. Unlike showQuickLinks, this method never
     * changes whether the strip is visible.
     */
    @Override
    public void addQuickLinks(List<QuickLinkData> links) {
        if (quickLinkAdapter == null) {
            return;
        }

        if (!links.isEmpty()) {
            quickLinkAdapter.addQuickLinks(links);
            quickLinkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hands the recent feed items to the adapter's removeLinks. Unlike addQuickLinks and
     * addContacts, no refresh is requested here.
     */
    @Override
    public void setRecentItems(List<Feed> links) {
        quickLinkAdapter.removeLinks(links);

    }

    @Override
    public void clearData() {
        PreferenceUtils.putValue(getContext(), "tag_sso_login", false);
    }

    /**
     * Empty override: results are neither handled nor passed on to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The adapter and presenter are created once per fragment instance here, not per view. They
     * therefore outlive a destroyed and recreated view, and the presenter is simply detached and
     * reattached. bindModel receives null before any view is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quickLinkAdapter = new QuickLinksAdapter(getActivity(), 1, this);
        presenter = new MyProfilePresenter();
        presenter.bindModel(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_profile, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    /**
     * Looks up and wires every row, then attaches the presenter last so its callbacks find each
     * field already assigned.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = view.findViewById(R.id.profile_avatar);
        nameView = view.findViewById(R.id.profile_name);
        titleView = view.findViewById(R.id.profile_title);
        presenceOooItem = view.findViewById(R.id.profile_presence_ooo_group);
        abstractGroup = view.findViewById(R.id.profile_abstract_group);
        // Tapping the header opens profile details for the presenter's current user at the moment
        // of the tap.
        abstractGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ProfileDetailsActivity.createIntent(getActivity(), presenter.getUser());
                startActivity(intent);
            }
        });

        presenceView = view.findViewById(R.id.profile_presence_status_text);
        View presenceGroup = view.findViewById(R.id.profile_presence_status_group);
        User2 user = presenter.getUser();
        // Presence rows appear only when the feature is on and the presenter already holds an
        // internal user. This is decided once per view creation, so a user arriving later does not
        // reveal them.
        boolean presenceVisible = FeatureConfig.isUserPresenceEnabled() && user != null && user.isInternal();
        presenceGroup.setVisibility(presenceVisible ? View.VISIBLE : View.GONE);
        // The status row and the out-of-office row open the same editor, differing only in the
        // integer passed to start.
        presenceGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditPresenceActivity.start(getActivity(), 0);
            }
        });

        presenceOooItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditPresenceActivity.start(getActivity(), 1);
            }
        });
        presenceOooItem.setVisibility(presenceVisible ? View.VISIBLE : View.GONE);

        View invitationMsgGroup = view.findViewById(R.id.profile_invitation_msg_group);
        invitationMsgGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationHelper.navigateToFragment(getActivity(), EditInvitationMessageFragment.class, null);
            }
        });


        quickLinksView = view.findViewById(R.id.rv_quick_links);
        quickLinksView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        quickLinksView.setAdapter(quickLinkAdapter);

        // The strip starts hidden; only showQuickLinks with a non-empty list reveals it.
        quickLinksView.setVisibility(View.GONE);

        changePasswordItem = view.findViewById(R.id.profile_change_password);
        // SSO sign-ins hide change password. The flag is the same preference key that clearData
        // resets to false.
        boolean isSSOLogin = (boolean) PreferenceUtils.getValue(getContext(), "tag_sso_login", false);
        changePasswordItem.setVisibility(isSSOLogin ? View.GONE : View.VISIBLE);
        changePasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        // With no current group, help center, contact support and quick connect all stay hidden.
        GroupEntity group = SessionManager.getInstance().getBinderStore().getCurrentGroup();
        helpCenterView = view.findViewById(R.id.profile_help_center);
        helpCenterView.setVisibility(group != null && group.isHelpSupportShown() ? View.VISIBLE : View.GONE);
        helpCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtils.openSupportLink();
            }
        });

        contactSupportView = view.findViewById(R.id.profile_contact_support);
        contactSupportView.setVisibility(group != null && group.isHelpSupportShown() ? View.VISIBLE : View.GONE);
        contactSupportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportActivity.start(getActivity());
            }
        });

        // Quick connect shows the user's QR code, offered when the group enables QR codes.
        View quickConnectView = view.findViewById(R.id.profile_quick_connect);
        quickConnectView.setVisibility(group != null && group.isQrCodeEnabled() ? View.VISIBLE : View.GONE);
        quickConnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.navigateToFragment(getActivity(), QuickConnectFragment.class, null);
            }
        });

        policiesView = view.findViewById(R.id.profile_policies);
        policiesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtils.openHomeLink();
            }
        });

        logoutView = view.findViewById(R.id.profile_logout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        // powered by
        poweredByView = view.findViewById(R.id.powered_by_belrazo);
        PoweredByLogo.showPoweredByLogo(poweredByView, BinderSdkController.getAppContext());
        poweredByView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoweredByLogo.openPoweredByUrl(getActivity(), true);
            }
        });
        poweredByView.setVisibility(AppConfig.getInstance().isPoweredByHidden() ? View.GONE : View.VISIBLE);

        // Attached last, after the adapter is set on the strip and every view field is filled in.
        presenter.attachView(this);
    }


    /**
     * Replaces the adapter's links and shows the strip, while null or empty hides it. The adapter
     * null check only skips the refresh: a non-empty list still makes the strip visible.
     */
    @Override
    public void showQuickLinks(List<QuickLinkData> links) {
        if (links == null || links.isEmpty()) {
            quickLinksView.setVisibility(View.GONE);
        } else {
            quickLinksView.setVisibility(View.VISIBLE);
            if (quickLinkAdapter != null) {
                quickLinkAdapter.setQuickLinks(links);
                quickLinkAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void updateQuickLinks(List<QuickLinkData> links) {
        // The list goes straight to the adapter's updateLinks, with no refresh call from this
        // method.
        quickLinkAdapter.updateLinks(links);
    }

    /**
     * Taps are forwarded to the internal open listener, carrying only the tapped link and null for
     * the other three arguments. With no listener registered, the tap does nothing.
     */
    @Override
    public void onQuickLinkClick(QuickLinkData quickLink) {
        MEPClientInternal.QuickLinkOpenListener quickLinkOpenListener = MEPClientInternal.getQuickLinkOpenListener();
        if (quickLinkOpenListener != null) {
            quickLinkOpenListener.onOpen(null, null, quickLink, null);
        }
    }


    /**
     * Only the header is filled. The title line shows UserNameUtils' fallback name for the member
     * rather than a job title, and no row is hidden here.
     */
    @Override
    public void showUserInfo(OrgMember user) {

        AvatarHelper.bindAvatar(avatarView, user, false);
        nameView.setText(NameUtils.getDisplayName(user));
        titleView.setText(UserNameUtils.getFallbackName(user));
    }

    @Override
    public void showPresence(PresenceManager.PresenceData presenceData) {
        Log.d(TAG, "showPresenceInfo(), {}", presenceData.toString());

        // The title is kept only when the presence data is marked customized. An uncustomized
        // title is dropped, so presenceView gets null unless the status 300 case below supplies
        // one.
        String title = presenceData.customized ? presenceData.title : null;
        // status 300 without a custom title shows the invisible label
        if (presenceData.status == 300
                && TextUtils.isEmpty(presenceData.title)) {
            title = BinderSdkController.getLocalizedString(R.string.Presence_Invisible);
        }
        presenceView.setPresence(presenceData.status, title);

        // While busy, the out-of-office row shows On_Until_Date with the formatted end time if one
        // is set, or plain On otherwise. An end time of 0 or less counts as no end.
        if (presenceData.isBusy()) {
            long endTime = presenceData.endTime;
            if (endTime > 0) {
                String endDateStr = PresenceUtils.formatDateTimeText(endTime);
                presenceOooItem.setInfoText(BinderSdkController.getFormattedString(
                        R.string.On_Until_Date, new Object[]{endDateStr}));
            } else {
                presenceOooItem.setInfoText(getString(R.string.mep_On));
            }
        } else {
            OrgMember user = presenter.getUser();
            long startTime = user.getOutOfOfficeStartTime();
            // A start time at or after now means out of office is scheduled but has not begun. For
            // example, a start one hour ahead shows Starts_Date with that time, while a start
            // already past falls through to Off.
            if (startTime >= System.currentTimeMillis()) {
                String startDateStr = PresenceUtils.formatDateTimeText(startTime);
                presenceOooItem.setInfoText(BinderSdkController.getFormattedString(
                        R.string.Starts_Date, new Object[]{startDateStr}));
            } else {
                presenceOooItem.setInfoText(getString(R.string.mep_Off));
            }
        }

    }

    /**
     * Removes each contact's links from the adapter, then refreshes once. A null collection skips
     * both steps, and an empty one still triggers the refresh.
     */
    @Override
    public void addContacts(Collection<UserBinder> contacts) {
        if (contacts != null) {
            for (UserBinder contact : contacts) {
                quickLinkAdapter.removeLinksFor(contact);
            }
            quickLinkAdapter.notifyDataSetChanged();
        }
    }
}
