package com.belrazo.binder.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picking a conversation: the list is loaded when the screen attaches, and choosing one posts
 * the screen's action with the conversation and the screen's arguments (forwarding); the current
 * and read-only conversations are left out of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectBinderPresenterImplTest {

    @Rule
    public final SdkRule sdk = new SdkRule();

    private final List<String> calls = new ArrayList<>();
    private final SelectBinderPresenterImpl presenter = new SelectBinderPresenterImpl();

    @After
    public void tearDown() {
        presenter.cleanup();
    }

    @Test
    public void conversationsLoadAndTheChosenOneIsPostedWithTheAction() {
        presenter.bindModel(null);
        presenter.attachView(SdkRule.recorder(SelectBinderView.class, calls));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("onBindersLoaded"));

        UserBinder chosen = new UserBinder();
        chosen.setObjectId("U1");
        chosen.setEntityId("UB1");
        Bundle args = new Bundle();
        args.putInt("action_id", 115);
        args.putString("text", "see this");
        presenter.openBinder(chosen, args);
        PayloadHolder holder = sdk.posted.get(0);
        assertEquals(115, holder.getId());
        assertSame(chosen, holder.getTag());
        assertSame(args, holder.getPayload());
    }

    @Test
    public void currentAndReadOnlyConversationsAreLeftOut() {
        List<UserBinder> binders = new ArrayList<>();
        for (String id : new String[]{"A", "B", "C"}) {
            UserBinder binder = new UserBinder();
            binder.setObjectId("U1");
            binder.setEntityId(id);
            ShadowMxBinderSdkCoreWrapper.putProperty("U1", id, "board_id", "board" + id);
            ShadowMxBinderSdkCoreWrapper.putProperty("U1", id, "access_type", "C".equals(id) ? 100 : 200);
            binders.add(binder);
        }
        UserBinder kept = binders.get(0);
        SelectBinderPresenterImpl.removeBinderById(binders, "boardB");
        SelectBinderPresenterImpl.removeReadOnlyBinders(binders);
        assertEquals(Arrays.asList(kept), binders);
    }
}
