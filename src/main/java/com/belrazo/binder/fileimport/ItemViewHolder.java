/*
 * Holds the title and icon views of one list cell, looked up by id once when the holder is created
 * so binding never searches the cell again.
 */
package com.belrazo.binder.fileimport;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.common.framework.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    final ImageView iconView;
    final TextView titleView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.item_text);
        iconView = (ImageView) itemView.findViewById(R.id.item_icon);
    }
}
