package com.belrazo.core;

import android.support.v4.util.ArraySet;

import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.UserRole;
import com.belrazo.binder.service.BinderService;

import java.util.ArrayList;
import java.util.Set;

/**
 * What the signed-in account may do: the org's settings of its group joined with the user's role.
 * Session listeners hear group changes, profile listeners hear role changes, change listeners hear
 * both.
 */
public final class AccountFeatures {

    public interface ChangeListener {
        void onChanged();
    }

    private final GroupManager groupManager;
    private final BinderService profile;
    private final GroupEntity group;
    private final Set<ChangeListener> changeListeners = new ArraySet<>();
    private final Set<ChangeListener> sessionListeners = new ArraySet<>();
    private final Set<ChangeListener> profileListeners = new ArraySet<>();

    private final GroupEntity.GroupListener groupListener = new GroupEntity.GroupListener() {
        @Override
        public void onGroupSubscribed() {
            notifyListeners(sessionListeners);
        }

        @Override
        public void onGroupUpdated() {
            notifyListeners(sessionListeners);
        }

        @Override
        public void onError(int errorCode, String errorDescription) {
        }
    };

    private final BinderService.UserListener userListener = new BinderService.UserListener() {
        @Override
        public void onUserChanged(UserRole user) {
            notifyListeners(profileListeners);
        }
    };

    AccountFeatures(GroupManager groupManager, BinderService profile) {
        this.groupManager = groupManager;
        this.profile = profile;
        this.group = groupManager.getCurrentGroup();
        this.group.addListener(groupListener);
        this.profile.addUserListener(userListener);
    }

    void dispose() {
        group.removeListener(groupListener);
        profile.removeUserListener(userListener);
        changeListeners.clear();
        sessionListeners.clear();
        profileListeners.clear();
    }

    private void notifyListeners(Set<ChangeListener> listeners) {
        ArrayList<ChangeListener> all = new ArrayList<>(listeners);
        all.addAll(changeListeners);
        for (ChangeListener listener : all) {
            listener.onChanged();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void addSessionListener(ChangeListener listener) {
        sessionListeners.add(listener);
    }

    public void removeSessionListener(ChangeListener listener) {
        sessionListeners.remove(listener);
    }

    public void addProfileListener(ChangeListener listener) {
        profileListeners.add(listener);
    }

    public void removeProfileListener(ChangeListener listener) {
        profileListeners.remove(listener);
    }

    private GroupEntity group() {
        return groupManager.getCurrentGroup();
    }

    private UserRole role() {
        return profile.getMeta();
    }

    // Subscription: 100 normal, 200 canceled, 300 expired, 0 none yet.
    private int subscription() {
        return group().getSubscriptionStatus();
    }

    public boolean isTrialActive() {
        return subscription() != 200 && subscription() != 300;
    }

    public boolean isPremium() {
        return subscription() == 100;
    }

    public boolean isCompanyVerified() {
        return groupManager.hasGroup();
    }

    public boolean isAvailable() {
        return SessionManager.getInstance().isConnected();
    }

    public boolean isOnline() {
        return SessionManager.getInstance().isConnected();
    }

    public boolean canChat() {
        return role().canSendMessage();
    }

    public boolean canPostMessage() {
        return role().canSendMessage();
    }

    public boolean isSendMessageEnabled() {
        return role().canSendMessage();
    }

    public boolean isSendEnabled() {
        return role().canSendMessage() && role().canAddFile();
    }

    public boolean isChatEnabled() {
        return role().canCreateConversation();
    }

    public boolean canCreateBoard() {
        return role().canCreateConversation();
    }

    public boolean isGroupSession() {
        return role().canCreateConversation() && role().canStartMeet();
    }

    public boolean canShare() {
        return role().canShareFile();
    }

    public boolean isFileSharingEnabled() {
        return role().canShareFile() && group().isAddFileShown();
    }

    public boolean isShareMenuVisible() {
        return role().canShareFile() || role().canShareInternally();
    }

    public boolean isCopyToEnabled() {
        return role().canShareInternally();
    }

    public boolean canUseSharedFeature() {
        return role().canShareInternally();
    }

    public boolean canExport() {
        return role().canDownloadFile();
    }

    public boolean isUploadEnabled() {
        return role().canAddFile();
    }

    public boolean canReadAll() {
        return role().canDownloadFile();
    }

    public boolean canViewBoard() {
        return role().canDownloadFile();
    }

    public boolean isClipEnabled() {
        return role().canCreateClip();
    }

    public boolean isSignEnabled() {
        return role().canCreateSign();
    }

    public boolean isToolbarVisible() {
        return role().canCreateNote() || role().canCreateWhiteboard() || role().canCreateLocation();
    }

    public boolean isMeetEnabled() {
        return role().canStartMeet();
    }

    public boolean isCalendarTabEnabled() {
        return role().canScheduleMeet();
    }

    public boolean isCallEnabled() {
        return group().isCallEnabled() && role().canStartMeet();
    }

    public boolean isGroupCallEnabled() {
        return isCallEnabled() && role().canCreateConversation();
    }

    public boolean isVoiceEnabled() {
        return group().isVoiceMessageEnabled();
    }

    public boolean isVideoAllowed() {
        return group().isMeetVideoShown();
    }

    public boolean isRecordingForced() {
        return group().isStartWithRecording();
    }

    public boolean isDashboardEnabled() {
        return group().isServiceRequestEnabled() || group().isAcdEnabled();
    }

    public boolean isContactsEnabled() {
        return role().canInviteFromContact();
    }

    public boolean isInviteEnabled() {
        return role().canInviteFromContact();
    }

    public boolean canInviteMember() {
        return role().canInviteFromContact();
    }

    public boolean canAddMember() {
        return role().canInviteFromContact();
    }

    public boolean isClientInviteEnabled() {
        return role().canInviteFromContact() && group().isDirectInvitationEnabled();
    }

    public boolean canManageTeam() {
        return role().canCreateRelation();
    }

    public boolean canManageSettings() {
        return role().canOwnerRemoveMember();
    }

    public boolean canDeleteBoard() {
        return role().canOwnerRemoveMember();
    }

    public boolean canEditProfile() {
        return !role().isTemplate();
    }

    public boolean isOwner() {
        return role().canOwnerRemoveMember();
    }

    public boolean isCompanyAdmin() {
        return role().canOwnerRemoveMember() && role().canCreateRelation();
    }

    public boolean isReadOnly() {
        return !role().canSendMessage() && !role().canAddFile();
    }

    public boolean isLocked() {
        return role().isTemplate();
    }

    public boolean isMuted() {
        return !role().canSendMessage();
    }

    /**
     * Seconds after which a message may no longer be changed; -1 leaves it to the client.
     */
    public long getItemExpireTime() {
        return -1L;
    }
}
