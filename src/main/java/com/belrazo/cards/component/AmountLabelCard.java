/*
 * Shows a titled money amount. It gives the base class a feed layout and a detail layout, then
 * fills title, subtitle, currency, amount and label from the entity and colours the amount. When
 * the entity is null, every view keeps the text and colour its layout gives it.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

public class AmountLabelCard extends BaseCard {
    public AmountLabelCard(Context context, ComponentEntity entity, String viewType, boolean isEditable) {
        super(context, entity, viewType, isEditable);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_be_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_be_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        TextView tvCurrency = (TextView) findViewById(R.id.tv_currency);
        TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
        TextView tvLabel = (TextView) findViewById(R.id.tv_label);
        // Only an entity that is present is read. The five text views are looked up first and must
        // exist in both layouts.
        if (entity != null) {
            tvTitle.setText(entity.getTitle());
            tvSubTitle.setText(entity.getSubtitle());
            tvCurrency.setText(entity.getCurrency());
            tvAmount.setText(entity.getAmount());
            tvLabel.setText(entity.getLabel());
            // Any amount_color other than green or red, null included, keeps this colour. For
            // example, blue or brand gives card_text_color_2, and green gives card_color_green.
            int resId = R.color.card_text_color_2;
            if (entity.getAmount_color() == CardsDef.Color.green) {
                resId = R.color.card_color_green;
            } else if (entity.getAmount_color() == CardsDef.Color.red) {
                resId = R.color.card_color_red;
            }
            // The branch only picks a colour resource id. It is turned into a colour value here,
            // once, through the card's resources.
            tvAmount.setTextColor(getResources().getColor(resId));
        }
    }
}
