/*
 * Handles taps on an inline image after it has loaded, reading the image view, its link and url,
 * and the owning rich text view from the ImageLoadListener that created it.
 */
package com.belrazo.binder.ui.bbcode;

import android.view.View;

import com.belrazo.common.framework.R;

class ImageClickListener implements View.OnClickListener {

    final ImageLoadListener loadListener;

    ImageClickListener(ImageLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onClick(View v) {
        // With image clicks enabled, the link and url are stored as view tags before onImageClick
        // is called, so the receiver can read them from the tapped view. With image clicks
        // disabled, the tap is passed on as a plain click. When no listener is set, nothing
        // happens.
        if (loadListener.richTextView.clickListener != null && loadListener.richTextView.imageClickEnabled) {
            // check the tapped imageView
            loadListener.imageView.setTag(R.id.tag_img_link, loadListener.imageLink);
            loadListener.imageView.setTag(R.id.tag_img_url, loadListener.imageUrl);

            loadListener.richTextView.clickListener.onImageClick(loadListener.imageView);
        } else if (!loadListener.richTextView.imageClickEnabled && loadListener.richTextView.clickListener != null) {
            loadListener.richTextView.clickListener.onClick(loadListener.imageView);
        }
    }
}
