/*
 * RecyclerView that builds an AdapterContextMenuInfo for a long-pressed child and returns it from
 * getContextMenuInfo, so context-menu handlers can tell which item was pressed.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

public class MXRecyclerView extends RecyclerView {

    private AdapterView.AdapterContextMenuInfo contextMenuInfo;

    public MXRecyclerView(Context context) {
        super(context);
    }

    public MXRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MXRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // Null until the first long press; after that it holds the most recently pressed child.
        return contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        // Save the clicked view information for supporting context menu in RecyclerView.
        final int longPressPosition = getChildAdapterPosition(originalView);
        // Saved before the super call, because that call starts menu creation, which reads
        // getContextMenuInfo. The position is NO_POSITION (-1) when the view has no adapter
        // position, and the id is NO_ID unless the adapter has stable ids.
        final long longPressId = getChildItemId(originalView);
        contextMenuInfo = new AdapterView.AdapterContextMenuInfo(originalView, longPressPosition, longPressId);
        return super.showContextMenuForChild(originalView);
    }
}
