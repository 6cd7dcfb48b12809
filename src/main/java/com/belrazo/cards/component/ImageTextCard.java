/*
 * Card with a title, subtitle and a Glide-loaded image whose crop depends on the entity's image
 * shape: round images are cropped to a circle, and all others are center-cropped.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

public class ImageTextCard extends BaseCard {
    public ImageTextCard(Context context, ComponentEntity componentEntity, String viewType, boolean enabled) {
        super(context, componentEntity, viewType,enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ha_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ha_1_d;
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
            RequestOptions requestOptions;
            // Only the round shape gets the circle; any other shape value, or none, takes the
            // centerCrop branch.
            if (this.entity.getImg_shape() == CardsDef.ImageShape.round) {
                requestOptions = RequestOptions.circleCropTransform();
            } else {
                // A fresh RequestOptions is built so centerCrop can be set on it before it is
                // applied to the request below.
                requestOptions = new RequestOptions();
                requestOptions.centerCrop();
            }
            // The options are applied before into, which starts the load into icImg.
            Glide.with(this).load(url).apply(requestOptions).into(icImg);
        }
    }
}
