package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belrazo.binder.ui.widget.table.adapter.TableAdapter;
import com.belrazo.binder.ui.widget.table.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.table.model.IndexPath;
import com.belrazo.binder.ui.widget.table.model.RowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A sectioned list: each section's header followed by its rows, as the TableAdapter gives them.
 * Taps on enabled rows go to the cell click listener; reloadData rereads the adapter.
 */
public class UITableView extends ListView {
    private TableAdapter adapter;
    private OnCellClickListener cellClickListener;
    private final List<IndexPath> positions = new ArrayList<>();
    private final List<RowItem> rows = new ArrayList<>();
    private final Rows listAdapter = new Rows();

    public UITableView(Context context) {
        super(context);
        init();
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UITableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setAdapter(listAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IndexPath indexPath = positions.get(position);
                RowItem row = rows.get(position);
                if (row != null && row.isEnabled() && cellClickListener != null) {
                    cellClickListener.onCellClick(UITableView.this, indexPath);
                }
            }
        });
    }

    public void setAdapter(TableAdapter adapter) {
        this.adapter = adapter;
        reloadData();
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        cellClickListener = listener;
    }

    /**
     * Rereads sections and rows from the adapter and redraws the list.
     */
    public void reloadData() {
        positions.clear();
        rows.clear();
        if (adapter != null) {
            for (int section = 0; section < adapter.getSectionCount(); section++) {
                int rowCount = adapter.getRowCount(section);
                IndexPath header = new IndexPath(section, -1, rowCount);
                adapter.createSection(getContext(), header);
                positions.add(header);
                rows.add(null);
                for (int row = 0; row < rowCount; row++) {
                    IndexPath indexPath = new IndexPath(section, row, rowCount);
                    positions.add(indexPath);
                    rows.add(adapter.createRow(getContext(), indexPath));
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    private class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            return positions.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) == null ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            RowItem row = rows.get(position);
            return row != null && row.isEnabled();
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            IndexPath indexPath = positions.get(position);
            RowItem row = rows.get(position);
            if (row == null) {
                UITableHeaderView recycled = convertView instanceof UITableHeaderView ? (UITableHeaderView) convertView : null;
                UITableHeaderView header = adapter.getSectionView(getContext(), indexPath,
                        adapter.createSection(getContext(), indexPath), recycled);
                header.setIndexPath(indexPath);
                return header;
            }
            UITableCellView recycled = convertView instanceof UITableCellView ? (UITableCellView) convertView : null;
            if (recycled != null) {
                recycled.setIndexPath(indexPath);
            }
            UITableCellView cell = adapter.getRowView(getContext(), indexPath, row, recycled);
            cell.setIndexPath(indexPath);
            cell.applyDefaultBackground();
            return cell;
        }
    }
}
