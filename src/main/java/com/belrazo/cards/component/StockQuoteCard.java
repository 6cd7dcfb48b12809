/*
 * Stock quote card showing the symbol, amount, variation percentage, subtitle and label, with the
 * amount colored by the factory's branding color.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

public class StockQuoteCard extends BaseCard {
    public StockQuoteCard(Context context, ComponentEntity componentEntity, String viewType, boolean enabled) {
        super(context, componentEntity, viewType, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bi_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bi_1_d;
    }

    @Override
    public void bindViews() {
        TextView tv_symbol = this.findViewById(R.id.tv_symbol);
        TextView tv_amount = this.findViewById(R.id.tv_amount);
        TextView tv_variation = this.findViewById(R.id.tv_variation);
        TextView tv_subtitle = this.findViewById(R.id.tv_subtitle);
        TextView tv_label = this.findViewById(R.id.tv_label);

        if (this.entity != null) {
            tv_symbol.setText(this.entity.getSymbol());
            tv_amount.setText(this.entity.getAmount());
            // getVariation is dereferenced directly, so the entity must carry a variation object.
            tv_variation.setText(this.entity.getVariation().getPercentage());
            tv_subtitle.setText(this.entity.getSubtitle());
            tv_label.setText(this.entity.getLabel());
        }

        // A branding color of 0 counts as unset and falls back to the card_branding_color
        // resource. This tint is set outside the entity check, so it runs even when entity is
        // null.
        int color = CardsFactory.getsBrandingColor() != 0 ? CardsFactory.getsBrandingColor() : getResources().getColor(R.color.card_branding_color);;
        tv_amount.setTextColor(color);
    }
}
