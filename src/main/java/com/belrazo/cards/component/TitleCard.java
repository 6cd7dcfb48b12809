/*
 * A card showing only the entity's title, with separate feed and detail layouts.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

public class TitleCard extends BaseCard {
    public TitleCard(Context context, ComponentEntity entity, String viewType, boolean isEditable) {
        super(context, entity, viewType, isEditable);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_hf_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_hf_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // A null entity leaves the layout's text in place.
        if (entity != null)
            tvTitle.setText(entity.getTitle());
    }
}
