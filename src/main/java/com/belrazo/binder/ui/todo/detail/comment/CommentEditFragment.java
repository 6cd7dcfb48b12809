/*
 * Lets the user view or edit a task's note: when writing is allowed and the task is not completed,
 * a ViewSwitcher shows an editor prefilled with the note, otherwise read-only text. onCreate
 * creates a CommentEditPresenter and binds it to the task, and onViewCreated attaches this
 * fragment to it only after the widgets are set up. The Done action sends a changed, trimmed note
 * to the presenter, which calls close() once the update completes. Unchanged text, read-only mode
 * and the Close action all close the screen at once.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.ui.todo.detail.BaseTodoDetailFragment;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

public class CommentEditFragment extends BaseTodoDetailFragment<CommentEditPresenter> implements CommentEditView, ActionBarProvider, View.OnClickListener {
    private EditText commentInput;
    private TextView commentView;

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Add_description);
                actionBarView.setLeftText(R.string.Close);
                actionBarView.setRightText(R.string.Done);
            }
        };
    }

    @Override
    public void close() {
        // The presenter also calls this after an update completes.
        ToastUtil.finishStackActivity(getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            if (!canWrite || todo.isCompleted()) {
                close();
                return;
            }
            // Example: a note "Buy milk" and input "  Buy milk " trim to equal strings, so nothing
            // is sent and the screen just closes. TextUtils.equals counts two nulls as equal, but
            // a null note against empty input differs, so updateNote("") is sent.
            String value = commentInput.getText().toString().trim();
            if (!TextUtils.equals(value, todo.getNote())) {
                presenter.updateNote(value);
            } else {
                close();
            }
        } else if (id == R.id.btn_left_text) {
            close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new CommentEditPresenterImpl();
        presenter.bindModel(this.todo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_comment_edit, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentInput = (EditText) view.findViewById(R.id.et_comment);
        commentView = (TextView) view.findViewById(R.id.tv_comment);
        // child 0 shows the note read-only, child 1 the editor
        if (!canWrite || todo.isCompleted()) {
            // view is the inflated root, so fragment_task_comment_edit needs a ViewSwitcher at its
            // root for the casts in both branches.
            commentView.setText(todo.getNote());
            ((ViewSwitcher) view).setDisplayedChild(0);
        } else {
            if (commentInput != null) {
                String note = todo.getNote();
                if (TextUtils.isEmpty(note)) {
                    commentInput.requestFocus();
                } else {
                    commentInput.setText(note);
                    // Puts the cursor after the last character so that typing adds to the end of
                    // the existing note.
                    commentInput.setSelection(note.length());
                    mRootView.requestFocus();
                    commentInput.requestFocus();
                }
            }

            ((ViewSwitcher) view).setDisplayedChild(1);
        }
        // Attached last, so the presenter gets a view whose widgets are already filled in.
        presenter.attachView(this);
    }
}
