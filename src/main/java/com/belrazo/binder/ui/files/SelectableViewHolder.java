/*
 * Ties each rebound list holder to a SelectionManager: when RebindReportingHolder reports a
 * rebind, the holder registers itself under its current position and item id, and that
 * registration reapplies its selection state.
 */
package com.belrazo.binder.ui.files;

import android.support.v7.widget.RebindReportingHolder;
import android.view.View;

public abstract class SelectableViewHolder extends RebindReportingHolder implements Selectable {

    protected final SelectionManager selectionManager;

    public SelectableViewHolder(View itemView, SelectionManager selectionManager) {
        super(itemView);
        this.selectionManager = selectionManager;
    }

    public void registerWithManager() {
        // With no manager the holder is never tracked or restyled.
        if (selectionManager != null) {
            selectionManager.registerHolder(this, getPosition(), getItemId());
        }
    }

    @Override
    protected void onRebind() {
        registerWithManager();
    }
}
