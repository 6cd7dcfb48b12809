package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.ui.meet.common.AbsMeetFragment;

/**
 * The participant grid inside the live meet screen; it knows its meet screen so that it can
 * clear itself when the meet ends.
 */
public class ParticipantListFragment extends MeetControlFragment {
    private AbsMeetFragment meetFragment;

    public void setMeetFragment(AbsMeetFragment meetFragment) {
        this.meetFragment = meetFragment;
    }

    /**
     * The meet is over: nobody is left to list, and no more actions go to the meet screen.
     */
    public void onMeetEnded() {
        if (listView != null && listView.getAdapter() instanceof BaseParticipantAdapter) {
            BaseParticipantAdapter adapter = (BaseParticipantAdapter) listView.getAdapter();
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        meetFragment = null;
    }
}
