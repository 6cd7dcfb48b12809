package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The recycler view with item context menus under the name the flow screens use; the meet
 * participant list's ContextMenuRecyclerView holds it.
 */
public class ContextMenuRecyclerView extends com.belrazo.binder.ui.meet.participant.ContextMenuRecyclerView {

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
