/*
 * Base holder for RecyclerView rows: the constructor makes the whole row clickable and hands each
 * tap, with the holder's current adapter position, to the subclass's onItemClick.
 */
package com.belrazo.mepsdk.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 方便点击事件的实现
 */
public abstract class ItemClickViewHolder extends RecyclerView.ViewHolder {

    public abstract void onItemClick(View view, int position);

    public abstract void bindItem(Object object, int position, int actionId);

    public ItemClickViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition() can be RecyclerView.NO_POSITION (-1), so onItemClick must
                // handle it.
                onItemClick(itemView, getAdapterPosition());
            }
        });
    }
}
