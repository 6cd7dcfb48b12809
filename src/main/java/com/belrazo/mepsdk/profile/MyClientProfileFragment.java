/*
 * Shows the signed-in client user's own profile screen. It has a toolbar with an up arrow, an
 * avatar, name and title header, email, phone and admin-only user ID rows, and rows for change
 * password, help center, contact support, policies, QR scanning and logout. A MyProfilePresenter
 * is created with the fragment, attached at the end of onViewCreated, detached in onDestroyView
 * and cleaned up in onDestroy. The presenter fills the screen through showUserInfo, which also
 * keeps the user for the email status link. Edit and up navigation go to a host-supplied
 * ProfileActionListener, while the quick link, recent item, presence and contact callbacks are
 * left empty here.
 */
package com.belrazo.mepsdk.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.service.PresenceManager;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.NameFormatter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.helper.AvatarHelper;
import com.belrazo.mepsdk.internal.QRScanActivity;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.support.SupportActivity;
import com.belrazo.mepsdk.util.GroupInviteLinkHandler;
import com.belrazo.mepsdk.util.MiscUtils;
import com.belrazo.mepsdk.util.PoweredByLogo;
import com.belrazo.mepsdk.util.UserNameUtils;
import com.belrazo.mepsdk.verified.EmailVerifiedActivity;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXProfileDetailItemView;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

public class MyClientProfileFragment extends BaseFragment implements ProfileView {

    private static final String TAG = MyClientProfileFragment.class.getSimpleName();

    /**
     * Host callbacks for the two actions this fragment does not handle itself: the floating edit
     * button and the toolbar up arrow. Both are optional, and with no listener set those clicks do
     * nothing.
     */
    public interface ProfileActionListener {
        void onEditProfile();
        void onNavigateUp();
    }

    private MXCoverView avatarView;
    private TextView nameView;
    private TextView titleView;
    private View changePasswordView;
    private MXProfileDetailItemView emailItem;
    private MXProfileDetailItemView phoneItem;
    private MXProfileDetailItemView userIdItem;
    private TextView emailStatusView;
    private View helpCenterView;
    private View contactSupportView;
    private View policiesView;
    private View logoutView;
    private FloatingActionButton editButton;

    private ProfilePresenter presenter;
    private ProfileActionListener listener;
    private ImageView poweredByView;

    /**
     * Last user delivered by showUserInfo. It stays null until the presenter first delivers one,
     * and the email status click does nothing while it is null.
     */
    private User2 user = null;

    /**
     * The presenter exists from construction, so the teardown callbacks can call it without a null
     * check. It only starts driving this view once attachView runs at the end of onViewCreated.
     */
    public MyClientProfileFragment() {
        presenter = new MyProfilePresenter();

    }

    /**
     * Confirms before logging out. Only the positive button reaches the presenter, and Cancel has
     * no listener, so it just dismisses the dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.Are_you_sure_you_want_to_log_out);
        builder.setPositiveButton(R.string.Log_Out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null) {
                    presenter.logout();
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Buttons can only be fetched after show(). -1 and -2 are DialogInterface's positive and
        // negative button constants, so Log Out is tinted red and Cancel takes the branding color.
        dialog.getButton(-1).setTextColor(BinderSdkController.getColor2(R.color.mxRed));
        dialog.getButton(-2).setTextColor(BrandingManager.getInstance().getBrandingColor());
        // setForceDarkAllowed only exists from API 29. Turning force dark off keeps the system
        // dark theme from altering the branding color just applied to Cancel.
        if (Build.VERSION.SDK_INT >= 29) {
            dialog.getButton(-2).setForceDarkAllowed(false);
        }
    }

    /**
     * Requests the camera permission and, once it is granted, opens the scanner for a result. The
     * same code 1001 is used for the permission request and for startActivityForResult, and
     * onActivityResult matches on it.
     */
    private void startQrScan() {
        final Activity activity = getActivity();
        // Without an attached activity, neither the permission request nor the scanner can be
        // started, so the tap is dropped.
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermissions(activity,
                new String[]{ Manifest.permission.CAMERA },
                1001,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode) {
                        Intent intent = new Intent(activity, QRScanActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                });

    }

    @Override
    public void addQuickLinks(List<QuickLinkData> links) {
        //NA
    }

    @Override
    public void setRecentItems(List<Feed> recentItems) {

    }

    /**
     * Resetting the SSO flag means the next onViewCreated shows the change password row again.
     */
    @Override
    public void clearData() {
        PreferenceUtils.putValue(getContext(), "tag_sso_login", false);
    }

