/*
 * Renders the business card screen as the view half of BusinessCardPresenterImpl. onCreate turns
 * arguments into a token, QR flag and optional Stage and builds the presenter; onViewCreated binds
 * every view and only then attaches the presenter, which immediately calls showUserCard or
 * showInvalidLink. The connect button goes to the presenter, whose results return through the
 * BusinessCardView methods that open chat or onboarding or finish the activity. Back presses are
 * intercepted with a leave dialog until the user confirms.
 */
package com.belrazo.mepwl.invitation;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.ui.util.DensityUtils;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.util.GroupInviteLinkHandler;
import com.belrazo.mepsdk.util.PoweredByLogo;
import com.belrazo.mepsdk.widget.MXCompoundedLogoView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

public class BusinessCardFragment extends BaseFragment implements BusinessCardView, BaseActivity.BackPressHandler {

    public static final String TAG = BusinessCardFragment.class.getSimpleName();
    private BusinessCardPresenter presenter;
    private MXCompoundedLogoView logoView;
    private TextView subtextView;
    private TextView textView;
    private TextView loginLinkView;
    private ScrollView scrollView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView titleView;
    private View groupView;
    private View invalidGroupView;
    private Button connectButton;
    /**
     * Chooses QR-code or link wording on the invalid page; read from arguments in onCreate.
     */
    private boolean isQrCode;
    /**
     * Invitation token from the arguments; passed to the presenter and to the login intent.
     */
    private String qrToken;
    /**
     * Set only after the leave dialog is confirmed, so the next back press is no longer
     * intercepted.
     */
    private boolean leaving = false;


