/*
 * Card showing a title, currency and amount, with the amount colored from the entity's color
 * field. It binds the same way as TitleAmountCard but uses its own layouts.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

public class TitleAmountAltCard extends BaseCard {
    public TitleAmountAltCard(Context context, ComponentEntity componentEntity, String viewType, boolean enabled) {
        super(context, componentEntity, viewType,enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bh_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bh_1_d;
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
            // The default is card_text_color_5, and black sets the same value. Only brand changes
            // the result, so any other color, such as green or red, keeps the default.
            int color = getResources().getColor(R.color.card_text_color_5);
            if (this.entity.getAmount_color() == CardsDef.Color.black)
                color = getResources().getColor(R.color.card_text_color_5);
            else if (this.entity.getAmount_color() == CardsDef.Color.brand) {
                // A factory branding color of 0 is read as unset and falls back to the
                // card_branding_color resource.
                color = CardsFactory.getsBrandingColor() != 0 ? CardsFactory.getsBrandingColor() : getResources().getColor(R.color.card_branding_color);;
            }

            tv_amount.setTextColor(color);
        }
    }
}
