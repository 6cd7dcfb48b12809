/*
 * Confirmation screen showing the address passed in its arguments, with buttons to open a mail app
 * or resend. Opening mail keeps the candidate app list returned by AppUiUtils.openMailApp; a later
 * context menu selection uses its item id as an index into that list to launch the chosen app.
 * Resending goes through the activity-scoped view model only when connected, and this fragment
 * does not watch the result.
 */
package com.belrazo.mepwl.onboarding.unlocking;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingViewModel;
import com.belrazo.util.Log;

import java.util.List;

public class EmailSentFragment extends Fragment implements View.OnClickListener {

    private OnBoardingViewModel viewModel;

    private Button openMailButton;
    private TextView emailText;
    private Button resendButton;
    /**
     * Filled by the open-mail click; null until then.
     */
    private List<ResolveInfo> mailApps;

    /**
     * Returns null when the fragment was created without arguments.
     */
    private String getEmail() {
        if (getArguments() == null) {
            return null;
        } else {
            return getArguments().getString("email");
        }
    }

    /**
     * Does nothing at all when there is no server connection.
     */
    private void resendEmail() {
        if (AppUiUtils.isConnectedToServer(getContext())) {
            viewModel.resendConfirmationEmail(getEmail());
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_open_mail_app) {
            // Kept so onContextItemSelected can map the chosen item back to an app.
            mailApps = AppUiUtils.openMailApp(getContext(), v, getEmail());
        } else if (id == R.id.btn_resend) {
            resendEmail();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Without a list from the open-mail click there is nothing to launch, so default handling
        // applies.
        if (mailApps == null) {
            Log.w("EmailSentFragment", "onContextItemSelected: no mail app!");
            return super.onContextItemSelected(item);
        }
        try {
            // The item id is used as the list index, so ids must match list positions; any
            // exception from the lookup or launch is caught and printed.
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(mailApps.get(item.getItemId())
                    .activityInfo.packageName);
            if (intent == null) {
                Log.i("EmailSentFragment", "APP not found!");
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_sent, container, false);
        rootView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        openMailButton = view.findViewById(R.id.btn_open_mail_app);
        openMailButton.setOnClickListener(this);
        // Text takes the branding color, matching the branded background.
        openMailButton.setTextColor(BrandingManager.getInstance().getBrandingColor());
        emailText = view.findViewById(R.id.tv_email);
        emailText.setText(getEmail());
        resendButton = view.findViewById(R.id.btn_resend);
        resendButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(OnBoardingViewModel.class);
        // Clears the client session when this screen is created.
        MEPClientInternal.clearSession();
    }
}
