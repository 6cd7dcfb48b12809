package com.belrazo.binder.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder that binds through bind/onItemSelected and, when clickable, reports a click on its
 * item view with the holder's current adapter position.
 */
public class ClickableViewHolder extends RecyclerView.ViewHolder {

    public ClickableViewHolder(View itemView) {
        this(itemView, true);
    }

    public ClickableViewHolder(View itemView, boolean clickable) {
        super(itemView);
        if (clickable) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClick(v, position);
                    }
                }
            });
        }
    }

    /**
     * Binds the item at position; by default the holder's onItemSelected does the work.
     */
    public void bind(int position) {
        onItemSelected(position);
    }

    public void onItemSelected(int position) {
    }

    public void onItemClick(View v, int position) {
    }
}
