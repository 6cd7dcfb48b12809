/*
 * Lets the user edit the invitation message from a toolbar screen that has a save action. At the
 * end of onViewCreated the presenter is attached, and it fills the editor through setMessage,
 * which records the loaded text as originalMessage. Each edit then reruns updateSaveState, which
 * shows or clears the hint and enables save only while the text differs from that original. Saving
 * hands the trimmed text to the presenter and finishes the host activity. The view is detached in
 * onDestroyView, and the presenter is cleaned up in onDestroy.
 */
package com.belrazo.mepsdk.profile;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.mepsdk.R;

/**
 * Reads messageEditText in onCreateOptionsMenu, so it relies on onViewCreated having assigned the
 * editor before the menu is built.
 */
public class EditInvitationMessageFragment extends BaseFragment implements InvitationMessageView {
    private EditText messageEditText;

    /**
     * Baseline for change detection, set by the presenter through setMessage and compared against
     * the live editor text.
     */
    private String originalMessage;

    private MenuItem saveMenuItem;

    private ColorFilter inactiveColorFilter;

    private InvitationMessagePresenter presenter;

    public EditInvitationMessageFragment() {
        super();
        // The multiply colour 0xFF000000 zeroes the icon's RGB channels and keeps its alpha, so
        // the disabled icon is drawn in the flat grey resource colour.
        this.inactiveColorFilter = new LightingColorFilter(0xFF000000, ContextCompat.getColor(BinderSdkController.getAppContext(), R.color.mxGrey08));
    }

    /**
     * Null while the menu is not yet inflated, for example when setMessage fires the text watcher
     * first; in that case the call does nothing, and onCreateOptionsMenu syncs the state later.
     */
    private void setSaveEnabled(final boolean enabled) {
        if (null != this.saveMenuItem) {
            this.saveMenuItem.setEnabled(enabled);
            this.saveMenuItem.getIcon().setColorFilter(enabled ? BrandingManager.getInstance().getBrandingColorFilter() : this.inactiveColorFilter);
        }
    }

    /**
     * A null message is not treated as empty; only empty or whitespace-only text requests focus
     * and shows the placeholder hint.
     */
    private void updateSaveState(final String message, final boolean checkChanged) {
        final boolean messageIsEmpty = (message != null) ? TextUtils.isEmpty(message.trim()) : false;
        if (messageIsEmpty) {
            if (!this.messageEditText.hasFocus()) {
                this.messageEditText.requestFocus();
            }
            this.messageEditText.setHint(R.string.Welcome_Thank_you_for_accepting_my_invitation);
        } else {
            this.messageEditText.setHint("");
        }

        // Text watcher path: save is enabled exactly when the text differs from the original, so
        // "Hi" changed to "Hi " enables it even though save trims.
        if (checkChanged) {
            setSaveEnabled(!TextUtils.equals(this.originalMessage, message));
        } else {
            if (TextUtils.isEmpty(this.originalMessage) || TextUtils.equals(this.originalMessage, message)) {
                setSaveEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One presenter per fragment instance, attached and detached per view and cleaned up in
        // onDestroy.
        this.presenter = new InvitationMessagePresenterImpl();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_editor_toolbar, menu);
        this.saveMenuItem = menu.findItem(R.id.editor_toolbar_save);
        // The menu can be built after setMessage has already run, so the save state is brought in
        // line with the current text on inflation.
        this.updateSaveState(this.messageEditText.getText().toString(), false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_invitation_message, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.presenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The up arrow closes the whole host activity instead of popping a back stack.
        if (id == android.R.id.home) {
            if (null != this.getActivity()) {
                this.getActivity().finish();
            }
            return true;
        }

        if (id == R.id.editor_toolbar_save) {
            // The activity finishes right after the call, without waiting for any result from the
            // presenter.
            this.presenter.saveMessage(this.messageEditText.getText().toString().trim());
            if (null != this.getActivity()) {
                this.getActivity().finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        final TextView hintTextView = (TextView) view.findViewById(R.id.edit_invitation_msg_hint);
        hintTextView.setText(R.string.This_message_is_automatically_sent_to_new_clients_when_you_invite_them);

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.edit_invitation_msg_toolbar);
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        setHasOptionsMenu(true);

        this.messageEditText = (EditText) view.findViewById(R.id.edit_invitation_msg_content);
        this.messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                EditInvitationMessageFragment.this.updateSaveState(s.toString(), true);
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        // Attached last, so the editor field and its watcher exist when the presenter calls
        // setMessage.
        this.presenter.attachView(this);
    }

    @Override
    public void setMessage(final String message) {
        // Assigned before setText, so the watcher fired by setText compares against the new
        // baseline and finds no change, leaving save disabled.
        this.originalMessage = message;
        this.messageEditText.setText(message);
    }
}
