/*
 * Table adapter with one section whose rows come from an in-memory list of Device objects.
 * createRow picks each row's icon from the device's status and passcode, and enables the row and
 * shows a disclosure arrow only for online devices; getRowView copies those values onto a new or
 * recycled cell. The owning fragment changes the list through addItem, addItems, removeItem and
 * clearItems and then reloads the table.
 */
package com.belrazo.binder.agent;

import android.content.Context;

import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.ui.widget.table.adapter.TableAdapter;
import com.belrazo.binder.ui.widget.table.model.AccessoryType;
import com.belrazo.binder.ui.widget.table.model.IndexPath;
import com.belrazo.binder.ui.widget.table.model.RowItem;
import com.belrazo.binder.ui.widget.table.model.SectionItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class DesktopListAdapter extends TableAdapter<UITableCellView> {
    /**
     * Assigned once in the constructor and only mutated afterwards.
     */
    private List<Device> items = null;

    public DesktopListAdapter() {
        items = new ArrayList<>();
    }

    @Override
    public int getSectionCount() {
        // single section
        return 1;
    }

    @Override
    public int getRowCount(int groupPosition) {
        return items.size();
    }

    @Override
    public SectionItem createSection(Context paramContext,
            IndexPath paramIndexPath) {
        // The section header carries no data.
        SectionItem section = new SectionItem();
        return section;
    }

    @Override
    public RowItem createRow(Context paramContext,
            IndexPath paramIndexPath) {
        int position = paramIndexPath.getRow();
        RowItem entry = new RowItem();
        // A row outside the list yields an empty RowItem with no title, icon or accessory.
        if (position >= 0 && position < items.size()) {
            Device item = items.get(position);
            // Open devices get the win icon and finished ones the mac icon, both switching to the
            // win_locked icon when a passcode is set; any other status gets the cloud icon
            // whatever the passcode.
            if (AgentStatusUtils.isOpen(item)) {
                entry.setIcon((item.hasPasscode()) ? R.drawable.selector_computer_win_locked
                        : R.drawable.selector_computer_win);
            } else if (AgentStatusUtils.isFinished(item)) {
                entry.setIcon((item.hasPasscode()) ? R.drawable.selector_computer_win_locked
                        : R.drawable.selector_computer_mac);
            } else {
                entry.setIcon(R.drawable.selector_computer_cloud);
            }
            // Offline devices are disabled and get no disclosure arrow, matching the fragment's
            // offline message on tap.
            entry.setEnabled(item.isOnline());
            entry.setTitle(item.getName());
            entry.setAccessory((item.isOnline()) ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
        return entry;
    }

    public Device getItem(int position) {
        // Out-of-range positions such as -1 or size() give null.
        if (position > -1 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public UITableHeaderView getSectionView(Context paramContext,
            IndexPath paramIndexPath, SectionItem paramPhyloAdapterSection,
            UITableHeaderView paramPhyloViewHolder) {

        if (paramPhyloViewHolder == null) {
            paramPhyloViewHolder = new UITableHeaderView(paramContext, paramIndexPath);
        }
        return paramPhyloViewHolder;
    }

    @Override
    public UITableCellView getRowView(Context paramContext,
            IndexPath paramIndexPath, RowItem paramPhyloAdapterRow,
            UITableCellView paramPhyloViewHolder) {
        if (paramPhyloViewHolder == null) {
            paramPhyloViewHolder = new UITableCellView(paramContext, paramIndexPath);
        }

        // Every bound property is set each time, so a recycled cell shows no values from its
        // previous row.
        paramPhyloViewHolder.setTitle(paramPhyloAdapterRow.getTitle());
        paramPhyloViewHolder.setImage(paramPhyloAdapterRow.getIcon());
        paramPhyloViewHolder.setEnabled(paramPhyloAdapterRow.isEnabled());

        paramPhyloViewHolder.setAccessory(paramPhyloAdapterRow.getAccessory());
        return paramPhyloViewHolder;
    }

    /**
     * Remove item from data source.
     * @param entity removed item.
     */
    public void removeItem(Device entity) {
        if (items != null) {
            // Removal uses equals and drops only the first match.
            items.remove(entity);
        }
    }

    /**
     * Add item to data source.
     * @param entity New added item.
     */
    public void addItem(Device entity) {
        // A desktop already listed is not added twice.
        if (items != null && !items.contains(entity)) {
            items.add(entity);
        }
    }

    public int getItemCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    /**
     * Clear data source.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Add list data to items.
     * @param entities Appended items.
     */
    public void addItems(List<Device> entities) {
        // Unlike addItem this appends without a duplicate check, so repeats in the argument stay;
        // null or empty input changes nothing.
        if (entities != null && !entities.isEmpty()) {
            items.addAll(entities);
        }
    }

}
