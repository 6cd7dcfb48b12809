package com.belrazo.mepwl.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.TestSession;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.login.LoginTest;
import com.belrazo.mepwl.onboarding.collaborating.InternalContactsActivity;
import com.belrazo.mepwl.onboarding.collaborating.StartCollaboratingFragment;
import com.belrazo.mepwl.onboarding.password.CreatePasswordFragment;
import com.belrazo.mepwl.onboarding.profile.CustomProfileFragment;
import com.belrazo.mepwl.onboarding.unlocking.ConfirmInvitationFragment;
import com.belrazo.mepwl.onboarding.unlocking.EmailSentFragment;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;
import com.belrazo.testing.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvitedOnboardingTest {

    @After
    public void tearDown() {
        TestSession.signOut();
    }

    /** The landing as the link screen opens it for an invitee's register link (MoxoSchemeActivityTest follows the link). */
    private static OnBoardingActivity openInvitation(String email) {
        Intent intent = OnBoardingActivity.createLoginIntent(RuntimeEnvironment.getApplication(), null, email, null, "T1", false)
                .putExtra(OnBoardingActivity.ARG_NAME, "Ann Lee");
        return Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();
    }

    private static Fragment front(OnBoardingActivity landing) {
        return landing.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void waitFor(OnBoardingActivity landing, Class<? extends Fragment> step) throws InterruptedException {
        for (int i = 0; i < 40 && !step.isInstance(front(landing)); i++) {
            TestSession.settle(1);
        }
        assertTrue(String.valueOf(front(landing)), step.isInstance(front(landing)));
    }

    @Test
    public void inviteeCreatesAPasswordFillsInTheProfileAndFindsTheOrgsPeople() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty("", "", "password_rule", new JSONObject().put("character", 8));
        OnBoardingActivity landing = openInvitation("ann@example.com");
        waitFor(landing, CreatePasswordFragment.class);

        assertEquals(landing.getString(R.string.Hint_New_Password),
                String.valueOf(((TextInputLayout) landing.findViewById(R.id.textInputLayout)).getHint()));
        // typed as the page shows, before the org's rule has come: the password is checked once it comes
        Tap.assertShows(landing.findViewById(R.id.et_password));
        ((EditText) landing.findViewById(R.id.et_password)).setText("Secret-123");
        for (int i = 0; i < 40 && !landing.findViewById(R.id.btn_create).isEnabled(); i++) {
            TestSession.settle(1);
        }
        Tap.tap(landing.findViewById(R.id.btn_create));
        waitFor(landing, CustomProfileFragment.class);
        JSONObject register = new JSONObject(ShadowMxBinderSdkCoreWrapper.getRequests()
                .get(ShadowMxBinderSdkCoreWrapper.getRequestTypes().indexOf("REGISTER"))).getJSONObject("data");
        assertEquals("ann@example.com", register.getString("email"));
        assertEquals("T1", register.getString("invitation_token"));
        assertEquals("Ann Lee", ((TextView) landing.findViewById(R.id.et_first_name)).getText().toString());

        // two people of the org are there to collaborate with
        String me = SdkHolder.getSdk().getUserId();
        ShadowMxBinderSdkCoreWrapper.putProperty(me, "", "org_id", "G1");
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray()
                .put(new JSONObject().put("id", "U2")).put(new JSONObject().put("id", "U3")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U2", "first_name", "Bob");
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "U3", "first_name", "Cy");

        LoginTest.type(landing, R.id.et_first_name, "Ann");
        LoginTest.type(landing, R.id.et_last_name, "Lee");
        Tap.tap(landing.findViewById(R.id.btn_continue));
        waitFor(landing, StartCollaboratingFragment.class);

        Tap.tap(landing.findViewById(R.id.btn_view_all));
        Intent all = shadowOf(landing).getNextStartedActivity();
        assertEquals(InternalContactsActivity.class.getName(), all.getComponent().getClassName());
        InternalContactsActivity contacts = Robolectric.buildActivity(InternalContactsActivity.class, all).setup().get();
        TestSession.settle(4);
        RecyclerView list = findList(contacts.getWindow().getDecorView());
        Tap.assertShows(list);
        List<String> people = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_title);
            Tap.assertShows(name);
            people.add(name.getText().toString());
        }
        assertEquals("[" + contacts.getString(R.string.Your_Contacts) + ", Bob, Cy]", people.toString());
    }

    @Test
    public void inviteeWithoutAnEmailAsksForOneAndMovesOnOnlyOnceTheConfirmationIsSent() throws Exception {
        OnBoardingActivity landing = openInvitation(null);
        waitFor(landing, ConfirmInvitationFragment.class);
        // an email another member holds is refused: the error shows and the page stays
        ShadowMxBinderSdkCoreWrapper.putList("G1", "group_users", new JSONArray().put(new JSONObject().put("id", "GU2")));
        ShadowMxBinderSdkCoreWrapper.putProperty("G1", "GU2", "email", "bob@example.com");
        Tap.assertShows(landing.findViewById(R.id.et_email));
        ((EditText) landing.findViewById(R.id.et_email)).setText("bob@example.com");
        Tap.tap(landing.findViewById(R.id.btn_send_link));
        TestSession.settle(2);
        assertEquals(1, errorAlerts(landing));
        assertTrue(front(landing) instanceof ConfirmInvitationFragment);
        // sent again, it is refused again and the error shows again, once
        Tap.tap(landing.findViewById(R.id.btn_send_link));
        TestSession.settle(2);
        assertEquals(1, errorAlerts(landing));

        LoginTest.type(landing, R.id.et_email, "ann@example.com");
        Tap.tap(landing.findViewById(R.id.btn_send_link));
        waitFor(landing, EmailSentFragment.class);
        TestSession.settle(1);
        assertEquals("one page tells the email went", 1, landing.getSupportFragmentManager().getFragments().stream()
                .filter(EmailSentFragment.class::isInstance).count());
        assertEquals("ann@example.com", ((TextView) landing.findViewById(R.id.tv_email)).getText().toString());
        Tap.assertShows(landing.findViewById(R.id.btn_open_mail_app));
        assertTrue(ShadowMxBinderSdkCoreWrapper.getRequests().toString().contains("RESEND_INVITATION_EMAIL"));
    }

    /** How many error alerts came up since the last look. */
    private static int errorAlerts(OnBoardingActivity landing) {
        int alerts = 0;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            alerts += landing.getString(R.string.Something_went_wrong).equals(next.getStringExtra(MXAlertDialog.EXTRA_TITLE)) ? 1 : 0;
        }
        return alerts;
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
