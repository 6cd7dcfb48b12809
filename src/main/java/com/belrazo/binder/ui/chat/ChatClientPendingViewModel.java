package com.belrazo.binder.ui.chat;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;

import java.util.List;

/**
 * State of the client of a conversation who has not joined (reason 10, invited) or has left
 * (reason 100): shown above the chat input with a resend button. inviteStatus is 0 while a
 * (re)send is possible, 100 while sending and 200 once sent.
 */
public class ChatClientPendingViewModel extends ViewModel {
    public static final int REASON_INVITED = 10;
    public static final int REASON_LEFT = 100;

    private final Binder2 binder;
    private final MutableLiveData<Integer> inviteStatus = new MutableLiveData<>();
    private final MutableLiveData<Integer> pendingClientCount = new MutableLiveData<>();
    private int reason = 0;
    private long lastInviteTime = 0;

    private ChatClientPendingViewModel(Binder2 binder) {
        this.binder = binder;
        inviteStatus.setValue(0);
        pendingClientCount.setValue(0);
    }

    public static ChatClientPendingViewModel fromBinder(Binder2 binder) {
        return new ChatClientPendingViewModel(binder);
    }

    /**
     * Looks through the members for clients that are invited but not joined, or that left.
     */
    public void load() {
        int count = 0;
        reason = 0;
        lastInviteTime = 0;
        List<BoardMember> members = binder != null ? binder.getMembers() : null;
        if (members != null) {
            for (BoardMember member : members) {
                if (member == null || member.isMyself() || member.isInternal()) {
                    continue;
                }
                int status = member.getStatus();
                if (status == REASON_INVITED || status == REASON_LEFT) {
                    count++;
                    if (reason != REASON_INVITED) {
                        reason = status;
                    }
                    lastInviteTime = Math.max(lastInviteTime, member.getInvitedTime());
                }
            }
        }
        pendingClientCount.setValue(count);
    }

    public void refresh() {
        load();
    }

    public MutableLiveData<Integer> getInviteStatus() {
        return inviteStatus;
    }

    public MutableLiveData<Integer> getPendingClientCount() {
        return pendingClientCount;
    }

    public int getReason() {
        return reason;
    }

    public long getLastInviteTime() {
        return lastInviteTime;
    }
}
