/*
 * Media block that fills itself according to the entity's media type and keeps an aspect ratio
 * given by the subclass. The constructor stores the entity and listener before building content:
 * an image, a video thumbnail with a play button, a host-supplied file image, or a chart, all over
 * a branding-color background. Clicks and file loading go to the factory listener, which may be
 * null. Unlike BaseCard, it has no view type or enabled state.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.widget.ChartViewFactory;

public abstract class MediaCard extends RelativeLayout {

    /**
     * Width divided by height. A value of zero or below turns off the fixed ratio in onMeasure.
     */
    public abstract double getRatio();

    /**
     * Must be non-null, because setupMedia reads its type without a check.
     */
    private ComponentEntity entity;
    private CardsFactory.CardsFactoryActionListener listener;

    public MediaCard(Context context, ComponentEntity componentEntity, CardsFactory.CardsFactoryActionListener actionListener) {
        super(context);
        this.entity = componentEntity;
        this.listener = actionListener;
        setupMedia(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final double ratio = getRatio();
        if (ratio > 0.0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // Sizes are reduced by padding before the ratio is applied, and the exact specs handed
            // to super are built from these reduced values.
            int width = widthSize - getPaddingLeft() - getPaddingRight();
            int height = heightSize - getPaddingBottom() - getPaddingTop();

            // Example with a ratio of 2.0 and an exact width of 1000 with no padding: height is
            // (int)(1000 / 2.0 + 0.5) = 500, where + 0.5 rounds to the nearest pixel. If neither
            // dimension is exact, both keep the padded-down sizes from their specs.
            if (widthMode == MeasureSpec.EXACTLY) {
                height = (int) ((double) width / ratio + 0.5);
            } else if (heightMode == MeasureSpec.EXACTLY) {
                width = (int) ((double) height * ratio + 0.5);
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void setupMedia(Context context) {
        // The background is set before any content is added, so it shows behind the content, and
        // on its own when nothing is added, as for maps.
        setBackgroundColor(getResources().getColor(R.color.card_branding_color));
        if (entity.getType() == CardsDef.MediaType.img_url) {
            LayoutInflater.from(context).inflate(R.layout.layout_media_image, this, true);
            ImageView imgView = findViewById(R.id.image_view);
            com.bumptech.glide.Glide.with(this).load(entity.getUrl()).into(imgView);
        } else if (entity.getType() == CardsDef.MediaType.video_url) {
            LayoutInflater.from(context).inflate(R.layout.layout_media_video, this, true);
            ImageView imgView = findViewById(R.id.image_view);
            // The play button does nothing itself; it passes the clicked view and the media URL to
            // the listener, if there is one.
            findViewById(R.id.iv_video_play).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    if (listener != null)
                        listener.onVideoPlayButtonClick(paramView, entity.getUrl());
                }
            });
            com.bumptech.glide.Glide.with(this).load(entity.getUrl()).into(imgView);
        } else if (entity.getType() == CardsDef.MediaType.file) {
            LayoutInflater.from(context).inflate(R.layout.layout_media_image, this, true);
            ImageView imgView = findViewById(R.id.image_view);
            // Only the host fills a file image; with no listener the view stays empty.
            if (listener != null)
                listener.setFileImageView(imgView, entity.getFile_id());
        } else if (entity.getType() == CardsDef.MediaType.map) {
            // map media is not rendered
        } else if (entity.getType() == CardsDef.MediaType.graph) {
            ChartViewFactory factory = new ChartViewFactory();
            View chartView = factory.createChart(context, entity);
            // The chart is sized to fill this card.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            chartView.setLayoutParams(params);
            addView(chartView);
        }
    }
}
