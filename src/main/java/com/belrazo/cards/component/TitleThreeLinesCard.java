/*
 * A card with a title and up to three optional lines, using separate feed and detail layouts.
 * bindViews sets the title, then fills each line only when its text is non-empty.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

public class TitleThreeLinesCard extends BaseCard {

    public TitleThreeLinesCard(Context context, ComponentEntity entity, String viewType, boolean isEditable) {
        super(context, entity, viewType, isEditable);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bb_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bb_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvLine1 = (TextView) findViewById(R.id.tv_line1);
        TextView tvLine2 = (TextView) findViewById(R.id.tv_line2);
        TextView tvLine3 = (TextView) findViewById(R.id.tv_line3);
        if (entity != null) {
            tvTitle.setText(entity.getTitle());
            String line1 = entity.getLine1();
            String line2 = entity.getLine2();
            String line3 = entity.getLine3();
            // TextUtils.isEmpty treats both null and "" as empty, so such lines keep their layout
            // text.
            if (!TextUtils.isEmpty(line1)) {
                tvLine1.setText(line1);
            }

            if (!TextUtils.isEmpty(line2)) {
                tvLine2.setText(line2);
                tvLine2.setVisibility(VISIBLE);
            }

            if (!TextUtils.isEmpty(line3)) {
                tvLine3.setText(line3);
                tvLine3.setVisibility(VISIBLE);
            }
        }
    }
}
