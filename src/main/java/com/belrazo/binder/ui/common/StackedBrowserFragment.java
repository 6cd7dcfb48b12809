/*
 * Provides a multi-select folder browser in a list view. Each opened folder is a BaseListAdapter
 * pushed onto a stack and shown in the ListView. Clicking a folder stores it in pendingItem and
 * calls the subclass's openFolder; pushFolder builds the next level's adapter with pendingItem as
 * its parent, and goBack pops a level or leaves the screen. Clicking a file checks it against the
 * subclass's format and size rules and unchecks it if it is rejected. The action bar's left button
 * switches between Back and Sign out, and its right button between Cancel and Import; enum tags on
 * both buttons are routed through onClick.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.base.BaseListAdapter;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The base class for an embedded simple file browser.
 */
public abstract class StackedBrowserFragment<T> extends BaseSupportFragment implements
        View.OnClickListener, ActionBarProvider {

    public enum NavAction {
        BACK, SIGN_OUT
    }
    private enum ButtonAction {
        CANCEL, UPLOAD
    }

    protected BaseListAdapter<T> adapter;
    protected T pendingItem;
    protected ActionBarView actionBar;
    /**
     * The top of the stack is the current folder's adapter. An empty stack means no folder has
     * been pushed yet, and the root must be shown.
     */
    protected Stack<BaseListAdapter<T>> stack = new Stack<BaseListAdapter<T>>();

    private void updateBackButton() {
        if (actionBar != null) {
            // A Back label appears as soon as one level is pushed, whereas updateActionBar needs
            // two levels before it shows Back.
            if (isStackEmpty()) {
                actionBar.hideLeftText();
            } else {
                actionBar.setLeftBackTitle(NavAction.BACK, R.string.Back);
            }
        }
    }

    private void updateImportButton() {
        List<T> files = getSelectedItems();
        if (actionBar == null) {
            return;
        }

        // With no checked items the right button becomes Cancel; with one or more it becomes
        // Import.
        if (files == null || files.isEmpty()) {
            actionBar.setRightRegularText(R.string.Cancel, ButtonAction.CANCEL);
        } else {
            actionBar.setRightRegularText(R.string.Import, ButtonAction.UPLOAD);
        }
    }

    private SparseBooleanArray getCheckedPositions() {
        // Returns an empty array when there is no list view yet, so callers can iterate without a
        // null check.
        return getListView() == null ? new SparseBooleanArray() : getListView().getCheckedItemPositions();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean signedIn) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionBar) {
                // The action bar passed in is not used; both calls work on the actionBar field set
                // in onViewCreated.
                onStackChanged();
                updateImportButton();
            }
        };
    }

    public void goBack() {
        if (stack == null) {
            return;
        }
        ActionBarView actionBar = this.actionBar;
        if (actionBar != null) {
            // Any selection belongs to the level being left, so the right button goes back to
            // Cancel.
            actionBar.setRightRegularText(R.string.Cancel, ButtonAction.CANCEL);
        }

        // Example: with one level on the stack, Back pops it, finds the stack empty and closes the
        // activity instead of showing the root again.
        if (stack.isEmpty()) {
            ViewUtils.popActivity(getActivity());
            return;
        }

        stack.pop();
        if (stack.isEmpty()) {
            ViewUtils.popActivity(getActivity());
            return;
        }

        updateBackButton();
        onStackChanged();

        final BaseListAdapter<T> previousAdapter = stack.peek();
        this.adapter = previousAdapter;
        // The previous level's adapter object is reused, so its items come back without being
        // reloaded.
        super.getListView().setAdapter(previousAdapter);
        if (actionBar != null) {
            actionBar.setTitle(previousAdapter.getTitle());
        }
    }

    protected void updateActionBar(boolean signedIn) {
        // Two or more levels show Back. Otherwise a signed-in user sees the label from
        // getSignOutResId, and anyone else sees no left button.
        if (stack != null && stack.size() >= 2) {
            actionBar.setLeftBackTitle(NavAction.BACK, R.string.Back);
        } else if (signedIn) {
            actionBar.setLeftText(getSignOutResId(), NavAction.SIGN_OUT);
        } else {
            actionBar.hideLeftText();
        }
    }

    @Override
    public ListView getListView() {
        return super.getListView();
    }

    @SuppressWarnings("unchecked")
    protected List<T> getSelectedItems() {
        List<T> files = new ArrayList<T>();

        SparseBooleanArray checkedItems = getCheckedPositions();
        if (checkedItems == null || checkedItems.size() == 0) {
            return files;
        }
        if (adapter == null) {
            return files;
        }

        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                int position = checkedItems.keyAt(i);
                // Positions are read through the list view's current adapter, and any position at
                // or beyond its count is skipped.
                if (position < getListView().getAdapter().getCount()) {
                    T item = (T) getListView().getAdapter().getItem(position);
                    files.add(item);
                }
            }
        }

        return files;
    }

    protected int getSignOutResId() {
        return R.string.Sign_Out;
    }

    protected void pushFolder(String name) {
        if (TextUtils.isEmpty(name) || stack == null) {
            return;
        }
        final ActionBarView actionBar = this.actionBar;
        if (actionBar != null) {
            actionBar.setTitle(name);
            actionBar.setRightRegularText(R.string.Cancel, ButtonAction.CANCEL);
        }
        final BaseListAdapter<T> adapter = createAdapter(name);
        this.adapter = adapter;
        // pendingItem is the folder clicked in onListItemClick, so the new level records which
        // item it belongs to.
        adapter.setParentItem(pendingItem);
        stack.push(adapter);
        getListView().setAdapter(adapter);
    }

    protected abstract BaseListAdapter<T> createAdapter(String name);

    protected abstract void showRoot();

    /**
     * 检查是否是根目录.
     *
     * @return 如果 stack 为 null 或者是空的返回 true 否则返回 false
     */
    protected boolean isStackEmpty() {
        return (stack == null) || stack.isEmpty();
    }

    /**
     * 检查是否可以进行回退操作. 当 stack 非空并且当前路径不是根路径.
     *
     * @return true 可以回退 false 不能回退
     */
    public boolean canGoBack() {
        return (stack != null) && (stack.size() > 1);
    }

    /**
     * Replace the items in the adapter.
     * @param children New items, as a List of Objects
     */
    protected void replaceItems(List<T> children) {
        if (adapter != null) {
            adapter.clearItems();
            adapter.addAll(children);
            // Refreshing the import button keeps the right button in step with whatever is still
            // checked after the items are replaced.
            updateImportButton();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_left_text) {
            // The button's tag carries the NavAction or ButtonAction set along with its label, and
            // that tag decides what the click does.
            NavAction action = (NavAction) v.getTag();
            if (action == NavAction.SIGN_OUT) {
                onSignOut();
            } else if (action == NavAction.BACK) {
                goBack();
            }
        } else if (id == R.id.btn_right_text) {
            ButtonAction action = (ButtonAction) v.getTag();
            if (action == ButtonAction.CANCEL) {
                // Cancel finishes the hosting activity with RESULT_CANCELED and no data.
                ViewUtils.setResultAndFinish(getActivity(), Activity.RESULT_CANCELED, null);
            } else if (action == ButtonAction.UPLOAD) {
                List<T> children = getSelectedItems();
                onUpload(children);
            }
        }
    }
    protected abstract void onSignOut();
    protected abstract void onUpload(List<T> objects);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_file_browser, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stack != null) {
            // The stack is set to null so that later goBack and pushFolder calls return early and
            // canGoBack reports false.
            stack.clear();
            stack = null;
        }
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        onStackChanged();
        updateImportButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must be an MXStackActivity, otherwise this cast throws.
        actionBar = ((MXStackActivity)getActivity()).getActionBarView();

        // Multiple choice mode is what makes getCheckedItemPositions return the selection that
        // getSelectedItems reads.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        showRoot();
    }

    protected abstract boolean isFile(T item);

    protected abstract boolean isSupportedFormat(T item);

    protected abstract boolean isTooLarge(T item);

    protected abstract void openFolder(T item);

    @SuppressWarnings("unchecked")
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Before any folder has been pushed, a click just shows the root again.
        if (isStackEmpty()) {
            showRoot();
        } else {
            if (adapter != null) {
                final T item = (T) l.getAdapter().getItem(position);
                if (isFile(item)) {
                    if (isSupportedFormat(item)) {
                        // A file that is too large or in an unsupported format is unchecked at
                        // once with a message, so it is not among the selected items.
                        if (isTooLarge(item)) {
                            l.setItemChecked(position, false);
                            ViewUtils.showMessage(getActivity(), getString(R.string.You_have_exceeded_the_limit_on_file_size));
                        } else {
                            updateImportButton();
                        }
                    } else {
                        l.setItemChecked(position, false);
                        ViewUtils.showMessage(getActivity(), getString(R.string.This_file_format_is_not_currently_supported));
                    }
                } else {
                    pendingItem = item;
                    openFolder(item);
                }
            }
        }

        // This runs after every click, including folder opens, so the Back label and the subclass
        // hook see the current stack.
        updateBackButton();
        onStackChanged();
    }

    protected void onStackChanged() {

    }

}