    /**
     * Handles the QR scan result. A successful scan carries its text in the "result" extra, which
     * is parsed as a URI and handed to the group invite link handler along with the host activity.
     * Any non-OK result is only logged and returns early, and other request codes go to the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "Activity request[{}] receive failure result[{}]",
                    requestCode, resultCode);
            return;
        }

        FragmentActivity activity = getActivity();
        // With no host activity, the invite link cannot be forwarded, so the result is passed to
        // the base class instead.
        if (activity == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 1001) {
            String result = data.getStringExtra("result");
            Log.d(TAG, "scan result: {}", result);
            GroupInviteLinkHandler.forwardLink(activity, Uri.parse(result));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_my_client_profile, container, false);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onViewCreated is consumed here even when no listener is set, so
        // it never falls through to the base handling.
        if (item.getItemId() == android.R.id.home) {
            if (listener != null) {
                listener.onNavigateUp();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the screen in a fixed order. It installs the layout's toolbar as the action bar,
     * looks up each row and sets its visibility and click, and attaches the presenter last.
     * Attaching last means showUserInfo only runs once every field it touches is assigned.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.ext_profile_toolbar);
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // The options menu is requested only when an action bar exists. That request is
                // what routes the up arrow to onOptionsItemSelected.
                setHasOptionsMenu(true);
            }
        }
        avatarView = view.findViewById(R.id.ext_profile_avatar);
        nameView = view.findViewById(R.id.ext_profile_name);
        titleView = view.findViewById(R.id.ext_profile_title);

        emailItem = view.findViewById(R.id.ext_profile_email);
        phoneItem = view.findViewById(R.id.ext_profile_phone);
        userIdItem = view.findViewById(R.id.ext_profile_user_id);
        changePasswordView = view.findViewById(R.id.ext_profile_change_password);
        // Change password is hidden for SSO sign-ins. The flag comes from the same preference key
        // that clearData resets to false.
        boolean isSSOLogin = (boolean) PreferenceUtils.getValue(getContext(), "tag_sso_login", false);
        changePasswordView.setVisibility(isSSOLogin ? View.GONE : View.VISIBLE);
        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        // The right-hand text of the email row doubles as the verification status link.
        // showUserInfo shows it with the email every time it runs.
        TextView rightTextView = emailItem.getRightTextView();
        emailStatusView = rightTextView;
        if (emailStatusView != null) {
            emailStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user == null) {
                        return;
                    }
                    EmailVerifiedActivity.start(getActivity(), user);
                }
            });
        }

        // The session's current group decides the optional rows below. With no group, help center,
        // contact support and QR scan all stay hidden.
        GroupEntity group = SessionManager.getInstance().getBinderStore().getCurrentGroup();
        helpCenterView = view.findViewById(R.id.ext_profile_help_center);
        helpCenterView.setVisibility(group != null && group.isHelpSupportShown() ? View.VISIBLE : View.GONE);
        helpCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtils.openSupportLink();
            }
        });

        contactSupportView = view.findViewById(R.id.ext_profile_contact_support);
        contactSupportView.setVisibility(group != null && group.isHelpSupportShown() ? View.VISIBLE : View.GONE);
        contactSupportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportActivity.start(getActivity());
            }
        });

        policiesView = view.findViewById(R.id.ext_profile_policies);
        // Policies is shown regardless of the group.
        policiesView.setVisibility(View.VISIBLE);
        policiesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtils.openHomeLink();
            }
        });

        View scanView = view.findViewById(R.id.ext_profile_scan);
        // The click listener is only attached when the group enables QR codes, so a hidden scan
        // row has no handler at all.
        if (group != null && group.isQrCodeEnabled()) {
            scanView.setVisibility(View.VISIBLE);
            scanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startQrScan();
                }
            });
        } else {
            scanView.setVisibility(View.GONE);
        }

        logoutView = view.findViewById(R.id.ext_profile_logout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        // Editing is delegated entirely to the host listener; this fragment opens no edit screen
        // itself.
        editButton = (FloatingActionButton) view.findViewById(R.id.ext_profile_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditProfile();
                }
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
        // Visibility is set after the logo is bound, so the app config's hidden flag has the final
        // say.
        poweredByView.setVisibility(AppConfig.getInstance().isPoweredByHidden() ? View.GONE : View.VISIBLE);

        presenter.attachView(this);
    }


    /**
     * Fills the header and detail rows from the given member, hiding any row whose value is empty.
     * The title line is also hidden when the member is out of office: for example, a member titled
     * "Manager" who is out of office shows no title. Email and phone use UserNameUtils' preferred
     * values, and the phone text is passed through NameFormatter first.
     */
    @Override
    public void showUserInfo(OrgMember user) {
        this.user = user;
        AvatarHelper.bindAvatar(avatarView, user, false);

        String title = user.getTitle();
        String phone = UserNameUtils.getPreferredLabel(user);
        String formattedPhone = NameFormatter.format(phone);
        String email = UserNameUtils.getPreferredEmail(user);
        String userId = user.getUserId();
        boolean isOOO = user.isOutOfOffice();
        // The email status link follows the email: it is hidden exactly when there is no preferred
        // email.
        emailStatusView.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        nameView.setText(NameUtils.getDisplayName(user));
        if (isOOO || TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        }

        if (TextUtils.isEmpty(email)) {
            emailItem.setVisibility(View.GONE);
        } else {
            emailItem.setVisibility(View.VISIBLE);
            emailItem.setSubtitle(email);
        }
        if (TextUtils.isEmpty(formattedPhone)) {
            phoneItem.setVisibility(View.GONE);
        } else {
            phoneItem.setSubtitle(formattedPhone);
            phoneItem.setVisibility(View.VISIBLE);
        }

        // The user ID row needs both an admin current user and a non-empty ID. A non-admin never
        // sees it, even when an ID exists.
        if (UserNameUtils.isCurrentUserAdmin()) {
            if (!TextUtils.isEmpty(userId)) {
                userIdItem.setSubtitle(userId);
                userIdItem.setVisibility(View.VISIBLE);
            } else {
                userIdItem.setVisibility(View.GONE);

            }
        } else {
            userIdItem.setVisibility(View.GONE);
        }
        // Corners are updated only after all three detail rows have their final visibility for
        // this user.
        MiscUtils.updateItemCorners(emailItem, phoneItem, userIdItem);
    }

    @Override
    public void showQuickLinks(List<QuickLinkData> links) {
        //NA
    }

    @Override
    public void updateQuickLinks(List<QuickLinkData> links) {
        //NA
    }

    @Override
    public void showPresence(PresenceManager.PresenceData presenceData) {
        // NA
    }


    @Override
    public void addContacts(Collection<UserBinder> contacts) {
    // NA
    }

    /**
     * The host registers the edit and up callbacks here. Passing null turns both actions into
     * no-ops.
     */
    public void setListener4(ProfileActionListener listener) {
        this.listener = listener;
    }
}
