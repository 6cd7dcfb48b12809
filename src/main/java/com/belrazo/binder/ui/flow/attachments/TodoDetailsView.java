package com.belrazo.binder.ui.flow.attachments;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.flow.TodoViewHolder;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class TodoDetailsView extends TodoViewHolder<Task> implements View.OnClickListener {
    private static final String TAG = TodoDetailsView.class.getSimpleName();

    public TodoDetailsView(Context context, View rootView, TodoActionListener listener) {
        this(context, rootView, listener, false);
    }

    public TodoDetailsView(Context context, View rootView, TodoActionListener listener, boolean isReadOnly) {
        super(context, rootView, listener, isReadOnly);
        initViews(rootView);
        // The owner row is always shown in this view when the layout has one.
        if (ownerInfoLayout != null) {
            ownerInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setCreatedTime(Task task) {
        Log.i(TAG, "setCreatedTime");
        String dateTime = DateTimeUtil.formatTodayOrDateTime(task.getCreatedTime());
        if (dateTimeView != null) {
            // A null or empty formatted time leaves the field blank rather than null.
            dateTimeView.setText(TextUtils.isEmpty(dateTime) ? "" : dateTime);
        }
    }

    /**
     * A missing creator clears the name; otherwise the creator's display name fills the localized
     * by_whom format string.
     */
    private void setCreatorName(Task task) {
        Log.i(TAG, "setCreatorName");
        BoardMember creator = task.getCreator();
        if (creator == null) {
            if (actorNameView != null) {
                actorNameView.setText("");
            }
        } else {
            if (actorNameView != null) {
                actorNameView.setText(BinderSdkController.getFormattedString(R.string.by_whom, NameUtils.getDisplayName(creator)));
            }
        }
    }

    /**
     * True only when the base flag allows editing and a task is bound that is not completed; with
     * no task the view is read-only.
     */
    @Override
    protected boolean isEditable() {
        if (editable) {
            return (entity != null && !entity.isCompleted());
        }
        return false;
    }

    @Override
    protected void onTitleFocusChange(final View v, boolean hasFocus) {
        // Acts only when focus is lost while the activity is not finishing. context must be an
        // Activity, or the cast fails.
        if (!hasFocus && !((Activity) context).isFinishing()) {
            String title = titleView.getText().toString();
            // A blank or whitespace-only title is rejected: the alert is posted to a Handler on
            // this thread, and the early return leaves editing unchanged.
            if (TextUtils.isEmpty(title.trim())) {
                final Handler h = new Handler();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // an empty title is rejected: tell the user and put the focus back on the title
                        if (titleAlertEnabled) {
                            MXAlertDialog.showMessageDialog(v.getContext(), BinderSdkController.getLocalizedString(R.string.To_Do_title_is_required), R.string.OK, new MXAlertDialog.ActionCallback() {
                                @Override
                                public void onAction() {
                                    titleView.requestFocus();
                                    // After the user confirms, focus returns to the title at once.
                                    // About 300 ms later the keyboard opens, and the details
                                    // fragment, found by its class-name tag, scrolls its list to
                                    // the top.
                                    h.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUiUtils.showSoftKeyboard(v.getContext(), v);
                                            if (activity != null && activity instanceof FragmentActivity) {
                                                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                                                Fragment f =
                                                    FragmentUtils.findFragmentByTag(fragmentActivity.getSupportFragmentManager(),
                                                            TodoDetailsFragment.class.getSimpleName());
                                                if (f != null && f instanceof TodoDetailsFragment) {
                                                    ((TodoDetailsFragment) f).scrollView.scrollToPosition(0);
                                                }
                                            }
                                        }
                                    }, 300);
                                }
                            });
                        }
                        // Whether or not the alert was shown, the next blank title triggers it
                        // again.
                        titleAlertEnabled = true;
                    }
                });
                return;
            } else {
                // Only a real change reaches the listener; TextUtils.equals compares contents and
                // treats two nulls as equal.
                if (!TextUtils.equals(title, getTitle())) {
                    if (actionListener != null) {
                        actionListener.onTitleChanged(title);
                    }
                }
            }
        }
        // The editing flag is read by onItemSelected to drop state 0 while the user types.
        if (hasFocus) {
            editing = true;
        } else {
            editing = false;
        }
        titleAlertEnabled = true;
    }

    @Override
    protected String getTitle() {
        // entity must be set, as it is dereferenced directly.
        return entity.getName();
    }

    @Override
    public void onItemClick(View v, int id) {
    }

    public void setTodo(Task task) {
        // A null task is ignored. The task's attachment list must be non-null, since its size is
        // read, and click listeners are bound only after every field is set.
        if (task == null) {
            return;
        }
        // bind completed flag
        setCompleted(task.isCompleted());

        // bind important flag
        setImportant(task.isMarked());

        // set due date
        setDueDate(task.getDueTime());

        // set title
        setTitle(task.getName());

        // set assignee
        setAssignee(task.getAssignee());

        // set alert text
        setRemindTime(task.getMyReminderTime());

        // set created time
        setCreatedTime(task);

        // set created name
        setCreatorName(task);

        // set notes
        setDescription(task.getNote());

        // set attachments count
        setAttachmentCount(task.getAttachments().size());

        // bind action listeners
        bindClickListeners();
    }

    @Override
    public void onItemSelected(int newState) {
        // state 0 is ignored while the title is being edited
        if (editing && newState == 0) {
            return;
        }

        super.onItemSelected(newState);
        // The current entity is bound again after the base class handles the new state.
        setEntity(entity);
    }
}
