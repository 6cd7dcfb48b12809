/*
 * A single-button card like OneButtonCard, but with one layout shared by feed and detail.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.Button;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class OneButtonSharedLayoutCard extends ButtonActionCard {
    public OneButtonSharedLayoutCard(Context context, ComponentEntity entity, String viewType, boolean isEditable, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, viewType, isEditable, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ae_1;
    }

    @Override
    public int getDetailLayoutId() {
        // The same layout id in both modes means the view type never changes what is shown.
        return R.layout.layout_ae_1;
    }

    @Override
    public void bindViews() {
        Button button_1 = (Button) findViewById(R.id.button_1);
        if (entity != null) {
            List<ButtonEntity> buttonEntities = entity.getButtons();
            // Only entry 0 is bound. A null or empty list leaves the button with no text, tag or
            // listener.
            if (buttonEntities != null && !buttonEntities.isEmpty()) {
                button_1.setText(buttonEntities.get(0).getTitle());
                button_1.setTag(buttonEntities.get(0));
                button_1.setOnClickListener(this);
            }
        }
    }
}
