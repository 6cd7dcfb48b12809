/*
 * Section header cell that inflates the table_header layout and exposes its title TextView.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.table.model.IndexPath;
import com.belrazo.common.framework.R;

public class TableHeaderView extends TableCellView {
    private TextView titleView;

    public TableHeaderView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected void initViews() {
        // This runs from the base constructor, so titleView is bound before any getter can be
        // called.
        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_header;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * set the title; a null title hides the title view
     */
    public void setTitle(String title) {
        // A null title collapses the view with GONE so it takes no space; any non-null title, even
        // an empty one, makes it visible again.
        if (title == null) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
        }
        titleView.setText(title);
    }
}
