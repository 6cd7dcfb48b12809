package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.NamedEntity;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.ClickableViewHolder;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.common.framework.R;

public class TodoViewHolder<T extends EntityBase> extends ClickableViewHolder implements View.OnClickListener {

    /**
     * Used only to switch the window to pan mode when a text field gains focus; while null, the
     * soft input mode is left as it is.
     */
    protected Activity activity;
    /**
     * Supplies strings and colors; onTitleFocusChange casts it to Activity, so title focus
     * handling needs an Activity here.
     */
    protected final Context context;
    /**
     * When true, bindClickListeners disables the checkbox and returns before attaching any
     * listener.
     */
    protected final boolean readOnly;
    /**
     * One of the three conditions updateTodoFields checks; when false the fields are never filled.
     */
    protected final boolean todoOptionEnabled;
    protected ActionItem2 todo;
    protected T entity;
    /**
     * Starts true; decides which listeners bindClickListeners attaches and whether the title,
     * description and detail rows are enabled.
     */
    protected boolean editable = true;
    /**
     * Set by the expand and collapse callbacks and cleared by the next description click, so the
     * click that toggled the text does not also open the editor.
     */
    protected boolean ignoreNextDescriptionClick = false;
    protected boolean showBinderName = false;
    /**
     * Clearing this suppresses one pending empty-title alert; every title focus change and every
     * posted alert runnable sets it back to true.
     */
    protected boolean titleAlertEnabled = true;
    /**
     * True while the title or the description edit box holds focus; it is written by both focus
     * listeners.
     */
    protected boolean editing = false;
    protected TodoActionListener actionListener;
    protected LinearLayout todoLayout;
    protected CheckBox completedCheckBox;
    protected AutoMentionedTextView titleView;
    protected ExpandableTextView descriptionText;
    protected EditText descriptionEdit;
    protected BrandingStateImageView descriptionIcon;
    protected RelativeLayout descriptionLayout;
    protected View priorityLayout;
    protected BrandingStateImageView priorityIcon;
    protected TextView priorityText;
    protected View dueDateLayout;
    protected BrandingStateImageView dueDateIcon;
    protected TextView dueDateText;
    protected View assignLayout;
    protected BrandingStateImageView assigneeIcon;
    protected MXAvatarImageView assigneeAvatar;
    protected TextView assigneeNameText;
    protected View remindMeLayout;
    protected BrandingStateImageView remindIcon;
    protected TextView remindText;
    protected ViewGroup checklistLayout;
    protected BrandingStateImageView checklistIcon;
    protected TextView checklistNameText;
    protected TextView checklistCountText;
    protected ViewGroup attachmentLayout;
    protected TextView attachmentCountText;
    private MentionAdapter mentionAdapter;
    protected NameAndTimeTextView nameAndTimeView;
    protected LinearLayout ownerInfoLayout;
    protected TextView actorNameView;
    protected TextView dateTimeView;
    protected ViewGroup binderNameLayout;
    protected TextView binderNameText;
    protected ImageView externalIndicator;
    /**
     * One shared instance, so bindClickListeners can detach it for non-editable items and attach
     * it again later.
     */
    private final View.OnFocusChangeListener titleFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Pan mode moves the window instead of resizing it, which keeps the focused field on
            // screen while the keyboard is open.
            if (hasFocus && activity != null) {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            onTitleFocusChange(v, hasFocus);
        }
    };

    public TodoViewHolder(Context context, View v, TodoActionListener actionListener) {
        this(context, v, actionListener, false);
    }

    public TodoViewHolder(Context context, View v, TodoActionListener actionListener, boolean readOnly) {
        this(context, v, actionListener, readOnly, false);
    }

    /**
     * Any view lookup may return null when the layout lacks that id, which is why most later
     * access is null-checked.
     */
    public TodoViewHolder(Context context, View v, TodoActionListener actionListener, boolean readOnly, boolean todoOptionEnabled) {
        super(v, !readOnly);
        this.context = context;
        this.readOnly = readOnly;
        this.todoOptionEnabled = todoOptionEnabled;
        this.actionListener = actionListener;
        nameAndTimeView = (NameAndTimeTextView) v.findViewById(R.id.tv_name_and_time);
        binderNameLayout = (ViewGroup) v.findViewById(R.id.layout_binder_name);
        binderNameText = (TextView) v.findViewById(R.id.tv_binder_name);
        if (binderNameText != null) {
            binderNameText.setOnClickListener(this);
        }
        externalIndicator = (ImageView) v.findViewById(R.id.external_indicator);
        setupTodoLayout(v);
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTodo(ActionItem2 action) {
        todo = action;
    }

    public void setShowBinderName(boolean show) {
        showBinderName = show;
    }

    @Override
    public void onItemSelected(int position) {
        // The to-do fields are refreshed only when the app configuration enables to-dos; the
        // binder-name row is handled either way.
        if (AppConfig.getInstance().isTodoEnabled())
            updateTodoFields();
        if (showBinderName) {
            if (binderNameLayout != null) {
                binderNameLayout.setVisibility(View.VISIBLE);
            }
            if (binderNameText != null) {
                Binder2 binder2 = new Binder2();
                if (entity != null && entity instanceof Task) {
                    binder2.setObjectId(((Task) entity).getObjectId());
                } else if (todo != null) {
                    binder2.setObjectId(todo.getObjectId());
                }
                binderNameText.setText(ConversationUtils.getBinderDisplayName(binder2));
                if (externalIndicator != null) {
                    externalIndicator.setVisibility(BinderUtils.isExternal(binder2) ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            if (binderNameLayout != null) {
                binderNameLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Runs initViews, then finds the to-do block, makes it consume long clicks and hides it.
     */
    private void setupTodoLayout(View v) {
        initViews(v);
        todoLayout = (LinearLayout) v.findViewById(R.id.layout_flow_todo);
        if (todoLayout != null) {
            todoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Consume long clicks on the todo layout
                    return true;
                }
            });
            todoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A missing checkbox means the layout has no to-do views, so nothing is wired. The checkbox
     * enabled state is set before the readOnly return, so read-only rows still show a disabled
     * checkbox. Past that point the attachment, checklist, due date, priority, assign and remind
     * views and the text views are used without null checks, so any layout that has the checkbox
     * must have them all.
     */
    public void bindClickListeners() {
        if (completedCheckBox == null)
            return;

        completedCheckBox.setEnabled(!readOnly && editable);

        if (readOnly)
            return;

        // Attachments and checklist stay clickable whenever the row is not read-only, whatever the
        // editable flag says.
        attachmentLayout.setOnClickListener(this);

        if (editable) {
            completedCheckBox.setOnClickListener(this);
        } else {
            // Removing the listener along with disabling the checkbox keeps a non-editable item
            // from toggling completion.
            completedCheckBox.setOnClickListener(null);
        }

        checklistLayout.setOnClickListener(this);

        // Goes through isEditable so subclasses can add their own editability rule.
        if (isEditable()) {
            dueDateLayout.setOnClickListener(this);
            priorityLayout.setOnClickListener(this);
            assignLayout.setOnClickListener(this);
            remindMeLayout.setOnClickListener(this);
            titleView.setEnabled(true);
            // Attached again here because the non-editable branch clears it.
            titleView.setOnFocusChangeListener(titleFocusListener);
            descriptionEdit.setEnabled(true);
            descriptionText.setEnabled(true);
        } else {
            dueDateLayout.setOnClickListener(null);
            priorityLayout.setOnClickListener(null);
            assignLayout.setOnClickListener(null);
            remindMeLayout.setOnClickListener(null);
            titleView.setEnabled(false);
            titleView.setOnFocusChangeListener(null);
            descriptionEdit.setEnabled(false);
            descriptionText.setEnabled(false);
        }
    }

    /**
     * Only stores the flag; views change on the next bindClickListeners or field update, while
     * applyEditable updates them at once.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    protected boolean isEditable() {
        return editable;
    }

    /**
     * Stores the flag, enables or disables the two text fields, then rebinds all listeners to
     * match.
     */
    public void applyEditable(boolean editable) {
        this.editable = editable;

        if (titleView != null)
            titleView.setEnabled(isEditable());
        if (descriptionEdit != null)
            descriptionEdit.setEnabled(isEditable());

        bindClickListeners();
    }

    protected void setTodoLayoutVisible(boolean isVisible) {
        if (isVisible) {
            if (todoLayout != null) {
                todoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (todoLayout != null) {
                todoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows or hides the creator and time line above the item.
     */
    public void setShowBaseInfo(boolean show) {
        if (ownerInfoLayout != null) {
            ownerInfoLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (nameAndTimeView != null) {
            nameAndTimeView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void hideTodoViews() {
        setTodoLayoutVisible(false);
    }

    public void setTodoEnabled(boolean enabled) {
        setTodoLayoutVisible(enabled);
    }

    protected String getTitle(){
        return todo.getName();
    }

    /**
     * Shows the checkbox with the given state. It makes the checkbox clickable, which initViews
     * had turned off. It also strikes through the title and disables the priority row for
     * completed items.
     */
    public void setCompleted(boolean isCompleted) {

        if (completedCheckBox != null) {
            completedCheckBox.setVisibility(View.VISIBLE);
            completedCheckBox.setChecked(isCompleted);
            completedCheckBox.setClickable(true);
        }

        if (titleView != null) {
            if (isCompleted) {
                // OR-ing and AND-NOT-ing just the strike-through bit keeps the other paint flags,
                // so antialiasing and similar flags survive repeated calls.
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        if (priorityLayout != null) {
            priorityLayout.setEnabled(!isCompleted);
        }
    }

    /**
     * Formats the user's display name and the timestamp into the combined name-and-time view.
     */
    protected void setNameAndTime(User2 user, long time) {
        String nameValue = NameUtils.getDisplayName(user);
        if (nameAndTimeView != null) {
            nameAndTimeView.setNameAndTime(nameValue, DateTimeUtil.formatTimestamp(time));
        }
    }

    /**
     * An empty or null title leaves the current text in place; the enabled state is updated either
     * way.
     */
    protected void setTitle(String todoTitle) {
        if (titleView != null) {
            if (!TextUtils.isEmpty(todoTitle)) {
                titleView.setText(todoTitle);
            }
            titleView.setEnabled(isEditable());
        }
    }

    /**
     * Finds every to-do view and sets the description's starting display mode and focus handling.
     * The completion checkbox starts non-clickable until setCompleted runs.
     */
    protected void initViews(View v) {
        completedCheckBox = (CheckBox) v.findViewById(R.id.chk_task_completed);
        if (completedCheckBox != null)
            completedCheckBox.setClickable(false);

        ownerInfoLayout = (LinearLayout) v.findViewById(R.id.layout_todo_owner_info);
        actorNameView = (TextView) v.findViewById(R.id.tv_todo_actor_name);
        dateTimeView = (TextView) v.findViewById(R.id.tv_todo_date_time);

        descriptionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_description);
        descriptionIcon = (BrandingStateImageView) v.findViewById(R.id.iv_des_icon);
        descriptionEdit = (EditText) itemView.findViewById(R.id.ed_todo_des);
        descriptionText = (ExpandableTextView) itemView.findViewById(R.id.tv_todo_des);
        if (descriptionText != null) {
            descriptionText.setLongClickable(false);
            // Either toggle marks the next description click to be ignored, because that same
            // click reaches onClick after the text expands or collapses.
            descriptionText.setExpandListener(new ExpandableTextView.OnExpandListener() {
                @Override
                public void onExpand(ExpandableTextView view) {
                    ignoreNextDescriptionClick = true;
                }

                @Override
                public void onCollapse(ExpandableTextView view) {
                    ignoreNextDescriptionClick = true;
                }
            });
        }
        // The description starts in display mode, with the text visible and the edit box gone,
        // until a click swaps them.
        if (descriptionLayout != null)
            descriptionLayout.setVisibility(View.VISIBLE);
        if (descriptionText != null) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setOnClickListener(this);
        }
        if (descriptionEdit != null) {
            descriptionEdit.setVisibility(View.GONE);
            descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        String desStr;
                        if (descriptionEdit != null) {
                            desStr = descriptionEdit.getText().toString();
                        } else {
                            desStr = "";
                        }

                        String oldDesStr = null;
                        if (entity != null && entity instanceof Task) {
                            oldDesStr = ((Task) entity).getNote();
                        } else if (todo != null) {
                            oldDesStr = todo.getNote();
                        }

                        if (!TextUtils.equals(desStr, oldDesStr)) {
                            if (actionListener != null) {
                                actionListener.onDescriptionChanged(desStr);
                            }
                        } else {
                            if (descriptionText != null) {
                                descriptionText.setVisibility(View.VISIBLE);
                            }
                            if (descriptionEdit != null) {
                                descriptionEdit.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Tracks focus for the shared editing flag regardless of whether the text
                    // changed.
                    if (hasFocus) {
                        editing = true;
                    } else {
                        editing = false;
                    }
                    if (hasFocus && activity != null) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            });
        }

        titleView = (AutoMentionedTextView) v.findViewById(R.id.tv_todo_title);
        if (titleView != null) {
            titleView.setOnFocusChangeListener(titleFocusListener);
        }

        priorityLayout = v.findViewById(R.id.layout_priority);
        priorityIcon = (BrandingStateImageView) v.findViewById(R.id.iv_priority_icon);
        priorityText = (TextView) v.findViewById(R.id.tv_priority);

        dueDateLayout = v.findViewById(R.id.layout_due_date);
        dueDateIcon = (BrandingStateImageView) v.findViewById(R.id.iv_due_date_icon);
        dueDateText = (TextView) v.findViewById(R.id.tv_due_date);

        assignLayout = v.findViewById(R.id.layout_assign);
        assigneeIcon = (BrandingStateImageView) v.findViewById(R.id.iv_assignee_icon);
        assigneeAvatar = (MXAvatarImageView) v.findViewById(R.id.iv_assign_avatar);
        assigneeNameText = (TextView) v.findViewById(R.id.tv_assign_name);

        remindMeLayout = v.findViewById(R.id.layout_remind_me);
        remindIcon = (BrandingStateImageView) v.findViewById(R.id.iv_remind_icon);
        remindText = (TextView) v.findViewById(R.id.tv_remind);

        checklistLayout = (ViewGroup) v.findViewById(R.id.layout_add_checklist);
        checklistIcon = (BrandingStateImageView) v.findViewById(R.id.iv_checklist_icon);
        checklistNameText = (TextView) v.findViewById(R.id.tv_checklist_name);
        checklistCountText = (TextView) v.findViewById(R.id.tv_checklist_count);

        attachmentLayout = (ViewGroup) v.findViewById(R.id.layout_attachment);
        attachmentCountText = (TextView) v.findViewById(R.id.tv_attachment_count);
    }

    /**
     * Zero means no reminder: the icon is disabled and the text cleared. Any other value, negative
     * included, is formatted into the reminder string. These views are used without null checks.
     */
    public void setRemindTime(long remindTime) {
        if (remindTime != 0) {
            remindIcon.setEnabled(true);
            remindText.setText(context.getString(R.string.remind_me_on, DateTimeUtil.formatDateTime(remindTime)));
        } else {
            remindIcon.setEnabled(false);
            remindText.setText("");
        }
        remindMeLayout.setEnabled(isEditable());
    }

    /**
     * Only positive times count as a due date. A date due today or already past is drawn in the
     * danger color, and a later date in the normal flow color.
     */
    protected void setDueDate(long dueDate) {
        if (dueDate > 0) {
            dueDateIcon.setEnabled(true);
            dueDateText.setText(context.getString(R.string.due_x, AppUiUtils.formatDate(context, dueDate)));
            if (DateUtils.isToday(dueDate) || DateTimeUtil.isPast(dueDate)) {
                dueDateText.setTextColor(context.getResources().getColor(R.color.mxColorDanger));
            } else {
                dueDateText.setTextColor(context.getResources().getColor(R.color.flow_text_color_1));
            }
        } else {
            dueDateIcon.setEnabled(false);
            dueDateText.setText("");
        }
        dueDateLayout.setEnabled(isEditable());
    }

    /**
     * Both views receive the same text, so the edit box opens with the current description. The
     * icon is enabled only when a description exists.
     */
    public void setDescription(String description) {
        if (descriptionText != null) {
            descriptionText.setText(TextUtils.isEmpty(description) ? "" : description);
            descriptionText.setEnabled(isEditable());
        }
        if (descriptionEdit != null) {
            descriptionEdit.setText(TextUtils.isEmpty(description) ? "" : description);
            descriptionEdit.setEnabled(isEditable());
        }
        if (descriptionIcon != null) {
            descriptionIcon.setEnabled(!TextUtils.isEmpty(description));
        }
    }

    /**
     * A team assignee gets the team avatar and its plain team name; a user gets the large avatar
     * and a formatted assigned-to name. The icon becomes INVISIBLE rather than GONE while the
     * avatar shows, so it keeps its space in the row.
     */
    protected void setAssignee(BoardMember assignee) {
        if (assignee != null) {
            assigneeIcon.setEnabled(true);
            assigneeIcon.setVisibility(View.INVISIBLE);
            assigneeAvatar.setVisibility(View.VISIBLE);
            if (assignee.isTeam()) {
                assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                assigneeNameText.setText(assignee.getTeamName());
            } else {
                String largeAvatar = AvatarUtils.getLargeAvatar(assignee);
                assigneeAvatar.setAvatarPicture(largeAvatar, ContactInfo.getContactKey(assignee));
                assigneeNameText.setText(BinderSdkController.formatString(R.string.Assigned_to_, NameUtils.getDisplayName(assignee)));
            }
        } else {
            assigneeIcon.setEnabled(false);
            assigneeIcon.setVisibility(View.VISIBLE);
            assigneeNameText.setText("");
            assigneeAvatar.setAvatarPictureResource(0);
            assigneeAvatar.setVisibility(View.GONE);
        }
        assignLayout.setEnabled(isEditable());
    }

    /**
     * Marks the priority row as important or clears it; the row's enabled state follows
     * editability, not the flag.
     */
    protected void setImportant(boolean enable) {
        if (enable) {
            priorityIcon.setEnabled(true);
            priorityText.setText(context.getResources().getString(R.string.Important));
        } else {
            priorityIcon.setEnabled(false);
            priorityText.setText("");
        }
        priorityLayout.setEnabled(isEditable());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == R.id.tv_binder_name) {
            if (actionListener != null) {
                actionListener.onBinderNameClick(v);
            }
            return;
        }

        // Other fields only react once the todo has been created
        if (todo != null) {
            if (!todo.isCreated()) {
                return;
            }
        }

        if (i == R.id.chk_task_completed) {
            if (actionListener != null) {
                // CompoundButton toggles before it calls the click listener, so isChecked already
                // holds the new state.
                actionListener.onCompleteClick(completedCheckBox.isChecked());
            }

        } else if (i == R.id.layout_priority) {
            if (actionListener != null) {
                actionListener.onPriorityClick();
            }

        } else if (i == R.id.layout_assign) {
            if (actionListener != null) {
                actionListener.onAssignClick();
            }

        } else if (i == R.id.layout_remind_me) {
            if (actionListener != null) {
                actionListener.onRemindMeClick();
            }

        } else if (i == R.id.layout_due_date) {
            if (actionListener != null) {
                actionListener.onDueDateClick();
            }

        } else if (i == R.id.layout_add_checklist) {
            if (actionListener != null) {
                actionListener.onChecklistClick();
            }

        } else if (i == R.id.layout_attachment) {
            if (actionListener != null) {
                actionListener.onAttachmentClick();
            }

        } else if (i == R.id.tv_todo_des) {
            // A click that expanded or collapsed the text does not start editing
            if (ignoreNextDescriptionClick) {
                ignoreNextDescriptionClick = false;
                return;
            }

            // Swaps to edit mode: hides the text, shows and focuses the edit box, puts the cursor
            // at the end, and opens the keyboard.
            if (descriptionText != null) {
                descriptionText.setVisibility(View.GONE);
            }
            if (descriptionEdit != null) {
                descriptionEdit.setVisibility(View.VISIBLE);
                descriptionEdit.requestFocus();
                descriptionEdit.setSelection(descriptionEdit.getText().length());
                AppUiUtils.showSoftKeyboard(descriptionEdit.getContext(), descriptionEdit);
            }
        }

    }

    protected void onTitleFocusChange(final View view, boolean focus) {
        if (!focus && !((Activity) context).isFinishing()) {
            final String titleStr = titleView.getText().toString();
            if (TextUtils.isEmpty(titleStr.trim())) {
                // Handler() binds to the current thread's looper, so the alert runs on a later
                // pass of the UI loop, after this focus change has finished.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (titleAlertEnabled) {
                            MXAlertDialog.showAlert(view.getContext(), BinderSdkController.getString(R.string.To_Do_title_is_required),
                                    R.string.OK, new MXAlertDialog.ActionCallback() {
                                        @Override
                                        public void onAction() {
                                            // After the alert is dismissed, focus returns to the
                                            // title and the keyboard reopens, so the user can fill
                                            // in the required title.
                                            titleView.requestFocus();
                                            AppUiUtils.showSoftKeyboard(view.getContext(), view);
                                        }
                                    });
                        }

                        // Resetting after the check means clearing titleAlertEnabled
                        // suppresses exactly one pending alert.
                        titleAlertEnabled = true;
                    }
                });
                return;
            } else {
                if (!todo.isCreated()) {
                    if (actionListener != null) {
                        actionListener.onCreateTodo(titleStr);
                    }
                } else {
                    String oldTitle = getTitle();
                    if (!TextUtils.equals(titleStr, oldTitle)) {
                        if (actionListener != null) {
                            actionListener.onTitleChanged(titleStr);
                        }
                    }
                }
            }
        }
        if (focus) {
            editing = true;
        } else {
            editing = false;
        }
        // Covers the non-empty path and the focus-gain path; on the empty-title path only the
        // posted runnable resets the flag.
        titleAlertEnabled = true;
    }

    /**
     * The adapter is stored in a field so the mention callback always filters the current adapter
     * with the text typed after the mention trigger.
     */
    public void setMentionAdapter(MentionAdapter adapter) {
        mentionAdapter = adapter;
        if (titleView != null) {
            titleView.setAdapter(adapter);
            titleView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onMention(CharSequence mentionText) {
                    if (mentionAdapter != null) {
                        mentionAdapter.updateFilter(mentionText.toString());
                    }
                }
            });
        }
    }

    /**
     * A count of zero or less hides the attachment row. The count text is still written, so it
     * reads 0 if the row is shown later.
     */
    public void setAttachmentCount(int count) {
        if (count > 0) {
            if (attachmentLayout != null) {
                attachmentLayout.setVisibility(View.VISIBLE);
            }
            if (attachmentCountText != null) {
                attachmentCountText.setText(String.valueOf(count));
            }
        } else {
            if (attachmentLayout != null) {
                attachmentLayout.setVisibility(View.GONE);
            }
            if (attachmentCountText != null) {
                attachmentCountText.setText(String.valueOf(count));
            }
        }
    }

    private void updateTodoFields() {
        if (FlagManager.getInstance().isEnabled(R.bool.enable_todo_option) && todoOptionEnabled && todo != null) {
            this.setCompleted(todo.isCompleted());
            this.setTodoLayoutVisible(todo.isCreated());
            this.setImportant(todo.isImportant());
            this.setDueDate(todo.getDueTime());
            this.setAssignee(todo.getAssignee());
            this.setRemindTime(todo.getMyReminderTime());
            this.setTitle(todo.getName());
            updateChecklist();
            setAttachmentCount(todo.getAttachments().size());
            this.setDescription(todo.getNote());
            this.bindClickListeners();
        }
    }

    /**
     * The checklist row is always visible. With a checklist it shows the name and a
     * checked-of-total count (for example 2 checked of 5), and it stays enabled even when the item
     * is not editable. Without one it is blank and enabled only when editable.
     */
    private void updateChecklist() {
        if (todo == null) {
            return;
        }
        NamedEntity checkList = todo.getLastChecklist();
        checklistLayout.setVisibility(View.VISIBLE);
        if (checkList == null) {
            checklistIcon.setEnabled(false);
            if (checklistNameText != null) {
                checklistNameText.setText("");
            }
            if (checklistCountText != null) {
                checklistCountText.setText("");
            }
        } else {
            checklistIcon.setEnabled(true);
            if (checklistNameText != null) {
                checklistNameText.setText(todo.getLastChecklist().getName());
            }
            if (checklistCountText != null) {
                checklistCountText.setText(BinderSdkController.formatString(R.string.check_list_counts_format,
                        todo.getCheckedItemCount(), todo.getChecklistCount()));
            }
        }
        checklistLayout.setEnabled(checkList == null ? this.isEditable() : true);
    }

    public interface TodoActionListener {
        void onCompleteClick(boolean isCompleted);

        void onPriorityClick();

        void onAssignClick();

        void onRemindMeClick();

        void onDueDateClick();

        void onChecklistClick();

        void onAttachmentClick();

        void onDescriptionChanged(String description);

        void onCreateTodo(String todoTitle);

        void onTitleChanged(String todoTitle);

        void onBinderNameClick(View view);
    }
}
