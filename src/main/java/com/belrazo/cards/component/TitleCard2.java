/*
 * Minimal card that shows only the entity's title, in a feed or detail layout chosen by BaseCard
 * from the view type.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

public class TitleCard2 extends BaseCard {
    public TitleCard2(Context context, ComponentEntity componentEntity, String viewType, boolean enabled) {
        super(context, componentEntity, viewType, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_hd_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_hd_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = this.findViewById(R.id.tv_title);
        if (this.entity != null) {
            // The title is the only entity field read here; nothing else in the layout is bound.
            tvTitle.setText(this.entity.getTitle());
        }
    }
}
