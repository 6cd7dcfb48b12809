package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.TodoController;

public class TodoDetailActivity extends BaseActivity implements View.OnClickListener,
        TodoController.TodoDetailActionListener {

    private ActionBarView actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_todo_detail);

        actionBar = (ActionBarView) findViewById(R.id.action_bar);
        actionBar.hideLeftText();
        actionBar.showRightText();
        actionBar.setRightText(R.string.Close);
        actionBar.setOnClickListener(this);

        TodoDetailFragment df = (TodoDetailFragment) getSupportFragmentManager().findFragmentById(
                R.id.content_frame);
        // The fragment manager restores the fragment after a configuration change, so a new one is
        // added only when none exists.
        if (df == null) {
            Bundle args = getIntent().getExtras();
            if (args == null) {
                return;
            }
            // The title is set only on this creation path. A restored fragment does not reach this
            // line.
            actionBar.setTitle(R.string.ToDo_Info);
            df = new TodoDetailFragment();
            FragmentUtils.addFragmentWithBundle(getSupportFragmentManager(), df, args,
                    R.id.content_frame);
        }
        // The listener is set on a new fragment and on one restored after a configuration change,
        // which keeps no reference to this activity.
        df.setActionListener(this);
    }

    @Override
    public void onClose() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right_text:
                finish();
                break;
            default:
                break;
        }
    }
}
