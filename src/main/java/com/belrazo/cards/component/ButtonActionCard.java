/*
 * Card base whose clicks on tagged buttons are forwarded to a factory listener as a button type
 * plus payload. The listener is assigned only after the super constructor returns, so it is still
 * null while bindViews runs.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.view.View;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

public abstract class ButtonActionCard extends BaseCard implements View.OnClickListener {
    private CardsFactory.CardsFactoryActionListener listener;

    public ButtonActionCard(Context context, ComponentEntity componentEntity, String viewType, boolean enabled, CardsFactory.CardsFactoryActionListener actionListener) {
        super(context, componentEntity, viewType,enabled);
        this.listener = actionListener;
    }

    //implements View.OnClickListener
    @Override
    public void onClick(View v) {
        // Each clicked view's tag must be a ButtonEntity or null; a null tag is ignored.
        ButtonEntity buttonEntity = (ButtonEntity) v.getTag();
        if (buttonEntity != null) {
            CardsDef.ButtonType type = buttonEntity.getType();
            if (listener != null)
                listener.onActionPerform(type, buttonEntity.getPayload());
        }
    }
}
