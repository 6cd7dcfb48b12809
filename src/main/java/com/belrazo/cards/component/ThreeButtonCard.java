/*
 * A card with up to three text buttons and their dividers. bindViews sets up the optional buttons
 * 3 and 2 first, making each one and its divider visible when the list is long enough. It then
 * always binds button 1. Every bound button is tagged with its entry and handled by this card's
 * listener.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class ThreeButtonCard extends ButtonActionCard {
    public ThreeButtonCard(Context context, ComponentEntity entity, String viewType, boolean isEditable, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, viewType, isEditable, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_aa_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_aa_1_d;
    }

    @Override
    public void bindViews() {
        Button button_1 = (Button) findViewById(R.id.button_1);
        Button button_2 = (Button) findViewById(R.id.button_2);
        Button button_3 = (Button) findViewById(R.id.button_3);
        // Either divider may be missing from a layout. findViewById then returns null, which is
        // why both are checked before use.
        View divider_2 = findViewById(R.id.divider_2);
        View divider_3 = findViewById(R.id.divider_3);
        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            // A null or empty list leaves all three buttons as inflated and binds none of them.
            if (buttonEntities != null && !buttonEntities.isEmpty()) {
                // The card only ever reveals views. With two entries, button_2 and divider_2
                // become visible while button_3 and divider_3 keep their layout visibility.
                if (buttonEntities.size() >= 3) {
                    button_3.setText(buttonEntities.get(2).getTitle());
                    button_3.setTag(buttonEntities.get(2));
                    button_3.setOnClickListener(this);
                    button_3.setVisibility(VISIBLE);
                    if (divider_3 != null) {
                        divider_3.setVisibility(VISIBLE);
                    }
                }
                if (buttonEntities.size() >= 2) {
                    button_2.setText(buttonEntities.get(1).getTitle());
                    button_2.setTag(buttonEntities.get(1));
                    button_2.setOnClickListener(this);
                    button_2.setVisibility(VISIBLE);
                    if (divider_2 != null) {
                        divider_2.setVisibility(VISIBLE);
                    }
                }
                // Button 1 is always bound once the list is non-empty and its visibility is never
                // changed. Entries after index 2 are ignored.
                button_1.setText(buttonEntities.get(0).getTitle());
                button_1.setTag(buttonEntities.get(0));
                button_1.setOnClickListener(this);
            }
        }
    }
}
