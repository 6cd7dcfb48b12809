/*
 * Card showing only the entity's title and subtitle, in a feed or detail layout that BaseCard
 * picks from the view type.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

public class TitleSubtitleCard extends BaseCard{
    public TitleSubtitleCard(Context context, ComponentEntity componentEntity, String viewType, boolean enabled) {
        super(context, componentEntity, viewType,enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_hb_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_hb_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = this.findViewById(R.id.tv_title);
        TextView tvSubTitle = this.findViewById(R.id.tv_subtitle);

        // Both texts are set as given; null or empty values go straight to setText with no
        // fallback.
        if (this.entity != null) {
            tvTitle.setText(this.entity.getTitle());
            tvSubTitle.setText(this.entity.getSubtitle());
        }
    }
}
