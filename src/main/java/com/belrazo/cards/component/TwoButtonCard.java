/*
 * A card with up to two text buttons and separate feed and detail layouts. Entry 0 fills button_1
 * and entry 1 fills button_2. Each is tagged with its entry and sends clicks to this card.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.Button;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class TwoButtonCard extends ButtonActionCard {
    public TwoButtonCard(Context context, ComponentEntity entity, String viewType, boolean isEditable, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, viewType, isEditable, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_af_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_af_1_d;
    }

    @Override
    public void bindViews() {
        // Both buttons have to exist in both layouts, because each is dereferenced when its entry
        // is present.
        Button button_1 = (Button) findViewById(R.id.button_1);
        Button button_2 = (Button) findViewById(R.id.button_2);
        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            // A null or empty list leaves both buttons with no text, tag or listener. Entries
            // after index 1 are never read.
            if (buttonEntities != null && !buttonEntities.isEmpty()) {
                button_1.setText(buttonEntities.get(0).getTitle());
                button_1.setTag(buttonEntities.get(0));
                button_1.setOnClickListener(this);

                // The second button is bound only when the list has a second entry.
                if (buttonEntities.size() > 1) {
                    button_2.setText(buttonEntities.get(1).getTitle());
                    button_2.setTag(buttonEntities.get(1));
                    button_2.setOnClickListener(this);
                }
            }
        }
    }
}
