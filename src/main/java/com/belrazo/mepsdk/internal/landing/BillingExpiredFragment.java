/*
 * Shows a dialog that cannot be cancelled, saying the company account has expired. Its text is
 * chosen from the current user's profile flags and from an expiry type given at creation.
 * newInstance stores the type in the arguments, onCreate reads it into expiredType, and
 * onViewCreated binds the views and then calls updateMessages, so the text is chosen only once the
 * views exist. The action button opens a mail composer addressed to the current group's support
 * email. The logout button either unlinks the client or notifies the OnDismissListener and closes
 * the dialog.
 */
package com.belrazo.mepsdk.internal.landing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.button.MaterialButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;

public class BillingExpiredFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = BillingExpiredFragment.class.getSimpleName();

    private static final String ARG_TYPE = "arg_type";
    /**
     * Type codes stored in the arguments bundle and compared against in updateMessages.
     */
    private static final int TYPE_EXPIRED_5I5 = 1;
    private static final int TYPE_EXPIRED_5E = 2;
    private static final int TYPE_EXPIRED_UNKNOWN = 3;

    private AppCompatTextView titleView;
    private AppCompatTextView contentView;
    private MaterialButton actionButton;
    private MaterialButton logoutButton;

    private OnDismissListener dismissListener;
    /**
     * Starts at the unknown code, which matches neither type check in updateMessages, until
     * onCreate overwrites it from the arguments.
     */
    private int expiredType = TYPE_EXPIRED_UNKNOWN;

    /**
     * Checks in order: admin, then internal or type 1, then bot or type 2. The first match wins,
     * so an admin always gets the admin-portal text with the button hidden, whatever type was
     * passed. Example: a user who is not admin, internal or bot, with type 2, reaches the third
     * branch. When no branch matches, all three strings stay empty and the button stays visible
     * with empty text.
     */
    private void updateMessages() {
        String title = "";
        String content = "";
        String button = "";

        boolean needShowButton = true;
        OrgMember settings = MyProfileInteractorImpl.getInstance().getSettings();
        if (settings.isOrgAdmin()) {
            title = BinderSdkController.getLocalizedString(R.string.Your_companys_account_has_expired);
            content = BinderSdkController.getLocalizedString(R.string.Please_access_your_admin_portal_on_the_web_for_more_information);
            button = "";
            needShowButton = false;
        } else if ((settings.isInternal()) || (expiredType == TYPE_EXPIRED_5I5)) {
            title = BinderSdkController.getLocalizedString(R.string.Your_companys_account_has_expired);
            content = BinderSdkController.getLocalizedString(R.string.Please_contact_your_administrator_for_more_information);
            button = BinderSdkController.getLocalizedString(R.string.Contact_Administrator);
        } else if ((settings.isBot()) || (expiredType == TYPE_EXPIRED_5E)) {
            title = BinderSdkController.getLocalizedString(R.string.This_companys_account_has_expired);
            content = BinderSdkController.getLocalizedString(R.string.Please_contact_the_business_for_more_information);
            button = BinderSdkController.getLocalizedString(R.string.Contact_Business);
        }

        // Each view is checked for null, so this does nothing to a view that is not bound yet.
        if (titleView != null) {
            titleView.setText(title);
        }
        if (contentView != null) {
            contentView.setText(content);
        }
        if (actionButton != null) {
            actionButton.setVisibility(needShowButton ? View.VISIBLE : View.GONE);
            actionButton.setText(button);
        }
    }

    /**
     * The type goes into the arguments bundle rather than a field, so the framework keeps it when
     * it recreates the fragment; onCreate reads it back.
     */
    public static BillingExpiredFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        BillingExpiredFragment fragment = new BillingExpiredFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a mailto URI from the current group's support email. The composer is started only if
     * some activity can handle ACTION_SENDTO; otherwise the tap does nothing.
     */
    private void openMailApp() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + SessionManager.getInstance().getBinderStore().getCurrentGroup().getSupportEmail()));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * When the client is linked, it is unlinked and the dialog is left open with no listener call.
     * Otherwise the listener is notified first and then the dialog is dismissed.
     */
    private void logoutOrDismiss() {
        if (MEPClient.isLinked()) {
            MEPClient.unlink(null);
        } else {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }

            dismiss();
        }
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_billing_expired) {
            openMailApp();
        } else if (v.getId() == R.id.button_billing_expired_logout) {
            logoutOrDismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.MXBillingExpired);
        // Back presses and outside touches do not close the dialog, so the user leaves it through
        // its buttons.
        setCancelable(false);

        Bundle args = getArguments();
        // getInt returns 0 when the key is missing, which matches none of the type constants.
        expiredType = args.getInt(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.billing_expired_layout, container, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (AppCompatTextView)view.findViewById(R.id.tv_billing_expired_title);
        contentView = (AppCompatTextView)view.findViewById(R.id.tv_billing_expired_content);

        actionButton = (MaterialButton)(view.findViewById(R.id.button_billing_expired));
        actionButton.setOnClickListener(this);

        logoutButton = (MaterialButton)(view.findViewById(R.id.button_billing_expired_logout));
        logoutButton.setOnClickListener(this);

        // Runs after all four views are bound, so the chosen texts land on real views.
        updateMessages();
    }

    public void setOnDismissListener(OnDismissListener l) {
        dismissListener = l;
    }

    /**
     * Called only from logoutOrDismiss, when the client is not linked, just before the dialog is
     * dismissed.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
