package com.belrazo.binder.ui.files.signature;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each signer of the signature file in the "BinderFileVO" argument and where they stand:
 * signed, declined or waiting.
 */
public class SignStatusFragment extends BaseFragment implements ActionBarProvider, View.OnClickListener {

    private SignatureFile signFile;

    @Override
    public ActionBarConfig getActionBarConfig(boolean dialog) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(signFile != null ? signFile.getName() : "");
                actionBarView.setLeftText(R.string.Close);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            SignatureVO vo = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
            if (vo != null) {
                signFile = vo.toSignatureFile();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sign_status, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.sign_status_list);
        List<String> rows = new ArrayList<>();
        if (signFile != null && signFile.getSignees() != null) {
            for (SignatureRequest signee : signFile.getSignees()) {
                rows.add(NameUtils.getDisplayName(signee.getActor()) + " - " + getString(statusOf(signee)));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * A submitted signer with signed fields has signed; one with a decline reason has declined;
     * everyone else is still waiting.
     */
    static int statusOf(SignatureRequest signee) {
        if (signee.isCompleted()) {
            return R.string.Signed;
        } else if (!TextUtils.isEmpty(signee.getDeclineReason())) {
            return R.string.Declined;
        }
        return R.string.Waiting;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            ViewUtils.finishStackActivity(getActivity());
        }
    }
}
