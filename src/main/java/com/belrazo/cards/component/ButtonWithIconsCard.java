/*
 * A card with one text button and up to two icon buttons, using one layout for feed and detail.
 * bindViews reads button entries 0, 1 and 2 in order. Entry 0 fills the text button and entries 1
 * and 2 load their icon_url into the image buttons. Each bound view is tagged with its entry and
 * clicks go to this card.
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

public class ButtonWithIconsCard extends ButtonActionCard {
    public ButtonWithIconsCard(Context context, ComponentEntity entity, String viewType, boolean isEditable, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, viewType, isEditable, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ah_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ah_1;
    }

    @Override
    public void bindViews() {
        Button button_1 = (Button) findViewById(R.id.button_1);
        ImageButton img_button_1 = (ImageButton) findViewById(R.id.img_button_1);
        ImageButton img_button_2 = (ImageButton) findViewById(R.id.img_button_2);
        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            // With a null or empty list, none of the three views gets a tag or listener.
            if (buttonEntities != null && !buttonEntities.isEmpty()) {
                if (buttonEntities.size() >= 1) {
                    button_1.setText(buttonEntities.get(0).getTitle());
                    button_1.setTag(buttonEntities.get(0));
                    button_1.setOnClickListener(this);
                }

                // Each icon slot depends only on the list size. With two entries, img_button_1 is
                // bound and img_button_2 keeps its layout state and has no listener. Entries from
                // index 3 on are ignored.
                if (buttonEntities.size() >= 2) {
                    Glide.with(ButtonWithIconsCard.this)
                            .load(buttonEntities.get(1).getIcon_url())
                            .into(img_button_1);
                    img_button_1.setTag(buttonEntities.get(1));
                    img_button_1.setOnClickListener(this);
                }

                // The third entry's icon URL goes to the second image button. The view is offset
                // by one from the list index because index 0 is the text button.
                if (buttonEntities.size() >= 3) {
                    Glide.with(ButtonWithIconsCard.this)
                            .load(buttonEntities.get(2).getIcon_url())
                            .into(img_button_2);
                    img_button_2.setTag(buttonEntities.get(2));
                    img_button_2.setOnClickListener(this);
                }
            }
        }
    }
}