    /**
     * Shows "Already have an account?" followed by a clickable action text that opens the login page.
     *
     * @param actionTextResId string resource of the clickable action text
     */
    private void setLoginLinkText(int actionTextResId) {
        // The trailing space belongs to the plain part: with a 24-character prompt the span starts
        // at index 25 and covers only the action text.
        String text = getResources().getString(R.string.Already_have_an_account) + " ";
        int clickableTextStartIndex = text.length();
        text += getResources().getString(actionTextResId);
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BusinessCardFragment.this.openLoginPage();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(BrandingManager.getInstance().getBrandingColor());
                ds.setUnderlineText(true);
            }
        };
        // The span runs from the action text's start to the end of the combined string, so tapping
        // the prompt itself does nothing.
        spannableString.setSpan(clickableSpan, clickableTextStartIndex, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        loginLinkView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would be drawn but taps would not reach
        // onClick.
        loginLinkView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openLoginPage() {
        Activity activity = this.getActivity();
        if (activity != null) {
            // The QR token is passed into the login intent; nothing opens when the fragment has no
            // activity.
            activity.startActivity(OnBoardingActivity.createLoginIntent(activity, null, null, null, qrToken, true));
        }
    }

    private void showLeaveDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.AlertDialogBuilder alert = new AlertDialog.AlertDialogBuilder(activity);
        alert.setTitle(R.string.Leave_This_Page);
        alert.setMessage(R.string.This_page_may_not_be_recovered_if_you_leave_now);
        alert.setPositiveButtonWithColor(R.string.Leave, this, BinderSdkController.getColor2(R.color.mxColorDanger));
        alert.setNegativeButton(R.string.Cancel);
        // The tag "dlg_leave" given here is what onClickPositive checks before leaving.
        super.showDialog(alert.create(), "dlg_leave");
    }

    @Override
    public boolean handleBackPress() {
        // After confirmation the press is let through so the host performs its normal back action;
        // otherwise it is consumed and the dialog shown.
        if (leaving) {
            return false;
        }
        showLeaveDialog();
        return true;
    }

    @Override
    public void finishWithSession(String s) {
        // The chat is opened before the activity finishes; the finish is skipped when the fragment
        // is detached.
        MEPClient.openChat(s, 0L, null);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void joinBinder(UserRelation userRelation) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        // The connected toast is shown even when there is no activity left to finish.
        GroupInviteLinkHandler.showConnectedToast(userRelation);
    }

    @Override
    public void showErrorDialog(int code) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Code 200 is treated as a connectivity failure; every other code, including the
        // presenter's -1 for a missing config, gets the unexpected-error dialog.
        if (code == 200) {
            AppUiUtils.showNoInternetAlert(activity, null);
        } else {
            AppUiUtils.showUnexpectedErrorDialog(activity, null);
        }
    }

    @Override
    public void openOnboarding(String token) {
        Activity activity = getActivity();
        if (activity != null) {
            // The token may be the invitation token or, from the invalid-link page, the group's
            // default config id chosen by the presenter.
            activity.startActivity(OnBoardingActivity.createSignUpIntent(activity, token, false));
        }
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        // Super runs first for every dialog; only the leave dialog sets leaving and replays the
        // back press, which the host's back handling now lets through.
        super.onClickPositive(dialog);
        if ("dlg_leave".equals(dialog.getTag())) {
            leaving = true;
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get arguments
        Stage entity = null;
        Bundle args = getArguments();
        if (args != null) {
            // Keys mirror newInstance; without arguments the token and stage stay null, so the
            // presenter shows the invalid-link page.
            qrToken = args.getString("qr_token");
            isQrCode = args.getBoolean("is_qr_code", false);
            String group_id = args.getString("object_id");
            String member_id = args.getString("item_id");
            // Both ids are required to rebuild the stage, as in BusinessCardActivity.
            if (!TextUtils.isEmpty(group_id) && !TextUtils.isEmpty(member_id)) {
                entity = new Stage(group_id, member_id);
            }
        }
        // Created here, before any view exists; the view is attached later in onViewCreated.
        presenter = new BusinessCardPresenterImpl(qrToken, entity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_business_card, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // cleanup runs on destroy as the final release, while detachView on view destruction
            // clears the presenter's view so late results are ignored while the fragment survives.
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //initialize view
        Toolbar toolbar = view.findViewById(R.id.business_card_toolbar);
        // Toolbar and scroll view backgrounds use the site-name colour when that mode is enabled.
        if (AppUiUtils.isSiteNameEnabled(getContext())) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.clr_m0_onboarding_background));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.clr_onboarding_background));
        }
        // The navigation arrow goes through the activity's back handling, so it also triggers the
        // leave dialog.
        toolbar.setNavigationOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        scrollView = view.findViewById(R.id.scrollview);
        if (AppUiUtils.isSiteNameEnabled(getContext())) {
            scrollView.setBackgroundColor(getResources().getColor(R.color.clr_m0_onboarding_background));
        } else {
            scrollView.setBackgroundColor(getResources().getColor(R.color.clr_onboarding_background));
        }
        groupView = view.findViewById(R.id.business_card_group);
        invalidGroupView = view.findViewById(R.id.business_card_invalid_group);
        logoView = view.findViewById(R.id.business_card_logo);
        avatarView = view.findViewById(R.id.business_card_avatar);
        nameView = view.findViewById(R.id.business_card_name);
        titleView = view.findViewById(R.id.business_card_title);
        textView = view.findViewById(R.id.business_card_text);
        subtextView = view.findViewById(R.id.business_card_subtext);
        loginLinkView = view.findViewById(R.id.business_card_login_link);
        connectButton = view.findViewById(R.id.business_card_connect);
        // The presenter decides what connect means: the invite flow when linked, onboarding
        // otherwise.
        connectButton.setOnClickListener(v -> presenter.connect());

        ImageView watermark = view.findViewById(R.id.business_card_watermark);
        PoweredByLogo.showPoweredByLogo(watermark, BinderSdkController.getAppContext());
        watermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoweredByLogo.openPoweredByUrl(BusinessCardFragment.this.getActivity(), true);
            }
        });
        boolean isWhiteLabel = AppConfig.getInstance().isWhiteLabel();
        // The powered-by watermark is hidden for white-label configurations.
        watermark.setVisibility(isWhiteLabel ? View.GONE : View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Elevation changes only on transitions to or from the top: scrolling from 0 to 120
            // raises it to 4dp, further scrolling leaves it, and returning to 0 flattens it. The
            // listener needs API 23, so older devices get no elevation changes.
            scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (scrollY == 0 && oldScrollY != 0) {
                    toolbar.setElevation(0);
                } else if (scrollY != 0 && oldScrollY == 0) {
                    toolbar.setElevation(DensityUtils.dpToPx(getContext(), 4.0F));
                }
            });
        }

        // Must come last: attachView renders straight away and needs all the views above bound.
        presenter.attachView(this);
    }

    @Override
    public void showInvalidLink() {
        groupView.setVisibility(View.GONE);
        invalidGroupView.setVisibility(View.VISIBLE);
        GroupEntity group = SessionManager.getInstance().getBinderStore().getCurrentGroup();
        // The logo's second flag is true only when a current group exists and uses online billing.
        logoView.setLogoStyle(Gravity.CENTER, group != null && group.isOnlineBilling());
        if (isQrCode) {
            textView.setText(R.string.Invalid_QR_Code);
            subtextView.setText(R.string.We_were_unable_to_recognize_the_QR_code);
        } else {
            textView.setText(R.string.Invalid_Link);
            subtextView.setText(R.string.We_were_unable_to_recognize_the_link);
        }
        // On the invalid page the button reads Create Account; the presenter then onboards with
        // the group's default config id.
        connectButton.setText(R.string.Create_Account);
        connectButton.setVisibility(View.VISIBLE);
        loginLinkView.setVisibility(View.VISIBLE);
        setLoginLinkText(R.string.Log_in);
        // On API 29 and later in night mode the card is raised to elevation 12; otherwise its
        // elevation is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isNightMode = getContext() == null ? false : AppUiUtils.isNightMode(getContext());
            if (isNightMode) {
                invalidGroupView.setElevation(12);
            }
        }
    }

    /**
     * Stores the ids under object_id and item_id and the token under qr_token, which onCreate
     * reads back; these keys differ from the activity's extras.
     */
    public static BusinessCardFragment newInstance(String token, Stage entity, boolean isQrCode) {
        BusinessCardFragment fragment = new BusinessCardFragment();
        Bundle args = new Bundle();
        args.putString("qr_token", token);
        if (entity != null) {
            args.putString("object_id", entity.getGroupId());
            args.putString("item_id", entity.getId());
        }
        args.putBoolean("is_qr_code", isQrCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showUserCard(final Stage contact, final String token) {
        invalidGroupView.setVisibility(View.GONE);
        groupView.setVisibility(View.VISIBLE);

        //set avatar
        Uri photo = AvatarUtils.buildMemberUri(contact, token);
        if (photo == null) {
            photo = AvatarUtils.getInitialsUri(contact);
        }
        if (photo == null) {
            Glide.with(this).load(R.drawable.user_default_avatar).into(avatarView);
        } else {
            ((RequestBuilder) Glide.with(this).load(photo).error(R.drawable.user_default_avatar)).into(avatarView);
        }
        String name = NameUtils.getDisplayName(contact);
        nameView.setText(name);
        String title = contact.getTitle();
        titleView.setText(title);
        // An empty title hides the view rather than leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        GroupEntity group = SessionManager.getInstance().getBinderStore().getCurrentGroup();
        logoView.setLogoStyle(Gravity.CENTER, group != null && group.isOnlineBilling());
        // The two string variants take their arguments in different orders: company, app name and
        // contact name for the site-name version, contact name and company otherwise.
        String company = group.getBrandingName();
        if (AppUiUtils.isSiteNameEnabled(getContext())) {
            String text = getResources().getString(R.string.Connect_with_on_the_app_m0, company, getString(R.string.app_name), name);
            textView.setText(text);
        } else {
            String text = getResources().getString(R.string.Connect_with_on_the_app, name, company);
            textView.setText(text);
        }
        subtextView.setVisibility(View.GONE);

        // Linked users see Connect unless the card is their own, and never the login link;
        // unlinked users get account creation plus a login link.
        if (MEPClient.isLinked()) {
            if (contact.isMyself()) {
                connectButton.setVisibility(View.GONE);
            } else {
                connectButton.setText(R.string.Connect);
                connectButton.setVisibility(View.VISIBLE);
            }
            loginLinkView.setVisibility(View.GONE);
        } else {
            connectButton.setText(R.string.Create_Account_to_Connect);
            connectButton.setVisibility(View.VISIBLE);
            loginLinkView.setVisibility(View.VISIBLE);
            setLoginLinkText(R.string.Log_in_to_connect);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isNightMode = getContext() == null ? false : AppUiUtils.isNightMode(getContext());
            if (isNightMode) {
                groupView.setElevation(12);
            }
        }
    }

    @Override
    public void openBinder(UserRelation userRelation) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        // Unlike joinBinder, this shows the already-connected toast.
        GroupInviteLinkHandler.showAlreadyConnectedToast(userRelation);
    }
}
