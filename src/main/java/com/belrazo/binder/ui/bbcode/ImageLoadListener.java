/*
 * Glide request listener for one inline image in a FlexibleRichTextView; it holds the target view,
 * the size that view should take, and the image's link and url. On failure it turns the view into
 * a padded, centred placeholder on a white background. On success it sizes the view, places it
 * according to its alignment, shows the drawable stretched to fit, and makes it clickable through
 * ImageClickListener. Both callbacks return false, so Glide still goes on to update the target
 * itself.
 */
package com.belrazo.binder.ui.bbcode;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.common.framework.R;

class ImageLoadListener implements RequestListener<Drawable> {

    final FlexibleRichTextView richTextView;
    final AlignedImageView imageView;
    /**
     * Width and height used directly as the layout params once the image has loaded.
     */
    final int width;
    final int height;
    final String imageLink;
    final String imageUrl;

    ImageLoadListener(FlexibleRichTextView richTextView, AlignedImageView imageView, int width, int height, String imageLink, String imageUrl) {
        this.richTextView = richTextView;
        this.imageView = imageView;
        this.width = width;
        this.height = height;
        this.imageLink = imageLink;
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (imageView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            // Values of 32 for the sides and 16 for top and bottom are passed through
            // ViewUtils.dpToPx with the text view's context before they are used as padding.
            int left = ViewUtils.dpToPx(richTextView.context, 32.0f);
            int right = ViewUtils.dpToPx(richTextView.context, 32.0f);
            int top = ViewUtils.dpToPx(richTextView.context, 16.0f);
            int bottom = ViewUtils.dpToPx(richTextView.context, 16.0f);
            imageView.setPadding(left, top, right, bottom);

            imageView.setLayoutParams(params);
            imageView.setBackgroundColor(richTextView.getResources().getColor(R.color.white));
        }
        return false;
    }



    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Clears the white background a failed load may have set, so it does not stay behind the
        // loaded image.
        imageView.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);
        // Centring is always added, so the check for alignment 100 repeats the same rule; for
        // alignment 102 a parent-right rule is added alongside it.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        if (imageView.alignment == 100) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        if (imageView.alignment == 102) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(resource);
        // FIT_XY stretches the drawable to exactly the width and height set above, whatever its
        // own aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The click listener is attached only after a successful load, so the failure placeholder
        // gets no listener here.
        imageView.setOnClickListener(new ImageClickListener(this));
        return false;
    }
}
