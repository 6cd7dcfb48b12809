package com.belrazo.binder.ui.todo.detail;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.select.ForwardBinderFragment;
import com.belrazo.binder.fileselect.FileSelectFragment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.todo.detail.assignee.AssigneeAssignFragment;
import com.belrazo.binder.ui.todo.detail.comments.CommentsFragment;
import com.belrazo.binder.ui.todo.detail.comment.CommentEditFragment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.TimeSetListenerProxy;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.PickerChangeListener;
import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.londatiga.android.ActionItem;

import state.InstanceStateHelper;
import widget.sheet.action.ActionSheetFragment;

/**
 * Single fragment that is the detail screen and the listener for its own clicks, editor actions,
 * attachment rows and action sheet items, so every callback shares the fields below.
 */
public class TodoDetailFragment extends PresenterFragment<TodoDetailPresenterView> implements TodoDetailView,
        ActionBarProvider, View.OnClickListener, TodoAttachmentAdapter.AttachmentListener,
        TextView.OnEditorActionListener, ActionSheetFragment.Listener {
    private static final String TAG = TodoDetailFragment.class.getSimpleName();

    /**
     * Binder object id; set from arguments in onCreate, replaced in showTodo, cleared by
     * onBinderRemoved, and used to build a Binder2 when opening files or pages.
     */
    String mBinderId;

    String mTodoId;

    /**
     * Object id of the task, kept alongside mTodoId and set or cleared at the same points.
     */
    String mTodoObjectId;
    private ListView contentList;
    private EditText titleEdit;
    private View addCommentView;
    private View footerView;
    private View headerView;
    private TextView titleText;
    private CheckBox favoriteCheckBox;
    private CheckBox completedCheckBox;
    private View deleteItem;
    private TextView deleteTopic;
    private TextView assigneeName;
    private MXAvatarImageView assigneeAvatar;
    private TextView noteView;
    private TextView copyOrMoveView;
    private TextView dueDateView;
    private TextView reminderView;
    private TextView deleteDescription;
    private TextView createDate;
    private TextView activitiesNumber;
    private EmojiconTextView activityDescription;
    private TextView senderName;
    private MXAvatarImageView senderAvatar;

    /**
     * Current task model; starts as a stub holding only ids and is replaced by showTodo. Many
     * methods dereference it, so it must be set before views are bound.
     */
    private Task todo;

    /**
     * Rebuilt from mBinderId each time it is needed, then used for the edit check and navigation.
     */
    private Binder2 mBinder;

    private TodoAttachmentAdapter adapter;

    /**
     * Starts true and is overwritten in onCreate and showTodo from
     * ConversationUtils.isAccessRestrictedBinder; updateEditableState reads it to enable controls
     * and to hide the add-comment view.
     */
    private boolean canEdit = true;

    /**
     * Notified from onCreateAnimation: onEnter when an entering animation starts, onExit when an
     * exiting animation ends.
     */
    public interface AnimationCallback {
        void onEnter();

        void onExit();

    }

    private AnimationCallback mAnimationListener;

    private TodoController.TodoDetailActionListener mActionListener;

    /**
     * Only used in onStop, where its last click is reset.
     */
    protected PickerChangeListener pickerListener;

    public interface TodoChangeListener {
        void onTodoChanged(TodoItem todo, boolean attachmentsOnly);
    }

    /**
     * Builds the copy/move choices and shows them as an action sheet on phones with the
     * enable_action_sheet flag, otherwise as a PopupMenu anchored to the tapped view. Copy needs
     * the session callback to allow it, or no callback at all; Move also needs canEdit. The list
     * is therefore empty, [Copy] or [Copy, Move], so an item's index always equals its id. That
     * matters because the action sheet reports an index while the popup reports the id.
     */
    private void showCopyOrMoveMenu(View view) {
        ArrayList<ActionItem> items = new ArrayList<>();
        boolean bCanCopyOrMove=true;
        if(SessionManager.getInstance().getSessionCallback()!=null) {
            bCanCopyOrMove = SessionManager.getInstance().getSessionCallback().isCopyToEnabled();
        }
        if(bCanCopyOrMove) {
            items.add(new ActionItem(0, R.string.Copy_to));
        }
        if (canEdit && bCanCopyOrMove) {
            items.add(new ActionItem(1, R.string.Move_to));
        }
        // Reached when a session callback disables copying; nothing is shown.
        if (items.isEmpty()) {
            Log.w(TAG, "copyOrMoveButtonPressed: no menu items!");
            return;
        }
        if (!AppUiUtils.isTablet(BinderSdkController.getContext())
                && FlagManager.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetFragment.Builder builder = ActionSheetFragment.createBuilder(getActivity(), getFragmentManager());
            builder.setCancelButtonTitle(BinderSdkController.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(this);
            builder.setItems(items);
            // This tag lets onViewCreated find and dismiss a sheet left open across view
            // recreation.
            builder.setTag("action_sheet");

            builder.show();
        } else {
            PopupMenu menu = new PopupMenu(getActivity(), view);
            for(int i=0;i<items.size();i++) {
                ActionItem item = items.get(i);
                menu.getMenu().add(0, item.a(), 0, item.b());
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onCopyOrMoveSelected(item.getItemId());
                    // Returning false leaves the click unconsumed by this listener; the selection
                    // has already been forwarded.
                    return false;
                }
            });
            menu.show();
        }
    }

    /**
     * Id 1 means Move and anything else means Copy, so 0 → setPendingUpdate(false) and 1 →
     * setPendingUpdate(true).
     */
    private void onCopyOrMoveSelected(int actionId) {
        boolean isMove = (actionId == 1);
        presenter.setPendingUpdate(isMove);
    }


    /**
     * Leaves title edit mode before another action runs. titleText being GONE is the marker that
     * the editor is open; the editor is hidden, saveTitle commits any change, and the read-only
     * title is shown again even if saveTitle returned early on an empty title.
     */
    private void resetTitleViews() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (titleText != null && titleText.getVisibility() == View.GONE) {
            if (titleEdit != null) {
                titleEdit.setVisibility(View.GONE);
                saveTitle();
            }
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bundle for the comment, assignee and note screens. binder_id is filled from the task's
     * getTitle() value, the same source showTodo uses for mBinderId.
     */
    private Bundle createTodoArgs() {
        Bundle args = new Bundle();
        args.putString("todo_id", todo.getId());
        args.putString("todo_object_id", todo.getObjectId());
        args.putString("binder_id", todo.getTitle());
        return args;
    }

    /**
     * Returns 0 when the argument was not supplied; getArguments() must be non-null.
     */
    private int getStartFromTag() {
        return getArguments().getInt("arg_start_from_tag");
    }

    /**
     * Applies permission and completion state to the controls. Most need canEdit and an open task,
     * but the completed checkbox and the delete views need only canEdit, so a finished task can
     * still be reopened or deleted. Each view is null-checked so this can run before the views
     * exist.
     */
    private void updateEditableState() {
        if (titleText != null) {
            titleText.setEnabled(canEdit && !todo.isCompleted());
        }

        if (titleEdit != null) {
            titleEdit.setEnabled(canEdit && !todo.isCompleted());
        }

        if (assigneeAvatar != null) {
            assigneeAvatar.setEnabled(canEdit && !todo.isCompleted());
        }
        if (assigneeName != null) {
            assigneeName.setEnabled(canEdit && !todo.isCompleted());
        }
        if (reminderView != null) {
            reminderView.setEnabled(canEdit && !todo.isCompleted());
        }
        if (completedCheckBox != null) {
            completedCheckBox.setEnabled(canEdit);
        }
        if (favoriteCheckBox != null) {
            favoriteCheckBox.setEnabled(canEdit && !todo.isCompleted());
        }
        if (dueDateView != null) {
            dueDateView.setEnabled(canEdit && !todo.isCompleted());
        }
        if (adapter != null) {
            adapter.setReadOnly(!canEdit);
            adapter.notifyDataSetChanged();
        }
        if (deleteItem != null) {
            deleteItem.setEnabled(canEdit);
        }
        if (deleteTopic != null) {
            deleteTopic.setEnabled(canEdit);
        }
        if (deleteDescription != null) {
            deleteDescription.setEnabled(canEdit);
        }
        if (addCommentView != null) {
            addCommentView.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Commits the edited title. The text is trimmed; an empty result returns early and leaves the
     * editor open. The presenter is called only when the title differs, for example "Buy milk "
     * against "Buy milk" makes no call, but the editor still closes and the keyboard is hidden.
     */
    private void saveTitle() {
        if (titleEdit == null) {
            return;
        }
        String newTitle = titleEdit.getText().toString().trim();
        String oldTitle = todo.getName();
        if (TextUtils.isEmpty(newTitle)) {
            return;
        }

        if (!TextUtils.equals(oldTitle, newTitle)) {
            presenter.updateName(newTitle);
        }

        titleEdit.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        ViewUtils.hideKeyboardForView(titleEdit.getContext(), titleEdit);
    }

    /**
     * Guards against a null model and then redraws everything through bindTodo.
     */
    private void showTaskDetails() {
        Log.d(TAG, "showTaskDetails");
        if (todo == null) {
            return;
        }

        bindTodo(todo);
    }

    private void onClose() {
        ViewUtils.dismissFragment(getActivity(), this);
    }

    /**
     * onClick handles the btn_right_text id by closing the fragment.
     */
    @Override
    public ActionBarConfig getActionBarConfig(final boolean portraitOrientation) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBar) {
                actionBar.setRightText(R.string.Close);
            }
        };
    }

    /**
     * Deletion happens only after the user confirms; presenter is null-checked because the dialog
     * can outlive it.
     */
    @Override
    public void showDeleteConfirm() {
        MXAlertDialog.showConfirmDialog(BinderSdkController.getContext(), null, BinderSdkController.getString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete, new MXAlertDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (presenter != null) {
                    presenter.deleteTodo();
                }
            }

            @Override
            public void onAction() {}
        });
    }

    @Override
    public void onBinderRemoved() {
        mTodoId = null;
        mTodoObjectId = null;
        mBinderId = null;
    }

    /**
     * Switches to the inline title editor unless the task is completed. The cursor is placed after
     * the last character and the keyboard is requested for the editor.
     */
    public void startTitleEdit() {
        if (todo.isCompleted()) {
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }

        if (titleEdit != null) {
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.requestFocus();
            titleEdit.setSelection(titleEdit.getText().length());
            ViewUtils.showKeyboard(getActivity().getBaseContext(), titleEdit);
        }
    }

    /**
     * The calendar starts at now, or at the existing due time when one is set. Only year, month
     * and day are changed, so the time of day survives: a due time of 5 March 14:30 with 10 March
     * picked gives 10 March 14:30.
     */
    public void showDueDatePicker() {
        if (todo == null || todo.isCompleted()) {
            return;
        }
        // Commits any open title edit before the dialog takes focus.
        resetTitleViews();

        final Calendar calendar = Calendar.getInstance();
        if (todo.getDueTime() > 0) {
            calendar.setTimeInMillis(todo.getDueTime());
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                calendar.set(year, month, day);
                presenter.setDueDate(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(AppUiUtils.getPickerStyle(getContext()));
        AppUiUtils.showDatePicker(TodoDetailFragment.this, datePickerDialog, "Datepickerdialog");
    }

    /**
     * Two-step picker: the date dialog's callback opens a time dialog, and only the time callback
     * sends the reminder to the presenter. Seconds and milliseconds are never reset, so they come
     * from the existing reminder or the current clock.
     */
    public void showReminderPicker() {
        if (todo.isCompleted()) {
            return;
        }
        resetTitleViews();

        final Calendar calendar = Calendar.getInstance();
        if (todo.getMyReminderTime() > 0) {
            calendar.setTimeInMillis(todo.getMyReminderTime());
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                calendar.set(year, month, day);
                // TimeSetListenerProxy.createProxy returns an object that is cast to
                // TimePickerDialog.OnTimeSetListener and forwards hour, minute and second to the
                // callback below.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((TimePickerDialog.OnTimeSetListener) TimeSetListenerProxy.createProxy(new TimeSetListenerProxy.TimeSetCallback() {
                    @Override
                    public void onTimeSet(int hour, int minute, int second) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        presenter.setRemindMe(calendar.getTimeInMillis());
                    }
                }), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.enableSeconds(false);
                // Hour steps of 1 and minute steps of 5, so minutes are offered as 0, 5, 10 and so
                // on.
                timePickerDialog.setTimeInterval(1, 5);
                timePickerDialog.setThemeDark(AppUiUtils.getPickerStyle(getContext()));
                AppUiUtils.showTimePicker(TodoDetailFragment.this, timePickerDialog, "Timepickerdialog");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(AppUiUtils.getPickerStyle(getContext()));
        AppUiUtils.showDatePicker(TodoDetailFragment.this, datePickerDialog, "Datepickerdialog");
    }

    /**
     * Opens ForwardBinderFragment with action id 110 and the current start tag, with the current
     * binder left out of the list.
     */
    @Override
    public void updateEditable() {
        Bundle args = new Bundle();
        args.putInt("action_id", 110);
        int fromTag = getStartFromTag();
        args.putInt("arg_start_from_tag", fromTag);
        args.putBoolean("show_current_binder", false);
        ViewUtils.startStackActivityWithFragmentClass(getActivity(), NavigationHelper.getActivityClass(8), ForwardBinderFragment.class, args);
    }

    @Override
    public boolean isCompleted() {
        if (todo != null) {
            return todo.isCompleted();
        }
        return false;
    }

    @Override
    public void showAttachments(List<FileList> attachments) {
        // show attachments
        adapter.setItems(attachments);

    }

    @Override
    public void onSaveSucceeded() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        resetTitleViews();
        if (R.id.btn_right_text == id) {
            onClose();
        } else if (R.id.tv_add_comment == id || R.id.last_comment_container == id) {
            Bundle todoArgs = createTodoArgs();
            // The add-comment button opens the comments screen with the keyboard up; tapping the
            // latest activity opens it without.
            if (id == R.id.tv_add_comment) {
                todoArgs.putBoolean("openKeyboard", true);
            } else {
                todoArgs.putBoolean("openKeyboard", false);
            }
            ViewUtils.startStackActivityWithFragment(getActivity(), NavigationHelper.getActivityClass(8), CommentsFragment.class.getName(), todoArgs);
        } else if (R.id.tv_set_assignee == id) {
            // Assignment is blocked for completed tasks even though the view may still be enabled.
            if (todo.isCompleted()) {
                return;
            }
            ViewUtils.startStackActivityWithFragment(getActivity(), NavigationHelper.getActivityClass(8), AssigneeAssignFragment.class.getName(), createTodoArgs());
        } else if (R.id.chk_task_completed == id) {
            // The checkbox has already toggled when the click arrives, so isChecked() is the new
            // state.
            presenter.completeTodo(completedCheckBox.isChecked());

        } else if (R.id.chk_task_favorite == id) {
            presenter.flagTodo(favoriteCheckBox.isChecked());
        } else if (R.id.delete_item == id) {
            presenter.requestDelete();
        } else if (R.id.tv_reminder_me == id) {
            showReminderPicker();
        } else if (R.id.tv_task_due_date == id) {
            showDueDatePicker();
        } else if (R.id.title_text == id) {
            startTitleEdit();
        } else if (R.id.tv_task_note == id) {
            ViewUtils.startStackActivityWithFragment(getActivity(), NavigationHelper.getActivityClass(8), CommentEditFragment.class.getName(), createTodoArgs());
        } else if (R.id.tv_task_copy_or_move == id) {
            showCopyOrMoveMenu(view);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 2 && item.getItemId() == 0) {
            // delete the selected file
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int contentDataPostion = menuInfo.position - 1;
            Log.d(TAG, "onContextItemSelected try to delete dataPostion=" + contentDataPostion);
            if (contentDataPostion >= 0 && contentDataPostion < adapter.getCount()) {
                FileList selectedFile = (FileList) adapter.getItem(contentDataPostion);
                presenter.deleteAttachment(selectedFile);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InstanceStateHelper.restore(this, savedInstanceState);
        Log.d(TAG, "onCreate");
        if (savedInstanceState == null && getArguments() != null) {
            mTodoId = getArguments().getString("todo_id", null);
            mBinderId = getArguments().getString("binder_id", null);
            mTodoObjectId = getArguments().getString("todo_object_id", null);
        }
        if (!TextUtils.isEmpty(mTodoId) && mBinderId != null) {
            todo = new Task();
            todo.setEntityId(mTodoId);
            todo.setObjectId(mTodoObjectId);
            mBinder = new Binder2();
            mBinder.setObjectId(mBinderId);
            canEdit = ConversationUtils.isAccessRestrictedBinder(mBinder);
        }

        // A new presenter is created on every onCreate and bound before any view exists;
        // attachView follows in onViewCreated.
        presenter = new TodoDetailPresenterImpl();
        presenter.bindModel(todo);
        presenter.setStartFromTag(getStartFromTag());
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        if (nextAnim <= 0) {
            return null;
        }
        final Animation a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (enter) {
                    if (mAnimationListener != null) {
                        mAnimationListener.onEnter();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!enter) {
                    if (mAnimationListener != null) {
                        mAnimationListener.onExit();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is kept for showLatestActivity, which looks up the last comment container
        // through it.
        mRootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (ViewUtils.isSubmitKey(actionId, event)) {
            saveTitle();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (todo != null) {
            updateEditableState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InstanceStateHelper.save(this, outState);
    }

    @Override
    public void onStop() {
        if (pickerListener != null) {
            pickerListener.resetLastClick();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        contentList = (ListView) view.findViewById(R.id.details_content);
        // When a row goes to the scrap heap, its pending Glide load into the thumbnail is cleared,
        // so a recycled row does not receive an old image.
        contentList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                Object tag = view.getTag();
                if (tag instanceof TodoAttachmentAdapter.AttachmentFileHolder) {
                    TodoAttachmentAdapter.AttachmentFileHolder fileHolder = (TodoAttachmentAdapter.AttachmentFileHolder) tag;
                    Glide.with(BinderSdkController.getContext())
                       .clear(fileHolder.thumbView);
                }
            }
        });
        contentList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The Delete entry is offered only for an open task the user may edit; group 2 /
                // item 0 must match onContextItemSelected.
                if (!todo.isCompleted() && canEdit) {
                    menu.add(2, 0, 0, R.string.Delete);
                }
            }
        });
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_header, null);
        assigneeName = (TextView) headerView.findViewById(R.id.tv_set_assignee);
        assigneeAvatar = (MXAvatarImageView) headerView.findViewById(R.id.riv_assignee_avatar);
        assigneeAvatar.setBorderWidth(TypedValue.COMPLEX_UNIT_DIP);
        assigneeAvatar.setAvatarBorderColor(0xFFDDDDDD);
        assigneeName.setOnClickListener(this);

        dueDateView = (TextView) headerView.findViewById(R.id.tv_task_due_date);
        dueDateView.setOnClickListener(this);
        // Long-press offers Remove, which clears the due date by sending 0; updateDueDate enables
        // long-click only when a due date is set.
        dueDateView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu menu = new PopupMenu(getContext(), dueDateView);
                menu.getMenu().add(R.string.Remove);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        presenter.setDueDate(0);
                        return true;
                    }
                });
                menu.show();
                return true;
            }
        });


        reminderView = (TextView) headerView.findViewById(R.id.tv_reminder_me);
        reminderView.setOnClickListener(this);
        // Same Remove pattern for the reminder; 0 clears it, and long-click is enabled only while
        // a reminder exists.
        reminderView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu menu = new PopupMenu(getContext(), reminderView);
                menu.getMenu().add(R.string.Remove);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        presenter.setRemindMe(0);
                        return true;
                    }
                });
                menu.show();
                return true;
            }
        });


        contentList.addHeaderView(headerView);
        addCommentView = view.findViewById(R.id.tv_add_comment);
        addCommentView.setOnClickListener(this);

        view.findViewById(R.id.last_comment_container).setOnClickListener(this);

        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);

        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        titleEdit.setOnEditorActionListener(this);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_footer, null);
        // The footer is added selectable with "FOOTER" as its data object.
        contentList.addFooterView(footerView, "FOOTER", true);

        deleteDescription = (TextView) footerView.findViewById(R.id.tv_delete_description);
        deleteTopic = (TextView) footerView.findViewById(R.id.tv_delete_topic);
        deleteItem = footerView.findViewById(R.id.delete_item);
        deleteItem.setOnClickListener(this);
        noteView = (TextView) footerView.findViewById(R.id.tv_task_note);
        noteView.setOnClickListener(this);

        copyOrMoveView = (TextView) footerView.findViewById(R.id.tv_task_copy_or_move);
        copyOrMoveView.setOnClickListener(this);

        completedCheckBox = (CheckBox) view.findViewById(R.id.chk_task_completed);
        favoriteCheckBox = (CheckBox) view.findViewById(R.id.chk_task_favorite);
        favoriteCheckBox.setOnClickListener(this);
        completedCheckBox.setOnClickListener(this);

        senderAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
        senderName = (TextView) view.findViewById(R.id.tv_sender_name);
        activityDescription = (EmojiconTextView) view.findViewById(R.id.tv_activity_description);
        createDate = (TextView) view.findViewById(R.id.tv_create_date);
        activitiesNumber = (TextView) view.findViewById(R.id.tv_activities_number);

        // The adapter may survive view recreation, so it is created only once and reattached to
        // the new list.
        if (adapter == null) {
            adapter = new TodoAttachmentAdapter(this);
        }
        if (contentList != null) {
            contentList.setAdapter(adapter);
        }

        // The view is attached only after the widgets are found, so presenter callbacks can touch
        // them.
        presenter.attachView(this);

        if (todo != null) {
            showTaskDetails();
        }
        // Dismisses an action sheet restored by the fragment manager, because its listener
        // belonged to the earlier view.
        Fragment fragment = getFragmentManager().findFragmentByTag(
                "action_sheet");
        if (fragment instanceof ActionSheetFragment) {
            ((ActionSheetFragment) fragment).dismissSheet();
        }
    }

    @Override
    public void onAttachmentsSaved() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onHeaderClick(View v) {
        if (todo == null || todo.isCompleted()) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("action_id", 113);
        args.putString("binder_id", mBinderId);
        int fromTag = getStartFromTag();
        args.putInt("arg_start_from_tag", fromTag);
        ViewUtils.startStackActivityWithFragmentClass(getActivity(), NavigationHelper.getActivityClass(8), FileSelectFragment.class, args);
    }

    @Override
    public void closePage() {
        resetTitleViews();
        if (mActionListener != null) {
            mActionListener.onClose();
        }
    }

    /**
     * Shows the formatted reminder, or the Remind me prompt when the time is 0. The view ends up
     * visible, is enabled only for open tasks and is long-clickable only while a reminder is set.
     */
    private void updateReminderText(long myReminderTime) {
        if (reminderView == null) {
            return;
        }

        if (myReminderTime != 0L) {
            String time = AppUiUtils.formatDateTimeFull(BinderSdkController.getContext(), myReminderTime);
            reminderView.setText(time);
        } else {
            reminderView.setText(R.string.Remind_me);
        }
        reminderView.setVisibility(View.GONE);
        reminderView.setVisibility(View.VISIBLE);
        reminderView.setEnabled(!todo.isCompleted());
        reminderView.setLongClickable(myReminderTime != 0);
    }

    /**
     * Writes "Created by" with the creator name and creation date into the footer's
     * deleteDescription view. The local string shadows the createDate TextView field. With no
     * creator, the earlier text stays but the view is still shown.
     */
    private void updateCreatedInfo(Task todo) {
        String createDate = AppUiUtils.formatDateWithTime(BinderSdkController.getContext(), todo.getCreatedTime(), false);

        if (todo.getCreator() != null) {
            deleteDescription.setText(BinderSdkController.getFormattedString(R.string.Created_by, NameUtils.getDisplayName((User2) todo.getCreator()), createDate));
        }

        deleteDescription.setVisibility(View.VISIBLE);
    }

    private void updateActivityInfo(Feed feed) {
        if (feed != null) {
            BoardMember actor = feed.getActor();
            String url = null;
            if (actor != null) {
                url = AvatarUtils.getSmallAvatar(actor);
            }

            if (senderAvatar != null) {
                senderAvatar.showAvatar(url, ContactInfo.fromBoardMember(actor));
            }
            String name = NameUtils.getDisplayName((User2) actor);

            if (!TextUtils.isEmpty(name) && senderName != null) {
                senderName.setText(name);
            }

            if (feed.getType() == 605) {
                BinderItem2 comment = feed.getTodoComment();
                if (comment != null) {
                    String text = comment.getText();
                    if (!TextUtils.isEmpty(text) && activityDescription != null) {
                        activityDescription.setText(text);
                    }
                }
            } else {
                String text = ConversationUtils.getTodoActivityText(feed);
                if (!TextUtils.isEmpty(text) && activityDescription != null) {
                    activityDescription.setText(text);
                }
            }

            if (createDate != null) {
                createDate.setText(AppUiUtils.formatDateTimeFull(BinderSdkController.getContext(), feed.getTimestamp()));
            }
        }
    }

    private void updateNote(Task todo) {
        if (todo != null) {
            String note = todo.getNote();
            if (noteView != null) {
                noteView.setText(note);
            }
        }
    }


    private void bindTodo(Task todo) {
        if (todo == null) {
            return;
        }
        String title = todo.getName();
        if (titleText != null) {
            // An empty name keeps whatever the read-only title showed before, while the editor
            // below gets the Unknown text.
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }

            // Strike-through is toggled with a bit mask so the other paint flags are kept.
            if (todo.isCompleted()) { // show strikethrough
                titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                titleText.setPaintFlags(titleText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        if (titleEdit != null) {
            if (TextUtils.isEmpty(title)) {
                titleEdit.setText(R.string.Unknown);
            } else {
                titleEdit.setText(title);
            }
        }

        if (adapter == null) {
            adapter = new TodoAttachmentAdapter(this);
        }
        if (contentList != null) {
            contentList.setAdapter(adapter);
        }
        adapter.setItems(this.todo.getAttachments());
        updateCreatedInfo(todo);
        updateDueDate(todo);
        updateReminderText(todo.getMyReminderTime());
        updateNote(todo);

        // The assignee name is hidden while its text and avatar change and shown again afterwards.
        assigneeName.setVisibility(View.GONE);

        BoardMember member = todo.getAssignee();
        // An assignee counts only with a non-empty id. Internal-type members show the team avatar
        // and team name; others show their small avatar and member name.
        if (member != null && !TextUtils.isEmpty(member.getId())) {

            assigneeAvatar.setVisibility(View.GONE);

            if (member.isInternalType()) {
                assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                assigneeName.setText(member.getTeamName());
            } else {
                String url = AvatarUtils.getSmallAvatar(member);
                assigneeAvatar.showAvatar(url, ContactInfo.fromBoardMember(member));

                assigneeName.setText(NameUtils.getMemberName(member));
            }

            assigneeAvatar.setVisibility(View.VISIBLE);
        } else {
            assigneeName.setText(R.string.Assign_to);
            assigneeAvatar.setAvatarPictureResource(0);

            assigneeAvatar.setVisibility(View.GONE);
        }

        assigneeName.setVisibility(View.VISIBLE);

        assigneeName.setEnabled(!this.todo.isCompleted());

        completedCheckBox.setChecked(todo.isCompleted());
        Log.d(TAG, "task.isCompleted()=" + todo.isCompleted());
        favoriteCheckBox.setChecked(todo.isMarked());
        favoriteCheckBox.setEnabled(!todo.isCompleted());

        updateEditableState();
    }

    @Override
    public void onFileClick(BoardFile boardFile) {
        Log.d(TAG, "onItemClicked: file = {}", boardFile);
        mBinder = new Binder2();
        mBinder.setObjectId(mBinderId);
        NavigationHelper.navigateToFileView(getActivity(), mBinder, boardFile);
    }


    public void setActionListener(TodoController.TodoDetailActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public void showLatestActivity(Feed feed, int totalNumber) {
        updateActivityInfo(feed);
        mRootView.findViewById(R.id.last_comment_container).setVisibility(View.VISIBLE);
        activitiesNumber.setText(BinderSdkController.getQuantityString(R.plurals.activities, totalNumber, totalNumber));
    }

    @Override
    public void onActionSheetItemClicked(ActionSheetFragment actionSheet, int item) {
        onCopyOrMoveSelected(item);
    }

    @Override
    public void onActionSheetDismissed(ActionSheetFragment actionSheet, boolean cancel) {

    }

    @Override
    public void onItemClick(Page2 page) {
        Log.d(TAG, "onItemClicked: page = {}", page);
        mBinder = new Binder2();
        mBinder.setObjectId(mBinderId);
        NavigationHelper.navigateToPageView(getActivity(), mBinder, page);
    }
    @Override
    public void showTodo(final Task todo) {
        this.todo = todo;
        mTodoId = todo.getId();
        mTodoObjectId = this.todo.getObjectId();
        mBinderId = this.todo.getTitle();
        mBinder = new Binder2();
        mBinder.setObjectId(mBinderId);
        canEdit = ConversationUtils.isAccessRestrictedBinder(mBinder);

        showTaskDetails();
    }

    /**
     * Shows the formatted due date, or the Set due date prompt when it is 0. The view ends up
     * visible; long-press Remove is enabled only for an open task with a due date.
     */
    private void updateDueDate(Task todo) {
        if (dueDateView == null) {
            return;
        }

        if (todo.getDueTime() != 0) {
            String text = AppUiUtils.formatDueDate(todo.getDueTime());
            dueDateView.setText(text);
        } else {
            dueDateView.setText(R.string.Set_due_date);
        }

        dueDateView.setVisibility(View.GONE);
        dueDateView.setVisibility(View.VISIBLE);
        dueDateView.setEnabled(!todo.isCompleted());
        dueDateView.setLongClickable(!todo.isCompleted() && (todo.getDueTime() != 0));
    }
}
