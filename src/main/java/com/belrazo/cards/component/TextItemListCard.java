/*
 * Shows the entity's buttons as a vertical list of clickable text rows. One layout serves feed and
 * detail. bindViews inflates one row per button entry into layout_items, with the entry as tag and
 * this card as click listener.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class TextItemListCard extends ButtonActionCard {
    public TextItemListCard(Context context, ComponentEntity entity, String viewType, boolean isEditable, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, viewType, isEditable, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ai_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ai_1;
    }

    @Override
    public void bindViews() {
        // The container has to exist in the layout, because rows are appended to it.
        LinearLayout layout_items = (LinearLayout) findViewById(R.id.layout_items);
        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            // A null list means there are no rows to add.
            if (buttonEntities == null) {
                return;
            }
            for (ButtonEntity buttonEntity : buttonEntities) {
                // Rows are added one per entry, in list order, after anything already in the
                // container. An empty list adds nothing.
                View itemLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_ai_1_item, null, false);
                // The item layout's root view has to be a TextView, or this cast throws.
                TextView tv = (TextView) itemLayout;
                tv.setText(buttonEntity.getTitle());
                tv.setTag(buttonEntity);
                tv.setOnClickListener(this);
                layout_items.addView(itemLayout);
            }
        }
    }
}
