package com.belrazo.binder.ui.widget.table.adapter;

import android.content.Context;

import com.belrazo.binder.ui.widget.table.model.IndexPath;
import com.belrazo.binder.ui.widget.table.model.RowItem;
import com.belrazo.binder.ui.widget.table.model.SectionItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;

/**
 * The data of a UITableView: its sections and their rows, and the views that show them. A view
 * handed back in is a recycled one the adapter may fill again instead of making a new one.
 */
public abstract class TableAdapter<T extends UITableCellView> {

    public abstract int getSectionCount();

    public abstract int getRowCount(int section);

    public abstract SectionItem createSection(Context context, IndexPath indexPath);

    public abstract RowItem createRow(Context context, IndexPath indexPath);

    public abstract UITableHeaderView getSectionView(Context context, IndexPath indexPath,
                                                     SectionItem section, UITableHeaderView recycled);

    public abstract T getRowView(Context context, IndexPath indexPath, RowItem row, T recycled);
}
