/*
 * Media card whose only change from MediaCard is a 4:3 ratio.
 */
package com.belrazo.cards.component;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

public class ImageCard4x3 extends MediaCard {
    public ImageCard4x3(Context context, ComponentEntity entity, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, listener);
    }

    @Override
    public double getRatio() {
        // Double division gives about 1.333. Integer division here would give 1.
        return 4.0/3.0;
    }
}
