package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;

import com.belrazo.binder.ui.widget.table.model.IndexPath;

/**
 * The header above a section of a UITableView.
 */
public class UITableHeaderView extends TableHeaderView {

    public UITableHeaderView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }
}
