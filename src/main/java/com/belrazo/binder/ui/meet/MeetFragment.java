/*
 * Sets up the meet screen on top of the shared meet fragment base. It creates and binds the
 * presenter, places one participant list in the control container, and lets that list know when a
 * locked meet ends.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantListFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.common.framework.R;

public class MeetFragment extends AbsMeetFragment {

    private ParticipantListFragment participantFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the SDK is not initialized, the host activity is closed and controller is never
        // created, which is why later steps check it for null.
        if (!BinderSdkController.isInitialized() && !getActivity().isFinishing()) {
            getActivity().finish();
            return;
        }

        // The model is bound with null here, and the view is only attached later in onViewCreated.
        controller = new MeetPresenterImpl();
        controller.bindModel(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragmentManager = super.getRetainedChildFragmentManager();
        // The participant list is looked up in the retained child manager first, so recreating the
        // view reuses the existing list instead of stacking a second one.
        participantFragment = (ParticipantListFragment) FragmentUtils.findFragmentById(fragmentManager,
                R.id.meet_control_container);

        if (participantFragment == null) {
            participantFragment = new ParticipantListFragment();
            FragmentUtils.addFragmentWithBundle(fragmentManager, participantFragment, null, R.id.meet_control_container);

        }

        // The back-reference is set on every view creation, whether the list was just created or
        // found again.
        participantFragment.setMeetFragment(this);

        if (controller != null) {
            controller.attachView(this);
        }
    }

    @Override
    protected void endMeetSession() {
        // The participant list is told the meet ended only while the presenter reports it is
        // locked, and this runs before the base class tears the session down.
        if (controller != null && controller.isLocked() && participantFragment != null) {
            participantFragment.onMeetEnded();
        }
        super.endMeetSession();
    }

    @Override
    protected void exitAnnotation() {
        // Leaving annotation here closes the whole activity.
        super.finishActivity();
    }
}
