/*
 * Binds a task's details row: it shows the to-do and owner blocks, the creation time and the
 * creator's name, and it handles title editing. When the title field loses focus, an empty title
 * brings up a required-title alert and the change is not reported; a non-empty title is passed to
 * the action listener. The editing flag set there also stops onItemSelected from rebinding
 * position 0 while the title is being typed.
 */
package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.flow.TodoViewHolder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class TodoDetailsHolder extends TodoViewHolder<Task> implements View.OnClickListener {

    private static final String TAG = TodoDetailsHolder.class.getSimpleName();

    public TodoDetailsHolder(Context context, View itemView, TodoActionListener listener) {
        this(context, itemView, listener, false);
    }

    public TodoDetailsHolder(Context context, View itemView,
                             TodoActionListener listener, boolean readOnly) {
        // The extra base flag is !readOnly, so read-only holders pass false and editable ones pass
        // true.
        super(context, itemView, listener, readOnly, !readOnly);
    }

    private void showCreatedTime(ActionItem2 actionItem) {
        Log.i(TAG, "setCreatedTime");
        String createDateTime = DateTimeUtil.formatDateTime(actionItem.getCreatedTime());
        if (dateTimeView != null) {
            // An empty formatted time is written as an empty string.
            dateTimeView.setText(TextUtils.isEmpty(createDateTime) ? "" : createDateTime);
        }
    }

    private void showCreatorName(ActionItem2 actionItem) {
        Log.i(TAG, "setCreatorName");
        BoardMember user = actionItem.getCreator();
        // Without a creator the name view is cleared; otherwise it shows the localized "by" phrase
        // with the creator's display name.
        if (user == null) {
            if (actorNameView != null) {
                actorNameView.setText("");
            }
        } else {
            if (actorNameView != null) {
                actorNameView.setText(BinderSdkController.getFormattedString(R.string.by_whom, NameUtils.getDisplayName(user)));
            }
        }
    }

    @Override
    public void onItemSelected(int position) {
        // While the title is being edited, position 0 returns before any rebinding.
        if (editing && position == 0) return;
        super.onItemSelected(position);

        if (todoLayout != null) {
            todoLayout.setVisibility(View.VISIBLE);
        }
        if (ownerInfoLayout != null) {
            ownerInfoLayout.setVisibility(View.VISIBLE);
        }

        if (todo != null) {
            showCreatedTime(todo);
            showCreatorName(todo);
        }
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    @Override
    protected boolean isEditable() {
        // Requires the editable flag, a loaded to-do, and a to-do that is not completed.
        return editable && todo != null && !todo.isCompleted();
    }

    @Override
    protected void onTitleFocusChange(final View view, boolean hasFocus) {
        if (!hasFocus) {
            // context must be an Activity here; nothing is checked or reported on focus loss while
            // it is finishing.
            if (!((Activity) context).isFinishing()) {
                final String title = titleView.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    // The alert is posted to run after the current focus change, and only when
                    // titleAlertEnabled is true; the flag is set back to true afterwards either
                    // way.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (titleAlertEnabled) {
                                MXAlertDialog.showMessageDialog(view.getContext(),
                                        BinderSdkController.getLocalizedString(R.string.To_Do_title_is_required),
                                        R.string.OK,
                                        new MXAlertDialog.ActionCallback() {
                                            @Override
                                            public void onAction() {
                                                // Closing the alert puts focus back in the title
                                                // field and reopens the keyboard.
                                                titleView.requestFocus();
                                                AppUiUtils.showSoftKeyboard(view.getContext(), view);
                                            }
                                        });
                            }
                            titleAlertEnabled = true;
                        }
                    });
                    // editing state and alert flag are left as they are for an empty title
                    return;
                } else {
                    // The listener hears about the title when the to-do is not a flow to-do, or
                    // when the text differs from the current title; an unchanged title on a flow
                    // to-do is not reported.
                    if (!todo.isFlowTodo() ||
                            !TextUtils.equals(title, getTitle())) {
                        if (actionListener != null) {
                            actionListener.onTitleChanged(title);
                        }
                    }
                }
            }
        }
        // editing follows focus, and onItemSelected checks it.
        if (hasFocus) {
            editing = true;
        } else {
            editing = false;
        }
        titleAlertEnabled = true;
    }
}
