/*
 * Finishes a meeting start for CallNowPresenterImpl. Once LiveMeetManager reports the session id,
 * it sorts the chosen contacts into invitation lists and sends them, starts the email follow-up
 * when extra is set, then tells the view the meeting is ready and closes it. It reads the
 * presenter's view and meetService and passes itself on to InviteResultCallback and
 * UpdateMeetCallback.
 */
package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

class MeetStartCallback implements LiveMeetManager.MeetCreateCallback {
    final CallNowPresenterImpl presenter;
    final List contacts;
    /**
     * When non-empty, triggers the invitee lookup by email that leads to UpdateMeetCallback.
     */
    final String extra;
    /**
     * Passed on to the follow-up createInvite call.
     */
    final boolean group;

    MeetStartCallback(CallNowPresenterImpl presenter, List contacts, String extra, boolean group) {
        this.presenter = presenter;
        this.contacts = contacts;
        this.extra = extra;
        this.group = group;
    }

    @Override
    public void onMeetStarted(String dbid) {
        if (contacts != null && contacts.size() > 0) {
            List<String> emails = new ArrayList<>();
            List<String> phones = new ArrayList<>();
            List<String> teamsIds = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            List<String> uniqueIds = new ArrayList<>();
            // Null entries are skipped. Team2 entries give team ids, and internal-type
            // BoardMembers give their group's team id or nothing. Every other contact goes into
            // one list only, by the first non-empty of team id (into userIds), unique id, email or
            // alias (into phones). For example, an empty team id with unique id and email set
            // lands in uniqueIds only.
            for (ContactInfo vo : (List<ContactInfo>) contacts) {
                if (vo == null) {
                    continue;
                }
                Object obj = vo.getEntity();
                if (obj instanceof Team2) {
                    teamsIds.add(((Team2) obj).getTeamId());
                    continue;
                }
                if (obj instanceof BoardMember) {
                    BoardMember member = (BoardMember) obj;
                    if (member.isInternalType()) {
                        Team2 group = member.getGroup();
                        if (group != null) {
                            teamsIds.add(group.getTeamId());
                        }
                        continue;
                    }
                }

                String email = vo.getEmail();
                String phone = vo.getAlias();
                String id = vo.getTeamId();
                String uniqueId = vo.getUniqueId();
                if(!TextUtils.isEmpty(id)) {
                    userIds.add(id);
                } else if(!TextUtils.isEmpty(uniqueId)) {
                    uniqueIds.add(uniqueId);
                } else if (!TextUtils.isEmpty(email)) {
                    emails.add(email);
                } else if (!TextUtils.isEmpty(phone)) {
                    phones.add(phone);
                }

            }

            InviteesVO vo = new InviteesVO();
            vo.setEmails(emails);
            vo.setPhoneNumbers(phones);
            vo.setUserIds(userIds);
            vo.setTeamIds(teamsIds);
            vo.setUniqueIds(uniqueIds);

            // InviteResultCallback hides the progress for this branch; with no contacts it is
            // hidden right away below.
            LiveMeetManager.getInstance().inviteFromVo(vo, null, new InviteResultCallback(this));
        } else if (presenter.view != null) {
            presenter.view.hideProgress();
        }
        if (!TextUtils.isEmpty(extra)) {
            new UserBoardRepository().getInviteeByEmail(dbid, new UpdateMeetCallback(this));
        }
        // The view is told the meeting is ready and closed without waiting for the invitations to
        // finish.
        if (presenter.view != null) {
            presenter.view.onMeetReady();
            presenter.view.onClose();
        }
    }

    @Override
    public void onMeetStartFailed(int errorCode, String message) {

        if (errorCode != 409) {
            ProgressHud.dismiss2();
            if (presenter.view != null) {
                presenter.view.hideProgress();
            }
        }
    }
}
