/*
 * A card showing one text, with separate feed and detail layouts.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

public class TextOnlyCard extends BaseCard {

    public TextOnlyCard(Context context, ComponentEntity entity, String viewType, boolean isEditable) {
        super(context, entity, viewType, isEditable);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ba_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ba_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (entity != null) {
            // The view tv_title is filled from the entity's text field, not its title. A null
            // entity leaves the layout's text.
            tvTitle.setText(entity.getText());
        }
    }
}
