/*
 * Media card whose only change from MediaCard is a 3:4 ratio.
 */
package com.belrazo.cards.component;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

public class ImageCard3x4 extends MediaCard {
    public ImageCard3x4(Context context, ComponentEntity entity, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, listener);
    }

    @Override
    public double getRatio() {
        // The float quotient 0.75 is exact, so widening it to double loses nothing.
        return 3f/4f;
    }
}
