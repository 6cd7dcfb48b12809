/*
 * Shows a screen saying the user has no account. The title is built from the app label and, when
 * site names are enabled, the current group name. The back arrow goes through the host's
 * onBackPressed, which pops back to the first step while this fragment is on top. The continue
 * button opens contact-us on the host.
 */
package com.belrazo.mepwl.password;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.core.SessionManager;
import com.belrazo.mepwl.R;

public class GuideToContactUsFragment extends BaseFragment {

    public static GuideToContactUsFragment newInstance() {
        GuideToContactUsFragment fragment = new GuideToContactUsFragment();
        // Sets an empty argument Bundle; this fragment reads no arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_to_contact_us, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar_guide_to_contact_us);
        toolbar.setNavigationIcon(R.drawable.mep_btn_back);
        toolbar.setTitle(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null once the fragment is detached, so a late click is ignored.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        TextView title = view.findViewById(R.id.tv_guide_to_contact_us_title);
        // With the flag on, the format gets the group name then the app label. With it off, it
        // gets only the app label.
        boolean isEnabledSiteName = FlagManager.getInstance().isEnabled(R.bool.enable_site_name);
        String appName = BinderSdkController.getAppLabel();
        String siteDomain = SessionManager.getInstance().getBinderStore().getCurrentGroup().getName();
        String titleStr = isEnabledSiteName ?
                getResources().getString(R.string.You_dont_have_an_account_with_x_on_y, siteDomain, appName) :
                getResources().getString(R.string.You_dont_have_an_account_on_x, appName);

        title.setText(titleStr);

        Button button = view.findViewById(R.id.btn_guide_to_contact_us_continue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // instanceof is also false for a null activity, so a click after detach does
                // nothing.
                if (getActivity() instanceof ForgotPasswordListener) {
                    ((ForgotPasswordListener) getActivity()).openContactUs();
                }
            }
        });
    }

}
