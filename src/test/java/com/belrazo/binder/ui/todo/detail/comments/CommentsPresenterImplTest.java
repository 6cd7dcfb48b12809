package com.belrazo.binder.ui.todo.detail.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.todo.detail.comment.CommentEditPresenterImpl;
import com.belrazo.binder.ui.todo.detail.comment.CommentEditView;
import com.belrazo.binder.ui.files.SdkRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A to-do's note and comments: saving the note updates the to-do and closes the editor, and a
 * comment is posted to the to-do as text.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsPresenterImplTest {

    @Rule
    public final SdkRule sdk = new SdkRule();

    private final CommentsPresenterImpl comments = new CommentsPresenterImpl();
    private final CommentEditPresenterImpl note = new CommentEditPresenterImpl();
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        comments.cleanup();
        note.cleanup();
    }

    @Test
    public void noteIsSavedAndCommentPosted() throws Exception {
        Task todo = new Task();
        todo.setObjectId("B1");
        todo.setEntityId("T1");

        note.bindModel(todo);
        note.attachView(SdkRule.recorder(CommentEditView.class, calls));
        note.updateNote("bring the slides");
        JSONObject update = SdkRule.last(null);
        assertEquals("UPDATE_TODO", update.getString("type"));
        assertEquals("T1", update.getString("item_id"));
        assertEquals("bring the slides", update.getJSONObject("data").getString("note"));
        assertTrue(calls.contains("close"));

        comments.bindModel(todo);
        comments.attachView(SdkRule.recorder(CommentsView.class, calls));
        shadowOf(Looper.getMainLooper()).idle();
        comments.createComment("done by noon?");
        JSONObject comment = SdkRule.last(null);
        assertEquals("T1", comment.getString("item_id"));
        assertEquals("done by noon?", comment.getJSONObject("data").getString("text"));
    }
}
