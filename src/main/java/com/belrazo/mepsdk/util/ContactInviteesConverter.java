/*
 * Turns a list of contacts into an InviteesVO by collecting each User2 entity's user ID, or its
 * unique ID when no user ID is set; entities of other types and users with neither ID are skipped.
 */
package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactInviteesConverter {

    /**
     * A null list yields null, while an empty list yields an InviteesVO whose two ID lists stay
     * null, since each list is created only for its first entry.
     */
    public static InviteesVO toInvitees(List<ContactInfo> inviteeCis) {
        InviteesVO inviteesVo = null;
        if (inviteeCis != null) {
            inviteesVo = new InviteesVO();
            for (ContactInfo inviteeCi : inviteeCis) {
                Object entity = inviteeCi.getEntity();
                if (entity instanceof User2) {
                    User2 user2 = (User2) entity;
                    if (!TextUtils.isEmpty(user2.getUserId())) {
                        if (inviteesVo.getUserIds() == null) {
                            inviteesVo.setUserIds(new ArrayList<String>());
                        }
                        inviteesVo.getUserIds().add(user2.getUserId());
                    } else if (!TextUtils.isEmpty(user2.getUniqueId())) {
                        if (inviteesVo.getUniqueIds() == null) {
                            inviteesVo.setUniqueIds(new ArrayList<String>());
                        }
                        inviteesVo.getUniqueIds().add(user2.getUniqueId());
                    }
                }
            }
        }
        return inviteesVo;
    }
}
