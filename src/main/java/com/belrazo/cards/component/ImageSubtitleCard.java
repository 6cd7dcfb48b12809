/*
 * Card with a title, subtitle and an image that Glide loads from the entity's URL with no
 * transformation, in the feed or detail layout.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

public class ImageSubtitleCard extends BaseCard{
    public ImageSubtitleCard(Context context, ComponentEntity componentEntity, String viewType, boolean enabled) {
        super(context, componentEntity, viewType,enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_hc_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_hc_1_d;
    }

    @Override
    public void bindViews() {
        ImageView icImg = this.findViewById(R.id.image_view);
        TextView tvTitle = this.findViewById(R.id.tv_title);
        TextView tvSubTitle = this.findViewById(R.id.tv_subtitle);

        if (this.entity != null) {
            tvTitle.setText(this.entity.getTitle());
            tvSubTitle.setText(this.entity.getSubtitle());
            String url = this.entity.getImg_url();
            // The load is asynchronous, so the image view fills in when Glide finishes. The URL is
            // passed unchecked, which leaves an empty or null value to Glide's own handling.
            Glide.with(this).load(url).into(icImg);
        }
    }
}
