/*
 * Media card whose only change from MediaCard is a 16:9 ratio.
 */
package com.belrazo.cards.component;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

public class ImageCard16x9 extends MediaCard {
    public ImageCard16x9(Context context, ComponentEntity entity, CardsFactory.CardsFactoryActionListener listener) {
        super(context, entity, listener);
    }

    @Override
    public double getRatio() {
        // Both operands are doubles, so this gives about 1.778 and not integer division.
        return 16.0/9.0;
    }
}
