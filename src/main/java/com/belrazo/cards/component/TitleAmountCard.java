/*
 * Card with a title, currency and amount whose color follows the entity's amount color (black or
 * brand), inflated from its own feed and detail layouts.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

public class TitleAmountCard extends BaseCard {
    public TitleAmountCard(Context context, ComponentEntity componentEntity, String viewType, boolean enabled) {
        super(context, componentEntity, viewType,enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bg_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bg_1_d;
    }

    @Override
    public void bindViews() {
        TextView tv_title = this.findViewById(R.id.tv_title);
        TextView tv_currency = this.findViewById(R.id.tv_currency);
        TextView tv_amount = this.findViewById(R.id.tv_amount);

        if (this.entity != null) {
            tv_title.setText(this.entity.getTitle());
            tv_currency.setText(this.entity.getCurrency());
            tv_amount.setText(this.entity.getAmount());
            // Starts at card_text_color_5, which the black branch repeats. Only brand gives a
            // different color; green, red or no color keep this default.
            int color = getResources().getColor(R.color.card_text_color_5);
            if (this.entity.getAmount_color() == CardsDef.Color.black)
                color = getResources().getColor(R.color.card_text_color_5);
            else if (this.entity.getAmount_color() == CardsDef.Color.brand) {
                // getsBrandingColor is used when nonzero. A value of 0 means no branding color was
                // set, so the card_branding_color resource is used instead.
                color = CardsFactory.getsBrandingColor() != 0 ? CardsFactory.getsBrandingColor() : getResources().getColor(R.color.card_branding_color);;
            }

            tv_amount.setTextColor(color);
        }
    }
}
