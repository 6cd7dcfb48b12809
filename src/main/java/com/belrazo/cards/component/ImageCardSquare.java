/*
 * Media card whose only change from MediaCard is a ratio of 1, which makes width and height equal.
 */
package com.belrazo.cards.component;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

public class ImageCardSquare extends MediaCard {
    public ImageCardSquare(Context context, ComponentEntity entity, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, listener);
    }

    @Override
    public double getRatio() {
        // The int 1 is widened to the double 1.0.
        return 1;
    }
}
