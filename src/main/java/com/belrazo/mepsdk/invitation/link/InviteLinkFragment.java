package com.belrazo.mepsdk.invitation.link;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.mepsdk.R;

/**
 * Invites a client, or an internal user ("arg_invite_is_internal"), with the user's invite link:
 * the message can be sent by email, by text message or through any app.
 */
public class InviteLinkFragment extends PresenterFragment<InviteLinkPresenter> implements InviteLinkView, View.OnClickListener {

    private TextView messageView;
    private View privateNoteView;
    private View emailButton;
    private View phoneButton;
    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new InviteLinkPresenterImpl();
        presenter.bindModel(getArguments() != null && getArguments().getBoolean("arg_invite_is_internal", false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_invite_link, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.invite_link_title)).setText(presenter.getTitle());
        ((TextView) view.findViewById(R.id.invite_link_subtitle)).setText(presenter.getSubtitle());
        messageView = (TextView) view.findViewById(R.id.invite_link_message);
        privateNoteView = view.findViewById(R.id.invite_link_private_note);
        emailButton = view.findViewById(R.id.invite_link_email);
        phoneButton = view.findViewById(R.id.invite_link_sms);
        emailButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        view.findViewById(R.id.invite_link_send).setOnClickListener(this);
        view.findViewById(R.id.invite_link_skip).setOnClickListener(this);
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.invite_link_skip) {
            presenter.onSkipClicked();
            getActivity().finish();
            return;
        }
        presenter.onSendClicked();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Intent intent;
        if (id == R.id.invite_link_email) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_TEXT, message);
        } else if (id == R.id.invite_link_sms) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", message);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent = Intent.createChooser(intent, getString(R.string.Send));
        }
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void setInviteMessage(String text) {
        message = text;
        messageView.setText(text);
    }

    @Override
    public void setPrivateMeeting(boolean isPrivate) {
        privateNoteView.setVisibility(isPrivate ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.Something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setOptionEnabled(int option, boolean enabled) {
        View button = option == InviteLinkPresenterImpl.OPTION_EMAIL ? emailButton : phoneButton;
        button.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
