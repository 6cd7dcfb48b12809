/*
 * Shows an amount with its percentage change. It fills title, subtitle, currency and amount, then
 * shows the variation percentage with a colour and an up or down arrow. The same colour resource
 * is used for the percentage text and for tinting the arrow.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.entity.VariationEntity;

public class VariationCard extends BaseCard {
    public VariationCard(Context context, ComponentEntity entity, String viewType, boolean isEditable) {
        super(context, entity, viewType, isEditable);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bd_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bd_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        TextView tvCurrency = (TextView) findViewById(R.id.tv_currency);
        TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
        TextView tvPercentage = (TextView) findViewById(R.id.tv_percentage);
        ImageView imageView = (ImageView) findViewById(R.id.image_view);
        if (entity != null) {
            tvTitle.setText(entity.getTitle());
            tvSubTitle.setText(entity.getSubtitle());
            tvCurrency.setText(entity.getCurrency());
            tvAmount.setText(entity.getAmount());
            // An entity that is present must carry a variation, because it is dereferenced without
            // a check.
            VariationEntity variation = entity.getVariation();
            // The percentage's string form is followed by a percent sign. For example, a value of
            // 12.5 shows as "12.5%".
            tvPercentage.setText(variation.getPercentage() + "%");
            // Red is the default, so any colour other than green gives red, null included. The red
            // branch below therefore changes nothing.
            int resId = R.color.card_color_red;
            if (variation.getColor() == CardsDef.Color.green) {
                resId = R.color.card_color_green;
            } else if (variation.getColor() == CardsDef.Color.red) {
                resId = R.color.card_color_red;
            }
            tvPercentage.setTextColor(getResources().getColor(resId));
            // Only up chooses the up arrow. Down, and a null direction, both give ic_arrow_down.
            imageView.setImageResource(variation.getArrow_direction() == CardsDef.ArrowDirection.up ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
            // The multiply value 0xFF000000 has zero RGB channels, and LightingColorFilter ignores
            // alpha. Every pixel's colour therefore becomes the chosen colour, while its alpha
            // stays as drawn.
            imageView.setColorFilter(new LightingColorFilter(0xFF000000, getResources().getColor(resId)));
        }
    }
}
