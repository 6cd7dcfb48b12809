/*
 * Amount card with a title, subtitle, currency, amount and a badge label, where the amount is
 * tinted from the entity's color field. The feed and detail getters return the same layout, so the
 * view type passed to BaseCard has no visible effect.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.widget.ExUnreadBadgeTextView;

public class LabeledAmountCard extends BaseCard {

    public LabeledAmountCard(Context context, ComponentEntity componentEntity, String viewType, boolean enabled) {
        super(context, componentEntity, viewType, enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_be_4_d;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_be_4_d;
    }

    @Override
    public void bindViews() {
        TextView tv_title = this.findViewById(R.id.tv_title);
        TextView tv_subtitle = this.findViewById(R.id.tv_subtitle);
        TextView tv_currency = this.findViewById(R.id.tv_currency);
        TextView tv_amount = this.findViewById(R.id.tv_amount);
        // The badge view accepts either a numeric count or plain text, which the label handling
        // below relies on.
        ExUnreadBadgeTextView tv_label = this.findViewById(R.id.tv_label);
        if (this.entity != null) {
            tv_title.setText(this.entity.getTitle());
            tv_subtitle.setText(this.entity.getSubtitle());
            tv_currency.setText(this.entity.getCurrency());
            tv_amount.setText(this.entity.getAmount());
            // A numeric label sets the badge count; any other label is shown as it is, and an
            // empty label leaves the badge unset.
            if (!TextUtils.isEmpty(this.entity.getLabel())) {
                // For example, "7" sets a count of 7, while "New", " 5" or "99999999999" (beyond
                // int range) throw NumberFormatException and are shown as text.
                try {
                    tv_label.setUnreadCount(Integer.parseInt(this.entity.getLabel()));
                } catch (NumberFormatException e) {
                    tv_label.setText(this.entity.getLabel());
                }
            }
            // Default tint unless the color is green or red; any other value keeps it.
            int colorRes = R.color.card_text_color_2;
            if (this.entity.getAmount_color() == CardsDef.Color.green)
                colorRes = R.color.card_color_green;
            else if (this.entity.getAmount_color() == CardsDef.Color.red)
                colorRes = R.color.card_color_red;

            tv_amount.setTextColor(getResources().getColor(colorRes));
        }
    }
}
