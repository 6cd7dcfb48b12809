/*
 * Renders an amount card: a title, subtitle, currency and amount taken from the entity, with the
 * amount tinted by its color field. BaseCard inflates the feed or detail layout first and then
 * calls bindViews, so every lookup here finds a child of that inflated layout.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

public class AmountCard extends BaseCard {
    public AmountCard(Context context, ComponentEntity componentEntity, String viewType, boolean enabled) {
        super(context, componentEntity, viewType,enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bf_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bf_1_d;
    }

    @Override
    public void bindViews() {
        TextView tv_title = this.findViewById(R.id.tv_title);
        TextView tv_subtitle = this.findViewById(R.id.tv_subtitle);
        TextView tv_currency = this.findViewById(R.id.tv_currency);
        TextView tv_amount = this.findViewById(R.id.tv_amount);

        if (this.entity != null) {
            tv_title.setText(this.entity.getTitle());
            tv_subtitle.setText(this.entity.getSubtitle());
            tv_currency.setText(this.entity.getCurrency());
            tv_amount.setText(this.entity.getAmount());
            // Default tint. Only green and red change it, so any other amount color, or none,
            // keeps this one.
            int colorRes = R.color.card_text_color_2;
            if (this.entity.getAmount_color() == CardsDef.Color.green)
                colorRes = R.color.card_color_green;
            else if (this.entity.getAmount_color() == CardsDef.Color.red)
                colorRes = R.color.card_color_red;

            // colorRes is a resource id, so it is resolved to an actual color here before being
            // applied.
            tv_amount.setTextColor(getResources().getColor(colorRes));
        }
    }
}
