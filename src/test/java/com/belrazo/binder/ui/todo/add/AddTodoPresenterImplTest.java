package com.belrazo.binder.ui.todo.add;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.files.SdkRule;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adding a to-do creates it in the conversation's board with its name and mentions.
 */
@RunWith(RobolectricTestRunner.class)
public class AddTodoPresenterImplTest {

    @Rule
    public final SdkRule sdk = new SdkRule();

    private final AddTodoPresenterImpl presenter = new AddTodoPresenterImpl();

    @After
    public void tearDown() {
        presenter.cleanup();
    }

    @Test
    public void aNewTodoIsCreatedInTheConversationsBoard() throws Exception {
        ShadowMxBinderSdkCoreWrapper.putProperty("U1", "UB1", "board_id", "B1");
        UserBinder conversation = new UserBinder();
        conversation.setObjectId("U1");
        conversation.setEntityId("UB1");
        presenter.bindModel(conversation);
        presenter.attachView(SdkRule.recorder(AddTodoView.class, new ArrayList<String>()));

        presenter.addTodo("Send the report", "by Friday", false, 0, null, 0, Arrays.asList("user7"));
        JSONObject create = SdkRule.last("CREATE_TODO");
        assertEquals("B1", create.getString("object_id"));
        assertEquals("Send the report", create.getJSONObject("data").getString("name"));
        assertEquals("user7", create.getJSONObject("data").getJSONArray("mentioned_user_ids").getString(0));
    }
}
