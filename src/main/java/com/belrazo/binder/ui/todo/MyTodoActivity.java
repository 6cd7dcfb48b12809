/*
 * Stack activity whose primary fragment is a BaseTodoFragment, pushed under "tag_task_list" on
 * first creation and found by that tag after a restore. Back presses reach the fragment first.
 * Because its handler returns false, the default back handling always follows.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

public class MyTodoActivity extends MXStackActivity {

    private BaseTodoFragment taskListFragment;

    @Override
    protected void setupPrimaryFragment(Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            taskListFragment = new BaseTodoFragment();
            super.push(taskListFragment, "tag_task_list");
        } else {
            taskListFragment = (BaseTodoFragment) super.findFragmentByTag("tag_task_list");
        }

    }

    @Override
    protected boolean hasOwnActionBar() {
        return true;
    }

    @Override
    public void onBackPressed() {
        boolean hasHandled = taskListFragment != null ? taskListFragment.handleBackPress() : false;

        if (hasHandled) {
            return;
        }
        super.onBackPressed();
    }
}
