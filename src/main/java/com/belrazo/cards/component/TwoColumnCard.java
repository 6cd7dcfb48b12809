/*
 * Shows a left column and a right column side by side, each with a title and up to two optional
 * lines. Separate feed and detail layouts are used. The same fill rule runs for each column.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ColumnEntity;
import com.belrazo.cards.entity.ComponentEntity;

public class TwoColumnCard extends BaseCard {

    public TwoColumnCard(Context context, ComponentEntity entity, String viewType, boolean isEditable) {
        super(context, entity, viewType, isEditable);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bc_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bc_1_d;
    }

    @Override
    public void bindViews() {
        TextView left_title = (TextView) findViewById(R.id.tv_left_title);
        TextView left_line1 = (TextView) findViewById(R.id.tv_left_line_1);
        TextView left_line2 = (TextView) findViewById(R.id.tv_left_line_2);
        TextView right_title = (TextView) findViewById(R.id.tv_right_title);
        TextView right_line1 = (TextView) findViewById(R.id.tv_right_line_1);
        TextView right_line2 = (TextView) findViewById(R.id.tv_right_line_2);
        if (entity != null) {
            // Both columns are dereferenced without a check, so an entity that is present must
            // provide both of them.
            ColumnEntity left_col = entity.getLeft_col();
            ColumnEntity right_col = entity.getRight_col();
            // The title is always set, even to null. The lines below are set only when they have
            // text.
            left_title.setText(left_col.getTitle());
            String line1 = left_col.getLine1();
            String line2 = left_col.getLine2();
            if (!TextUtils.isEmpty(line1)) {
                left_line1.setText(line1);
                left_line1.setVisibility(VISIBLE);
            }
            if (!TextUtils.isEmpty(line2)) {
                left_line2.setText(line2);
                left_line2.setVisibility(VISIBLE);
            }

            // The right column repeats the left column's rules, using its own views.
            right_title.setText(right_col.getTitle());
            String line1_1 = right_col.getLine1();
            String line2_1 = right_col.getLine2();
            if (!TextUtils.isEmpty(line1_1)) {
                right_line1.setText(line1_1);
                right_line1.setVisibility(VISIBLE);
            }
            if (!TextUtils.isEmpty(line2_1)) {
                right_line2.setText(line2_1);
                right_line2.setVisibility(VISIBLE);
            }
        }
    }
}
