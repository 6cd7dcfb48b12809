package com.belrazo.binder.ui.meet.participant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.ui.files.FilesTestSupport;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetFragment;
import com.belrazo.binder.ui.meet.MeetTestSupport;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkPush;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageParticipantsTest {

    @After
    public void tearDown() {
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }

    private static ParticipantListFragment list(LiveMeetActivity activity) {
        MeetFragment meet = (MeetFragment) activity.getSupportFragmentManager().findFragmentByTag(MeetFragment.class.getSimpleName());
        return (ParticipantListFragment) meet.getChildFragmentManager().findFragmentById(R.id.meet_control_container);
    }

    private static int position(ParticipantFragment2 fragment, String rosterId) {
        for (int i = 0; i < fragment.listView.getCount(); i++) {
            Object o = fragment.listView.getItemAtPosition(i);
            if (o instanceof AudioComponentEntity && rosterId.equals(((AudioComponentEntity) o).getParticipantId())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the tile at the position: the roster's context menu opens. */
    private static AlertDialog tap(ParticipantFragment2 fragment, int position) throws Exception {
        FilesTestSupport.tapItem(fragment.listView, position);
        MeetTestSupport.idle(200);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The ids of the actions the roster's context menu offers. */
    private static List<Integer> menuFor(ParticipantFragment2 fragment, int position) throws Exception {
        List<Integer> ids = new ArrayList<>();
        AlertDialog menu = tap(fragment, position);
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            ids.add(((MenuItem) items.getItem(i)).getItemId());
        }
        // the user closes it with Back
        menu.onBackPressed();
        return ids;
    }

    /** Picks the action from the roster's context menu; the requests it sent. */
    private static String pick(ParticipantFragment2 fragment, int id, int position) throws Exception {
        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        AlertDialog menu = tap(fragment, position);
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == id) {
                FilesTestSupport.tapItem(menu.getListView(), i);
            }
        }
        MeetTestSupport.idle(500);
        List<String> sent = ShadowMxBinderSdkCoreWrapper.getRequests();
        return sent.subList(before, sent.size()).toString();
    }

    @Test
    public void theHostMakesHostOrPresenterMutesAllAndRemovesAParticipant() throws Exception {
        ParticipantListFragment fragment = list(MeetTestSupport.startMeet());
        int bob = position(fragment, "R2");
        // make host, make presenter, remove, mute, mute all
        assertEquals(Arrays.asList(7, 1, 8, 0, 2), menuFor(fragment, bob));

        assertTrue(pick(fragment, 7, bob).contains("\"SET_HOST\""));
        assertTrue(pick(fragment, 1, bob).contains("\"SET_PRESENTER\""));
        pick(fragment, 2, bob);
        assertEquals(fragment.getString(R.string.Muted_Successfully), ShadowToast.getTextOfLatestToast());
        String removed = pick(fragment, 8, bob);
        assertTrue(removed, removed.contains("\"REMOVE_ROSTER\"") && removed.contains("\"R2\""));

        // The meet reports Bob gone: his tile leaves the grid.
        SdkPush.push("RETRIEVE_LIST", "rosters", new JSONObject().put("rosters",
                new JSONArray().put(new JSONObject().put("id", "R2").put("operation", "DELETE"))));
        MeetTestSupport.idle(200);
        assertEquals(-1, position(fragment, "R2"));
    }

    @Test
    public void anInviteeWhoHasNotComeCanOnlyBeInvitedAgain() throws Exception {
        ParticipantListFragment fragment = list(MeetTestSupport.startMeet());
        int cid = position(fragment, "R3");
        assertEquals(Arrays.asList(6), menuFor(fragment, cid));
        String sent = pick(fragment, 6, cid);
        assertTrue(sent, sent.contains("\"MEET_INVITE_IN_MEET\"") && sent.contains("cid@example.com"));
    }

    @Test
    public void theHostLetsInAGuestFromTheWaitingRoom() throws Exception {
        ParticipantListFragment fragment = list(MeetTestSupport.startMeet());
        // A guest knocks: the waiting room reports Dan.
        MeetTestSupport.putRoster("W0", "Dan", false);
        SdkPush.push("RETRIEVE_LIST", "waiting_users", new JSONObject().put("waiting_users",
                new JSONArray().put(new JSONObject().put("id", "W0").put("operation", "ADD"))));
        DialogFragment knock = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("konckinMeetDlg");
        TextView message = (TextView) knock.getDialog().findViewById(R.id.tv_msg);
        assertEquals(fragment.getString(R.string.Msg_waiting_join_your_meet, "Dan"), message.getText().toString());

        int before = ShadowMxBinderSdkCoreWrapper.getRequests().size();
        Tap.tap(knock.getDialog().findViewById(R.id.btn_approve));
        MeetTestSupport.idle(500);
        List<String> sent = ShadowMxBinderSdkCoreWrapper.getRequests();
        String approved = sent.subList(before, sent.size()).toString();
        assertTrue(approved, approved.contains("\"UPDATE_WAITING_USER\"") && approved.contains("approved"));
    }
}
