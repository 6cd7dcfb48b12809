/*
 * Card with a title and an image that Glide always crops to a circle, whatever shape the entity
 * names.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

public class ImageTitleCard extends BaseCard {
    public ImageTitleCard(Context context, ComponentEntity componentEntity, String viewType, boolean enabled) {
        super(context, componentEntity, viewType,enabled);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_he_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_he_1_d;
    }

    @Override
    public void bindViews() {
        // No subtitle view is looked up; only image_view and tv_title are bound.
        ImageView icImg = this.findViewById(R.id.image_view);
        TextView tvTitle = this.findViewById(R.id.tv_title);

        if (this.entity != null) {
            tvTitle.setText(this.entity.getTitle());
            String url = this.entity.getImg_url();
            // The circleCropTransform options are applied to every load here, so this card never
            // reads the entity's image shape field.
            Glide.with(this).load(url).apply(RequestOptions.circleCropTransform()).into(icImg);
        }
    }
}
