package com.belrazo.mepsdk.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.mepsdk.R;

/**
 * The chat's own email address (argument "email"): mail sent to it is posted in the chat. The
 * address can be shared from here.
 */
public class EmailInviteFragment extends BaseFragment {

    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString("email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_email_invite, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView emailView = (TextView) view.findViewById(R.id.email_invite_address);
        emailView.setText(email);
        view.findViewById(R.id.email_invite_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, email);
                startActivity(Intent.createChooser(intent, getString(R.string.Send)));
            }
        });
    }
}
