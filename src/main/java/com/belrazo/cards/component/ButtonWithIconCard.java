/*
 * A card with one text button followed by one icon button. Both views come from one layout for
 * feed and detail. bindViews takes entries 0 and 1 of the entity's button list, tags each view
 * with its entry and registers this card as their click listener.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class ButtonWithIconCard extends ButtonActionCard {
    public ButtonWithIconCard(Context context, ComponentEntity entity, String viewType, boolean isEditable, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, viewType, isEditable, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ag_1;
    }

    @Override
    public int getDetailLayoutId() {
        // Feed and detail return the same layout, so the two views are found in either mode.
        return R.layout.layout_ag_1;
    }

    @Override
    public void bindViews() {
        Button button_1 = (Button) findViewById(R.id.button_1);
        ImageButton img_button_1 = (ImageButton) findViewById(R.id.img_button_1);
        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            // A null or empty list leaves both buttons as inflated, with no tag or listener.
            if (buttonEntities != null && !buttonEntities.isEmpty()) {
                button_1.setText(buttonEntities.get(0).getTitle());
                // The entry is stored as the tag so that the one shared listener, this card, can
                // tell which button fired. Entries after index 1 are never read.
                button_1.setTag(buttonEntities.get(0));
                button_1.setOnClickListener(this);

                // Entry 1 is read only when the list holds at least two entries.
                // The icon URL from entry 1 is loaded into the image button by Glide.
                if (buttonEntities.size() > 1) {
                    // Glide.with(View) ties the image request to this card's lifecycle. The
                    // request loads asynchronously, so the icon appears after bindViews returns.
                    Glide.with(ButtonWithIconCard.this)
                            .load(buttonEntities.get(1).getIcon_url())
                            .into(img_button_1);
                    img_button_1.setTag(buttonEntities.get(1));
                    img_button_1.setOnClickListener(this);
                }
            }
        }
    }
}
