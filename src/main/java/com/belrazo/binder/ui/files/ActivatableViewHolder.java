/*
 * Keeps a row's selected state in the item view's own activated flag, so SelectionManager can
 * restyle it through setActivated and a click handler can read it back with isActivated.
 */
package com.belrazo.binder.ui.files;

import android.view.View;

public class ActivatableViewHolder extends SelectableViewHolder implements Selectable {

    /**
     * Set by SelectionManager.bindHolder on every rebind and mode change.
     */
    private boolean selectionMode = false;

    public ActivatableViewHolder(View itemView, SelectionManager selectionManager) {
        super(itemView, selectionManager);
    }

    @Override
    public void setActivated(boolean status) {
        itemView.setActivated(status);
    }

    public boolean isActivated() {
        return itemView.isActivated();
    }

    @Override
    public void setSelectionMode(boolean enabled) {
        boolean oldValue = selectionMode;
        selectionMode = enabled;
    }
}
