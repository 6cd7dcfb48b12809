/*
 * Runs a checklist screen in three modes (create, detail and edit), backed by a ChecklistPresenter
 * that is built and bound to the flow's action item in onCreate and attached to this view once the
 * widgets exist. The presenter reports back through the ChecklistView callbacks, and
 * onChecklistBound picks the starting mode: detail when a checklist entity exists, create when it
 * does not. In detail mode each check, text edit, added task or deleted row goes to the presenter
 * at once. In create and edit mode, new rows and deletions are kept in the adapter and in
 * selectedItems, then sent in one createChecklist or saveChecklist call when the right action-bar
 * button is pressed. The action bar titles and buttons, the right button's enabled state and the
 * "see existing" link are recomputed from the mode and the two text fields.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.NamedEntity;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.Project;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog;
import com.belrazo.binder.ui.util.ToastUtil;
import com.belrazo.binder.ui.util.MemberListHelper;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.TodoVO;
import com.belrazo.binder.ui.vo.ChecklistVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ChecklistFragment
        extends PresenterFragment<ChecklistPresenter>
        implements View.OnClickListener, ActionBarProvider, ChecklistView, CheckListAdapter.CheckItemListener, BaseActivity.BackPressHandler, AlertDialog.PageEventListener {

    public static final String TAG = ChecklistFragment.class.getSimpleName();

    private static final String DELETE_CONFIRM = "delete_checklist_confirm";
    private static final String NOTIFY_DELETED_DLG = "notify_delete_checklist_dlg";

    private final static int MODE_DETAIL = 101;
    private final static int MODE_CREATE = 100;
    private final static int MODE_EDIT = 102;
    /**
     * Holds one of the three MODE_ constants once onChecklistBound has run. Until then it is 0,
     * which matches none of them, so updateActionBar changes nothing and updateRightButton depends
     * only on the text fields.
     */
    private int mode;

    private ContextMenuRecyclerView recyclerView;
    private ActionBarView actionBar;
    private LinearLayout checklistLayout;
    private AutoMentionedTextView checklistNameView;
    private LinearLayout deleteLayout;
    /**
     * Set only by onChecklistBound with a non-null entity, so it stays null in create mode; it is
     * the target passed to the presenter for detail-mode edits, deletes and saves.
     */
    private NamedEntity checklist;
    private CheckListAdapter adapter;
    private TextView seeExistingView;
    private MentionAdapter mentionAdapter;
    private AutoMentionedTextView addTaskView;
    // items deleted while editing, submitted together on save
    private List<ChecklistVO> selectedItems = new ArrayList<>();
    /**
     * Set just before this screen asks the presenter to delete the checklist, so the resulting
     * onChecklistDeleted callback does not show the "has been deleted" dialog meant for deletions
     * made elsewhere.
     */
    private boolean deleting = false;
    private ActionItem2 flowEntity;

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRootController) {
        // Keeps the ActionBarView so later mode changes can restyle it, and applies the current
        // mode as soon as the bar is configured.
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView view) {
                actionBar = view;
                updateActionBar();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a target fragment that is an AbsFlowDetailsFragment; otherwise the cast or the
        // call fails. The same mention adapter is then shared by both text fields and the list
        // rows.
        mentionAdapter = ((AbsFlowDetailsFragment)getTargetFragment()).getMentionAdapter();
        // The arguments must carry a parcel under "BinderFlowVO"; without it, unwrapping or
        // getActionItem fails before the presenter exists.
        BinderFlowVO BinderFlowVO = Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"));
        flowEntity = BinderFlowVO.getActionItem();
        presenter = new ChecklistPresenter2();
        // The model is bound here, but the view is attached only in onViewCreated, after every
        // widget and the adapter exist, because the view callbacks write into them.
        presenter.bindModel(flowEntity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
        deleting = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seeExistingView = (TextView) view.findViewById(R.id.tv_see_existing);
        seeExistingView.setOnClickListener(this);
        addTaskView = (AutoMentionedTextView) view.findViewById(R.id.ed_add_task);
        // A non-editable checklist hides the add-task field entirely and the rows are made
        // non-editable through the adapter.
        addTaskView.setEnabled(isEditable());
        addTaskView.setVisibility(isEditable() ? View.VISIBLE : View.GONE);

        addTaskView.setAdapter(mentionAdapter);
        // Typing a mention narrows the shared suggestion list to the text after the trigger.
        addTaskView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onMention(CharSequence filter) {
                if (mentionAdapter != null) {
                    mentionAdapter.updateFilter(filter.toString());
                }
            }
        });

        checklistLayout = (LinearLayout) view.findViewById(R.id.layout_checklist);
        checklistNameView = (AutoMentionedTextView) view.findViewById(R.id.ed_checklist_name);
        checklistNameView.setEnabled(isEditable());
        checklistNameView.setAdapter(mentionAdapter);
        checklistNameView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onMention(CharSequence filter) {
                if (mentionAdapter != null) {
                    mentionAdapter.updateFilter(filter.toString());
                }
            }
        });

        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new CheckListAdapter(this, mentionAdapter);
        adapter.setEditable(isEditable());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        checklistLayout.setVisibility(View.VISIBLE);

        deleteLayout = (LinearLayout) view.findViewById(R.id.layout_delete);
        deleteLayout.setOnClickListener(this);

        checklistNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The "see existing" link shows only when focus leaves an empty name field in
                // create mode with no items yet added; any other focus change hides it.
                if (!hasFocus && mode == MODE_CREATE && checklistNameView.getText().length() == 0
                        && adapter.getItemCount() == 0) {
                    if (seeExistingView != null) {
                        seeExistingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (seeExistingView != null) {
                        seeExistingView.setVisibility(View.GONE);
                    }
                }
            }
        });
        checklistNameView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both text watchers recompute whether the right button may be pressed, because
                // its rule depends on both fields.
                updateRightButton();
            }
        });

        addTaskView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action is handled and consumed; other actions fall
                // through with false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String text = addTaskView.getText().toString();
                    if (!TextUtils.isEmpty(text.trim())) {
                        // In detail mode a typed task is sent straight to the presenter with its
                        // mention tags. In create and edit mode it is added to the adapter and
                        // sent later on save.
                        if (mode == MODE_DETAIL) {
                            if (presenter != null) {
                                presenter.addTask(checklist, text, parseTags(text));
                            }
                        } else {
                            addItem(text);
                        }
                        addTaskView.setText("");
                    }
                    return true;
                }
                return false;
            }
        });
        addTaskView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRightButton();
            }
        });

        final View space = view.findViewById(R.id.space);
        // Touching the blank area makes the spacer focusable and gives it focus, which pulls focus
        // off the text fields and fires the name field's focus listener. Returning false leaves
        // the touch unconsumed.
        space.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                space.setFocusable(true);
                space.setFocusableInTouchMode(true);
                space.requestFocus();
                return false;
            }
        });

        if (presenter != null) {
            presenter.attachView(this);
        }
        recyclerView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group 19 and item 1001 must match the values checked in onContextItemSelected.
                menu.add(19, 1001, 0, BinderSdkController.getLocalizedString(R.string.Delete));
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 19) {
            switch (item.getItemId()) {
                case 1001:
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    if (adapter != null) {
                        // The row is removed from the list in every mode. A detail-mode delete
                        // goes to the presenter at once, an edit-mode delete is queued in
                        // selectedItems for the save, and a create-mode delete is only local.
                        ChecklistVO vo = adapter.removeAt(info.position);
                        if (vo != null) {
                            if (mode == MODE_DETAIL) {
                                if (presenter != null) {
                                    presenter.deleteItem(checklist, vo);
                                }
                            } else if (mode == MODE_EDIT) {
                                selectedItems.add(vo);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
        int id = v.getId();
        // Save runs before setEditMode(false) because saveChecklist reads the current mode to
        // choose between create and edit. setEditMode then forces detail mode, even after a
        // create.
        if (id == R.id.btn_right_text) {
            if (mode == MODE_DETAIL) {
                setEditMode(true);
            } else {
                saveChecklist();
                setEditMode(false);
            }
        } else if (R.id.btn_left_text == id) {
            // Left button: in edit mode it discards the edit and stays on the page; in detail or
            // create mode it closes the page.
            if (mode == MODE_EDIT) {
                cancelEdit();
            } else {
                onClose();
            }
        } else if (R.id.layout_delete == id) {
            confirmDelete();
        } else if (R.id.tv_see_existing == id) {
            openExistingChecklist(flowEntity);
        }
        // The keyboard is hidden after every handled click, whatever the branch.
        ToastUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onClickPositive(AlertDialog dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if (DELETE_CONFIRM.equals(tag)) {
            deleteChecklist();
        } else if (NOTIFY_DELETED_DLG.equals(tag)) {
        }
    }

    @Override
    public void setItems(List<TodoItem2> items) {
        List<ChecklistVO> itemVOs = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (TodoItem2 item : items) {
                itemVOs.add(ChecklistVO.from(item));
            }
        }
        if (adapter != null) {
            // Appends to the adapter's rows rather than replacing them. A null or empty list adds
            // nothing but still refreshes the list.
            adapter.addItems(itemVOs);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemsRemoved(List<TodoItem2> items) {
        if (adapter != null) {
            for (TodoItem2 item : items) {
                adapter.removeEntity(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemsUpdated(List<TodoItem2> items) {
        if (adapter != null) {
            for (TodoItem2 item : items) {
                adapter.updateEntity(item);
            }
            // The refresh is skipped while RecyclerView is computing a layout, since notifying it
            // then throws an IllegalStateException.
            if (recyclerView != null && !recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onChecklistLoaded(Project project) {
        if (project == null) {
            return;
        }
        // Fills the name field and replaces all rows with one new item per task name. These rows
        // are built like the ones added by hand, so a later save treats them as new items.
        checklistNameView.setText(project.getName());
        List<ChecklistVO> items = new ArrayList<>();
        List<String> taskNames = project.getTasks();
        if (taskNames != null && !taskNames.isEmpty()) {
            for (String task : taskNames) {
                ChecklistVO vo = new ChecklistVO(1);
                vo.setTitle(task);
                items.add(vo);
            }
        }
        if (seeExistingView != null) {
            seeExistingView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public List<String> parseTags(String summary) {
        // Matches mentions in the text against the shared adapter's member list; this relies on
        // mentionAdapter being non-null.
        return MemberListHelper.getMentionedMemberNames(summary, mentionAdapter.getMembers());
    }

    @Override
    public void onChecklistBound(NamedEntity entity, List<TodoItem2> items) {
        if (entity != null) {
            // A rebind during an edit keeps edit mode, so the user's unsaved edit screen is not
            // replaced by the detail screen.
            if (mode != MODE_EDIT) {
                mode = MODE_DETAIL;
            }
            checklist = entity;
            List<ChecklistVO> itemVOs = new ArrayList<>();
            if (items != null && !items.isEmpty()) {
                for (TodoItem2 item : items) {
                    ChecklistVO vo = ChecklistVO.from(item);
                    itemVOs.add(vo);
                }
            }
            if (adapter != null && recyclerView != null) {
                adapter.setItems(itemVOs);
                // The refresh is posted to the RecyclerView's queue so it runs after this callback
                // returns rather than inside it.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // Detail mode hides the name editor; the name is shown as the action bar title
            // instead.
            checklistLayout.setVisibility(View.GONE);
            if (actionBar != null) {
                actionBar.setTitle(checklist.getName());
                if (isEditable()) {
                    actionBar.setRightText(R.string.Edit);
                } else {
                    actionBar.hideRightText();
                }
            }
            if (seeExistingView != null) {
                seeExistingView.setVisibility(View.GONE);
            }
        } else {
            // No bound checklist means the screen creates a new one, and the "see existing" link
            // is offered.
            mode = MODE_CREATE;
            if (seeExistingView != null) {
                seeExistingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCheckChanged(ChecklistVO item, boolean isChecked) {
        // Check changes in create mode stay on the local rows, since no checklist exists yet to
        // update.
        if (presenter != null && mode != MODE_CREATE) {
            presenter.setItemChecked(item, isChecked);
        }
    }

    @Override
    public void onTextChanged2(ChecklistVO item, String text) {
        // Only detail mode saves row text at once, re-deriving the row's tags from its title;
        // edits in other modes are not forwarded here.
        if (item != null && mode == MODE_DETAIL) {
            item.setTags(parseTags(item.getTitle()));
            if (presenter != null) {
                presenter.updateItem(item);
            }
        }

    }

    @Override
    public void onCancel() {
        onClose();
    }

    @Override
    public void onDialogDismissed(AlertDialog dialog) {
        String tag = dialog.getTag();
        // Dismissing the deleted-checklist notice closes the page, because the checklist no longer
        // exists.
        if (NOTIFY_DELETED_DLG.equals(tag)) {
            onClose();
        }
    }

    protected void onClose() {
        ToastUtil.popActivity(getActivity());
    }

    @Override
    public void onChecklistDeleted() {
        // Shows the notice only when the deletion did not start on this screen; see the deleting
        // field.
        if (!deleting) {
            showDeletedDialog();
        }
    }

    @Override
    public void onEmptyUpdated() {

    }

    @Override
    public void onEmptyState() {

    }

    @Override
    public boolean handleBackPress() {
        // Returning true consumes the back press so it leaves edit mode instead of closing the
        // page.
        if (mode == MODE_EDIT) {
            cancelEdit();
            return true;
        }
        return false;
    }

    @Override
    public void onChecklistUpdated() {
        if (actionBar != null && checklist != null) {
            actionBar.setTitle(checklist.getName());
        }
    }

    public void confirmDelete() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.delete_checklist_x);
        builder.setMessage(BinderSdkController.getLocalizedString(R.string.this_action_cannot_be_undone));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        // The DELETE_CONFIRM tag is what routes the dialog's positive button to deleteChecklist in
        // onClickPositive.
        builder.create().show(getFragmentManager(), DELETE_CONFIRM);
    }

    private boolean isEditable() {
        // Missing arguments or a missing "editable" key both mean read-only.
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("editable");
    }

    private void deleteChecklist() {
        if (presenter != null) {
            deleting = true;
            presenter.deleteChecklist(checklist);
        }
    }

    /**
     * Entering edit mode shows the name and delete controls and prefills the name. Leaving it
     * always sets detail mode, hides them and drops any queued deletions, so a cancelled edit
     * sends none of them.
     */
    private void setEditMode(boolean show) {
        if (show) {
            mode = MODE_EDIT;
            checklistLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setReadOnly(true);
            }
            if (checklist != null) {
                checklistNameView.setText(checklist.getName());
            }
        } else {
            mode = MODE_DETAIL;
            checklistLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setReadOnly(false);
            }
            selectedItems.clear();
        }
        updateActionBar();
    }

    private void cancelEdit() {
        // Cancelling resets the local mode first, then tells the presenter, then clears any
        // half-typed task.
        setEditMode(false);
        if (presenter != null) {
            presenter.cancelEdit();
        }
        if (addTaskView != null) {
            addTaskView.setText("");
        }
    }

    /**
     * A blank or whitespace-only name stops the save; no presenter call is made in that case.
     */
    private void saveChecklist() {
        String name = checklistNameView.getText().toString();
        if (TextUtils.isEmpty(name.trim())) {//it is not allowed to create Task with empty string.
            return;
        }
        checklistNameView.requestFocus();
        List<ChecklistVO> newData = null;
        if (mode == MODE_CREATE) {
            if (adapter != null) {
                newData = adapter.getNewItems();
            }
            if (presenter != null) {
                presenter.createChecklist(name, parseTags(name), resolveItemTags(newData));
            }
        } else if (mode == MODE_EDIT) {
            // In edit mode the new rows are taken out of the adapter before saving and sent as new
            // items. The adapter's selected rows and the rows queued in selectedItems are sent as
            // two separate delete lists.
            List<ChecklistVO> selected = null;
            if (adapter != null) {
                newData = adapter.getNewItems();
                selected = adapter.getSelectedItems();
                if (newData != null && !newData.isEmpty()) {
                    for (ChecklistVO vo : newData) {
                        adapter.removeItem(vo);
                    }
                }
            }
            if (presenter != null) {
                presenter.saveChecklist(checklist, name, parseTags(name), resolveItemTags(newData), resolveItemTags(selected), selectedItems);
            }
        }
    }

    private void addItem(String summary) {
        // A new local row is built the same way as the rows created in onChecklistLoaded.
        ChecklistVO vo = new ChecklistVO(1);
        vo.setTitle(summary);
        if (adapter != null) {
            adapter.addItem(vo);
            adapter.notifyDataSetChanged();
        }
    }

    private void showDeletedDialog() {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(BinderSdkController.getLocalizedString(R.string.This_checklist_has_been_deleted_its_not_available_anymore));
        builder.setPositiveButton(R.string.OK, this);
        builder.setPageEventListener(this);
        AlertDialog dlg = builder.create();
        // This dialog registers this fragment for page events, unlike the delete confirmation, so
        // its dismissal reaches onDialogDismissed.
        super.showDialog(dlg, NOTIFY_DELETED_DLG);
    }

    private void updateRightButton() {
        if (actionBar != null) {
            // The button is always enabled in detail mode. Otherwise it needs a non-blank name and
            // an empty add-task field: with name "Groceries" and "milk" still in the add-task
            // field it is disabled, and once "milk" is submitted or cleared it is enabled.
            if (mode == MODE_DETAIL || (!TextUtils.isEmpty(checklistNameView.getText().toString().trim()) && TextUtils.isEmpty(addTaskView.getText().toString()))) {
                actionBar.setRightButtonTextEnable(true);
            } else {
                actionBar.setRightButtonTextEnable(false);
            }
        }
    }

    private void updateActionBar() {
        if (actionBar != null) {
            // Detail mode shows a back arrow and, for editable checklists, an Edit button. Create
            // and edit mode both show Cancel on the left, with Create or Done on the right.
            if (mode == MODE_DETAIL) {
                actionBar.setLeftBackTitle(0);
                if (isEditable()) {
                    actionBar.setRightText(R.string.Edit);
                } else {
                    actionBar.hideRightText();
                }
                if (checklist != null) {
                    actionBar.setTitle(checklist.getName());
                }
            } else if (mode == MODE_CREATE) {
                actionBar.setLeftText(R.string.Cancel);
                actionBar.setRightText(R.string.Create);
                actionBar.setTitle(getString(R.string.new_checklist));
                updateRightButton();
            } else if (mode == MODE_EDIT) {
                actionBar.setLeftText(R.string.Cancel);
                actionBar.setRightText(R.string.Done);
                actionBar.setTitle(getString(R.string.edit_checklist));
                updateRightButton();
            }
        }
    }

    private List<ChecklistVO> resolveItemTags(List<ChecklistVO> list) {
        // Sets each row's tags from the mentions in its title, changing the rows in place. A null
        // or empty list gives null, so the presenter gets null rather than an empty list.
        if (list != null && !list.isEmpty()) {
            for (ChecklistVO vo : list) {
                vo.setTags(parseTags(vo.getTitle()));
            }
            return list;
        }
        return null;
    }

    private void openExistingChecklist(ActionItem2 item) {
        if (item == null) return;
        Bundle arg = new Bundle();
        BinderFlowVO flowVO = new TodoVO();
        flowVO.setActionItem(item);
        arg.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
        ExistCheckListFragment fragment = new ExistCheckListFragment();
        ToastUtil.pushFragmentToStack(getActivity(), fragment, arg, true, TAG);
    }

}
