/*
 * Tracks which list positions are selected and pushes that state onto live holders. Flags live in
 * a SparseBooleanArray keyed by adapter position, while HolderRegistry keeps weak references to
 * holders registered by position. bindHolder copies the current mode and flag onto one holder.
 * Toggling works only in selection mode, and in single-selection mode selecting one position
 * clears the others. Item ids are passed in, but every lookup uses the position.
 */
package com.belrazo.binder.ui.files;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class SelectionManager {
    private boolean selectionMode;
    private boolean checkVisible;
    /**
     * Deselecting writes false rather than removing the key, so false entries can remain.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    private HolderRegistry holders = new HolderRegistry();

    private boolean singleSelection = false;

    private void refreshHolders() {
        // getAllHolders skips holders that were collected or now sit at another position.
        for (Selectable holder : holders.getAllHolders()) {
            bindHolder(holder);
        }
    }

    /**
     * Every holder still valid is rebound so it shows the new mode.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        refreshHolders();
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isSingleSelection() {
        return this.singleSelection;
    }

    public boolean isCheckVisible() {
        return checkVisible;
    }

    private void bindHolder(Selectable holder) {
        if (holder == null) {
            return;
        }

        holder.setSelectionMode(selectionMode);
        // Positions never written read as false.
        holder.setActivated(selectedItems.get(holder.getPosition()));
    }

    public void setCheckVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
    }

    public boolean isSelected(int position, long id) {
        return selectedItems.get(position);
    }

    public void setSelected(int position, long id, boolean selected) {
        selectedItems.put(position, selected);
        // getHolder returns null when no live holder sits at this position; bindHolder then does
        // nothing, and the holder gets the flag when it next registers.
        bindHolder(holders.getHolder(position));

        // Example: position 2 is selected and setSelected(5, id, true) runs; 5 is set true, the
        // loop finds key 2 true, writes false and rebinds its holder. Writing to an existing key
        // does not change the array size, so indexing stays valid.
        if (singleSelection && selected) {
            // When single selection is enabled, need to make sure only one is selected
            for (int i = 0; i < selectedItems.size(); i++) {
                int key = selectedItems.keyAt(i);
                if (key == position) {
                    continue;
                }
                if (selectedItems.get(key)) {
                    selectedItems.put(key, false);
                    bindHolder(holders.getHolder(key));
                }
            }
        }
    }

    /**
     * Results come in ascending position order because SparseBooleanArray keeps its keys sorted;
     * false entries are skipped.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> selectedPositions = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                selectedPositions.add(selectedItems.keyAt(i));
            }
        }
        return selectedPositions;
    }

    /**
     * Outside selection mode nothing changes and false is returned; PageViewHolder treats false as
     * a plain click.
     */
    public boolean toggleSelected(int position, long id) {
        if (selectionMode) {
            setSelected(position, id, !isSelected(position, id));
            return true;
        }
        return false;
    }

    /**
     * The flags are cleared before leaving selection mode rebinds the holders, so none stays
     * activated.
     */
    public void clearSelection() {
        selectedItems.clear();
        setSelectionMode(false);
    }

    public void registerHolder(Selectable holder, int position, long id) {
        // A later registration at the same position replaces the earlier weak entry.
        holders.putHolder(holder, position);
        // Need to make sure that after item is re-bound updated selection flags are applied
        bindHolder(holder);
    }

    public boolean handleClick(Selectable holder) {
        return toggleSelected(holder.getPosition(), holder.getItemId());
    }

}
