package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.table.model.AccessoryType;
import com.belrazo.binder.ui.widget.table.model.IndexPath;
import com.belrazo.common.framework.R;

/**
 * A row of a UITableView: icon, title and accessory arrow; a disabled row is dimmed.
 */
public class UITableCellView extends TableCellView {
    private ImageView iconView;
    private TextView titleView;
    private ImageView accessoryView;

    public UITableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected void initViews() {
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.title);
        accessoryView = (ImageView) findViewById(R.id.accessory);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 0 shows no icon.
     */
    public void setImage(int resId) {
        if (resId == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(resId);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public void setAccessory(AccessoryType accessory) {
        accessoryView.setVisibility(accessory == AccessoryType.DISCLOSURE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
