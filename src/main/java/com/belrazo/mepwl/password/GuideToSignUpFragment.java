/*
 * Guide shown after code verification when the flow cannot go straight to setting a password. Its
 * arguments carry either a Stage's two ids or an account, plus the code and the phone flag.
 * onCreate turns them into fields. onViewCreated uses the same two checks in the same order, a
 * completed Stage first and then a default RM, to pick the text and the button action. The button
 * forwards to showUnverifiedAccount or showAccountGuide on the host.
 */
package com.belrazo.mepwl.password;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.core.SessionManager;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.SignUpHelper;

public class GuideToSignUpFragment extends BaseFragment {

    /**
     * Null unless both ids were present in the arguments.
     */
    private Stage entity;
    private String verificationCode;
    private String account;
    private boolean isPhoneNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String object_id = arguments.getString("object_id");
            String item_id = arguments.getString("item_id");
            // Needs both ids; if either is missing, entity stays null and only the RM path can
            // apply.
            if (!TextUtils.isEmpty(object_id) && !TextUtils.isEmpty(item_id)) {
                entity = new Stage(object_id, item_id);
            }
            verificationCode = arguments.getString("verification_code");
            account = arguments.getString("account");
            // Defaults to false when the key is missing.
            isPhoneNum = arguments.getBoolean("is_phone_num", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_to_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar_guide_to_sign_up);
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        toolbar.setTitle(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        TextView title = view.findViewById(R.id.tv_guide_to_sign_up_title);
        TextView hint = view.findViewById(R.id.tv_guide_to_sign_up_hint);

        // Read once here; the click listener below uses this captured value, not a fresh lookup.
        boolean hasRm = !TextUtils.isEmpty(SignUpHelper.getDefaultRm(getContext()));

        // A completed Stage takes priority over the RM check, both for the text and for the
        // button.
        if (entity != null && entity.isCompleted()) {
            title.setText(R.string.There_is_no_password_set_up_for_this_account);
            hint.setText(R.string.This_may_have_happened_because_you_did_not_finish_creating_up_your_account_earlier);
        } else {
            // If neither condition holds, the title and hint are not set here, and the button
            // below also does nothing.
            if (hasRm) {
                boolean isEnabledSiteName = FlagManager.getInstance().isEnabled(R.bool.enable_site_name);
                String appName = BinderSdkController.getAppLabel();
                String siteDomain = SessionManager.getInstance().getBinderStore().getCurrentGroup().getName();
                String titleStr = isEnabledSiteName ?
                        getResources().getString(R.string.You_dont_have_an_account_with_x_on_y, siteDomain, appName) :
                        getResources().getString(R.string.You_dont_have_an_account_on_x, appName);
                title.setText(titleStr);
                hint.setText(R.string.Please_click_below_to_create_your_account);
            }
        }

        Button button = view.findViewById(R.id.btn_guide_to_sign_up_continue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the text choice above, so the action matches what the screen says.
                if (entity != null && entity.isCompleted()) {
                    if (getActivity() instanceof ForgotPasswordListener) {
                        ((ForgotPasswordListener) getActivity()).showUnverifiedAccount(entity, isPhoneNum, verificationCode);
                    }
                    // Stops the account path from also running for a completed Stage.
                    return;
                }

                if (hasRm) {
                    if (getActivity() instanceof ForgotPasswordListener) {
                        ((ForgotPasswordListener) getActivity()).showAccountGuide(account, isPhoneNum, verificationCode);
                    }
                }
            }
        });
    }

    /**
     * A null entity writes no ids, so onCreate leaves entity null. This variant never writes an
     * account.
     */
    public static GuideToSignUpFragment newInstance(Stage entity, boolean isPhoneNum, String verificationCode) {
        GuideToSignUpFragment fragment = new GuideToSignUpFragment();
        Bundle args = new Bundle();
        if (entity != null) {
            args.putString("object_id", entity.getObjectId());
            args.putString("item_id", entity.getId());
        }
        args.putBoolean("is_phone_num", isPhoneNum);
        args.putString("verification_code", verificationCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes no ids, so entity stays null and the button can only take the RM path.
     */
    public static GuideToSignUpFragment newInstance(String account, boolean isPhoneNum, String code) {
        GuideToSignUpFragment fragment = new GuideToSignUpFragment();
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putBoolean("is_phone_num", isPhoneNum);
        args.putString("verification_code", code);
        fragment.setArguments(args);
        return fragment;
    }

}
