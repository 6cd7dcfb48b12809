/*
 * Base for list adapters over meeting participant entities. It adds a lookup by ssrc, a checked
 * flag and a choice of status icon, plus an ordering that puts the local participant first, then
 * hosts, then presenters, then the rest by name.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.ui.common.ViewItemAdapter;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.Participant;

import java.util.Comparator;

public abstract class BaseParticipantAdapter extends ViewItemAdapter<AudioComponentEntity> {
    public boolean checked;

    public BaseParticipantAdapter(Context context) {
        super(context);
    }

    /**
     * Linear scan of the current items that compares the id with each entity's ssrc. Null items
     * are skipped, and a null result means no match.
     */
    public AudioComponentEntity findItemById(long id) {
        for (int i = 0, s = super.getCount(); i < s; i++) {
            AudioComponentEntity item = super.getItem(i);
            if (item != null && id == item.getSsrc())
                return item;
        }
        return null;
    }

    public abstract void refreshItems();


    public void setChecked(boolean checked){
        this.checked = checked;
    }

    public boolean isChecked(){
        return checked;
    }

    /**
     * VoIP membership is checked before telephony, and inside the VoIP branch the icon follows the
     * video status. Returns -1 when the entity is in neither, or in VoIP with a status other than
     * Mute or Unmute.
     */
    protected int getStateIconRes(AudioComponentEntity entity, boolean isSmall) {
        if(entity.isInVoipChannel()) {
            if(entity.getVideoStatus() == Participant.VideoStatus.Mute)
                return R.drawable.audio_state_muted;
            if (entity.getVideoStatus() == Participant.VideoStatus.Unmute)
                return R.drawable.audio_state_unmuted;
        } else if (entity.isInTelephonySession()) {
            if (entity.isTelephonyMuted())
                return R.drawable.phone_state_muted;
            else
                return R.drawable.phone_state_unmuted;
        }
        return -1;
    }

    /**
     * A negative result puts el1 first. Each rule decides only when exactly one side has the flag,
     * checked in the order myself, host, presenter. Example: a host compared with a presenter who
     * is neither myself nor host returns -1 at the host rule. Ties fall to String.compareTo on
     * names, which is case-sensitive; a null name on either side gives 0.
     */
    static int compareParticipants(AudioComponentEntity el1, AudioComponentEntity el2){
        if(el1.isMyself() && !el2.isMyself())
            return -1;
        if(!el1.isMyself() && el2.isMyself())
            return 1;
        if(el1.isHost() && !el2.isHost())
            return -1;
        if(!el1.isHost() && el2.isHost())
            return 1;
        if(el1.isPresenter() && !el2.isPresenter())
            return -1;
        if(!el1.isPresenter() && el2.isPresenter())
            return 1;
        String s1 = el1.getName();
        String s2 = el2.getName();
        if(s1 != null && s2 != null)
            return s1.compareTo(s2);
        return 0;
    }

    static {
        new Comparator<AudioComponentEntity>() {
            @Override
            public int compare(AudioComponentEntity el1, AudioComponentEntity el2) {
                return BaseParticipantAdapter.compareParticipants(el1,el2);
            }
        };
    }

}
