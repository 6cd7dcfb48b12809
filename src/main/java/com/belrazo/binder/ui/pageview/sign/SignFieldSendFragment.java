/*
 * Shows the confirmation screen after a document is sent. The action bar carries the Document_Sent
 * title, and the layout's send_finish button passes the hosting activity to
 * ToastUtil.finishStackActivity. The root view is inflated in onCreateView and kept in mRootView,
 * which onViewCreated then searches for the button, so the two must run in that order.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

public class SignFieldSendFragment extends BaseFragment implements ActionBarProvider {

    private BrandingBgButton finishButton;

    @Override
    public ActionBarConfig getActionBarConfig(boolean isSelected) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Document_Sent);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sign_field_send, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes that the send_finish view in sign_field_send is a BrandingBgButton.
        finishButton = (BrandingBgButton) mRootView.findViewById(R.id.send_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.finishStackActivity(getActivity());
            }
        });
    }

}
