/*
 * Shows a group's brand as a logo image or, when the group has no logo path, as branding-name
 * text, with one of the two visible. Callers use setLogoStyle after construction: it applies size
 * limits and gravity, then fetches the group asynchronously from the session's binder store and
 * passes it, or the store's current group on error, to bindBrand. bindBrand picks a logo path by
 * gravity and hands the built URI to loadLogo, which loads a bitmap with Glide and sizes the image
 * view according to the limitLogoSize flag stored by setLogoStyle.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.ui.branding.widget.BrandingAdaptionSizeTextView;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;

public class MXCompoundedLogoView extends ConstraintLayout {

    private BrandingAdaptionSizeTextView brandNameView;
    private ImageView logoView;
    /**
     * Set by setLogoStyle and read later when a bitmap arrives; when true the view keeps its
     * max-bounds sizing instead of fixed layout dimensions.
     */
    private boolean limitLogoSize = false;

    /**
     * Only the LEFT bits are tested, so Gravity.START, which contains them, also matches; a
     * horizontal bias of 0 places the logo at the start of its horizontal constraints, and other
     * gravities leave the bias unchanged.
     */
    private void setLogoGravity(int gravity) {
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) logoView.getLayoutParams();
            layoutParams.horizontalBias = 0;
            logoView.setLayoutParams(layoutParams);
        }
    }

    private void setTextGravity(int gravity) {
        brandNameView.setGravity(gravity);
    }

    /**
     * gravity is final because the async callback uses it after this method returns; label gravity
     * applies at once, while the logo appears only after the group fetch and image load complete.
     */
    public void setLogoStyle(final int gravity, boolean limitLogoSize) {
        this.limitLogoSize = limitLogoSize;
        // Max width and height only take effect with adjustViewBounds on, so the logo is capped at
        // 263 by 64 dp while keeping its aspect ratio.
        if (limitLogoSize) {
            logoView.setMaxWidth(ViewUtils.dpToPx(getContext(), 263));
            logoView.setMaxHeight(ViewUtils.dpToPx(getContext(), 64));
            logoView.setAdjustViewBounds(true);
        }
        setTextGravity(gravity);
        setLogoGravity(gravity);
        SessionManager.getInstance().getBinderStore().fetchGroup(new Callback<GroupEntity>() {
            @Override
            public void onCompleted(GroupEntity item) {
                bindBrand(item, gravity);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // On a failed fetch the store's current group is bound instead, so the brand still
                // renders from data already held.
                bindBrand(SessionManager.getInstance().getBinderStore().getCurrentGroup(), gravity);
            }
        });
    }

    public MXCompoundedLogoView(Context context) {
        super(context);
        initView(context);
    }

    public MXCompoundedLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MXCompoundedLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void bindBrand(GroupEntity group, int gravity) {
        String leftLogoUrl;
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            leftLogoUrl = group.getMainColorRectangleLogoLeft();
        } else {
            leftLogoUrl = group.getMainColorRectangleLogo();

        }
        if (!TextUtils.isEmpty(leftLogoUrl)) {
            logoView.setVisibility(VISIBLE);
            brandNameView.setVisibility(GONE);
            // The URI is the provider's app id string followed directly by the logo path, with no
            // separator added.
            loadLogo(Uri.parse(BinderSdkController.getInstance().getBizServerFactory().getProvider().getAppId() + leftLogoUrl));
        } else {
            logoView.setVisibility(GONE);
            brandNameView.setVisibility(VISIBLE);
            brandNameView.setText(group.getBrandingName());
        }
    }

    private void loadLogo(Uri uri) {
        RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
        builder.load(uri);
        // Both callbacks return false, which tells Glide the event is not consumed, so the target
        // below still receives the bitmap.
        builder.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (limitLogoSize) {
                    logoView.setImageBitmap(bitmap);
                } else {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int logoWidth = ViewUtils.dpToPx(getContext(), 229);
                    int logoHeight = ViewUtils.dpToPx(getContext(), 28);
                    // Only a bitmap of exactly 453 by 174 pixels gets 151 by 58 dp; any other
                    // bitmap, for example 400 by 100, is set to 229 by 28 dp.
                    if (width == 453 && height == 174) {
                        logoWidth = ViewUtils.dpToPx(getContext(), 151);
                        logoHeight = ViewUtils.dpToPx(getContext(), 58);
                    }
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) logoView.getLayoutParams();
                    layoutParams.width = logoWidth;
                    layoutParams.height = logoHeight;
                    logoView.setLayoutParams(layoutParams);
                    logoView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Inflates the layout into this view and caches the two children that bindBrand toggles; runs
     * in every constructor, so both fields are set before setLogoStyle is called.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.partial_compounded_logo_view, this);
        logoView = findViewById(R.id.iv_logo);
        brandNameView = findViewById(R.id.tv_brand_name);
    }
}
