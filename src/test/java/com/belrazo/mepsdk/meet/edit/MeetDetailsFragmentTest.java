package com.belrazo.mepsdk.meet.edit;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.belrazo.mepsdk.R;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetDetailsFragmentTest {

    @After
    public void tearDown() {
        MeetTestSupport.signOut();
    }

    @Test
    public void aMeetChosenInTheCalendarOpensItsDetails() throws Exception {
        MeetTestSupport.signIn();
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "M1", "is_meet", true);
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "M1", "name", "Budget review");
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "M1", "board_id", "B1");
        UserBinder meet = new UserBinder();
        meet.setObjectId("U1");
        meet.setEntityId("M1");
        Bundle args = new Bundle();
        args.putParcelable("arg_meet_from_calendar", Parcels.wrap(BinderVO.fromBinder(meet)));
        MXStackActivity activity = MeetTestSupport.open(MeetDetailsFragment.class, args);
        assertEquals("Budget review", ((android.widget.TextView) activity.findViewById(R.id.tv_meet_title)).getText().toString());
    }
}
