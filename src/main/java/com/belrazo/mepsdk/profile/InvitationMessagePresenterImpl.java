/*
 * Stores the invitation message as the user tag keyed "invitation_message" in the profile tag
 * repository. attachView reads that tag and pushes its value into the view, or "" when the tag is
 * absent or empty. saveMessage creates the tag when none exists and otherwise updates it only when
 * the value has changed.
 */
package com.belrazo.mepsdk.profile;

import android.text.TextUtils;

import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.KeyValueEntry;
import com.belrazo.binder.service.MyProfileInteractorImpl;

final class InvitationMessagePresenterImpl implements InvitationMessagePresenter {
    private InvitationMessageView view;

    private final BinderService tagRepository;

    InvitationMessagePresenterImpl() {
        super();
        this.tagRepository = MyProfileInteractorImpl.getInstance();
    }

    /**
     * Linear scan that returns the first entry with the key, or null when no tag has it.
     */
    private KeyValueEntry findInvitationMessageTag() {
        for (final KeyValueEntry entry : this.tagRepository.getTags()) {
            if ("invitation_message".equals(entry.getKey())) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public void cleanup() {
        this.view = null;
    }

    @Override
    public void saveMessage(final String message) {
        final KeyValueEntry entry = this.findInvitationMessageTag();
        if (entry == null) {
            // A null callback is passed, so the result of the create call is not observed here.
            this.tagRepository.createUserTag("invitation_message", message, null);
        } else {
            // Calls equals on message, so it must be non-null; an unchanged value skips the
            // repository update.
            if (!message.equals(entry.getValue())) {
                this.tagRepository.updateTag(entry, message, null);
            }
        }
    }

    @Override
    public void attachView(InvitationMessageView view) {
        this.view = view;

        final KeyValueEntry entry = this.findInvitationMessageTag();
        final String message = (entry != null) ? entry.getValue() : null;
        this.view.setMessage(TextUtils.isEmpty(message) ? "" : message);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void bindModel(final Void intent) {
    }
}
