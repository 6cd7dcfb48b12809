/*
 * Loads images into Android ImageViews through Glide, using the application context, a disk cache
 * strategy of ALL, and the shared cross-fade transition built once in the static block. The URL
 * overloads funnel into loadImageUrlFull, each supplying defaults for the next: placeholder and
 * size from GridSizes.DEFAULT_SIZE, CENTER_INSIDE scaling, then no transformation. Page thumbnails
 * are loaded in two steps: the Page2 entity first supplies a URL through its uploadThumbnail
 * callback, and only then is the Glide request started. The thumbnail and feed-avatar loaders
 * compare a composite key with the view's glide_image_view_tag and re-check it inside their
 * callbacks, so a view bound to another item meanwhile is not overwritten.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belrazo.binder.common.avatar.AvatarModel;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.EntityCacheKey;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class GlideImageHelper {

    private static final String LOG_TAG = "p0";

    /**
     * Cross-fade factory shared by the transition of every request. It is built once in the static
     * block below.
     */
    private static com.bumptech.glide.request.transition.DrawableCrossFadeFactory requestOptions;

    static {
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder builder = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        // With cross-fade enabled, the placeholder fades out while the loaded image fades in,
        // instead of the image simply drawing over it.
        builder.setCrossFadeEnabled(true);
        requestOptions = builder.build();
    }

    /**
     * Skipping the memory cache means the image is served from the disk cache or its source each
     * time. The AvatarModel is the signature, so a different key yields a separate cache entry for
     * the same URL.
     */
    public static void loadAvatarView(MXAvatarImageView imageView, AvatarModel key, String url) {
        com.bumptech.glide.RequestBuilder request = ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(BinderSdkController.getAppContext())
                .load(url)
                .skipMemoryCache(true))
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .signature(key)
                        .dontTransform());
        request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(requestOptions));
        request.into(imageView);
    }

    /**
     * The default avatar serves as both the placeholder and the error image, at the default grid
     * size.
     */
    public static void loadDefaultAvatar(ImageView imageView, String url) {
        int defaultImage = R.drawable.livemeet_default_avatar;
        loadImageUrlWithOptions(url, defaultImage, defaultImage, GridSizes.DEFAULT_SIZE[0], GridSizes.DEFAULT_SIZE[1], imageView, false, true);
    }

    /**
     * The int argument is the error drawable shown when the URL fails; no placeholder is set.
     */
    public static void loadAvatarViewResource(MXAvatarImageView imageView, int model, String url) {
        com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(BinderSdkController.getAppContext())
                .load(url)
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .error(model)
                        .dontTransform());
        request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(requestOptions));
        request.into(imageView);
    }

    public static void loadAvatarViewPlaceholder(MXAvatarImageView imageView, AvatarModel key, int placeholderRes) {
        loadAvatarViewOptions(imageView, key, placeholderRes, null);
    }

    /**
     * Loads the resource id itself as the image, keyed by the AvatarModel signature. A non-null
     * transformation is applied to the bitmap; with null, the other branch uses dontTransform
     * instead.
     */
    public static void loadAvatarViewOptions(MXAvatarImageView imageView, AvatarModel key, int placeholderRes, com.bumptech.glide.load.Transformation<android.graphics.Bitmap> options) {
        if (options != null) {
            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(BinderSdkController.getAppContext())
                    .load(Integer.valueOf(placeholderRes))
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .transform(options)
                            .signature(key));
            request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(requestOptions));
            request.into(imageView);
        } else {
            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(BinderSdkController.getAppContext())
                    .load(Integer.valueOf(placeholderRes))
                    .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .signature(key)
                            .dontTransform());
            request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(requestOptions));
            request.into(imageView);
        }
    }

    public static void loadImageWithPlaceholder(ImageView imageView, int placeholderRes, String imageUrl) {
        loadImageUrlWithOptions(imageUrl, placeholderRes, placeholderRes, GridSizes.DEFAULT_SIZE[0], GridSizes.DEFAULT_SIZE[1], imageView, false, true);
    }

    public static void loadAvatarImage(ImageView imageView, String imageUrl) {
        loadUserAvatar(imageView, imageUrl, false);
    }

    /**
     * skipCache bypasses only Glide's memory cache; the disk cache strategy stays ALL.
     */
    public static void loadUserAvatar(ImageView imageView, String imageUrl, boolean skipCache) {
        int defaultImage = R.drawable.user_default_avatar;
        loadImageUrlWithOptions(imageUrl, defaultImage, defaultImage, GridSizes.DEFAULT_SIZE[0], GridSizes.DEFAULT_SIZE[1], imageView, skipCache, true);
    }

    public static void loadImageResource(ImageView imageView, int resPath) {
        loadImageResourceOptions(imageView, resPath, false);
    }

    public static void loadImageResourceOptions(ImageView imageView, int resPath, boolean skipCache) {
        loadImageResourceSized(imageView, resPath, 0, skipCache);
    }

    /**
     * skipCache controls only the memory cache for this drawable resource.
     */
    public static void loadImageResourceSized(ImageView imageView, int resPath, int maxSize, boolean skipCache) {
        com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(BinderSdkController.getAppContext())
                .load(Integer.valueOf(resPath))
                .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .dontTransform()
                        .error(maxSize)
                        .skipMemoryCache(skipCache));
        request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(requestOptions));
        request.into(imageView);
    }

    public static void loadImageUrl(String imageUrl, int placeHolder, int errorHolder, int width, int height, ImageView imageView) {
        loadImageUrlWithOptions(imageUrl, placeHolder, errorHolder, width, height, imageView, false, true);
    }

    public static void loadImageUrlWithOptions(String imageUrl, int placeHolder, int errorHolder, int width, int height, ImageView imageView, boolean skipCache, boolean needOverride) {
        loadImageUrlScaled(imageUrl, placeHolder, errorHolder, width, height, imageView, skipCache, needOverride, ImageView.ScaleType.CENTER_INSIDE);
    }

    public static void loadImageUrlScaled(String imageUrl, int placeHolder, int errorHolder, int width, int height, ImageView imageView, boolean skipCache, boolean needOverride, ImageView.ScaleType scaleType) {
        loadImageUrlFull(imageUrl, placeHolder, errorHolder, width, height, imageView, skipCache, needOverride, null, scaleType);
    }

    public static void loadImageUrlFull(String imageUrl, int placeHolder, int errorHolder, int width, int height, ImageView imageView, boolean skipCache, boolean needOverride, com.bumptech.glide.load.Transformation<android.graphics.Bitmap> transformation, ImageView.ScaleType scaleType) {
        // Logs and returns before any request is built when there is no target view.
        if (imageView == null) {
            Log.e(LOG_TAG, "target is null");
            return;
        }

        // The options start from the disk strategy and the memory-cache flag, and the steps below
        // add each optional setting in turn.
        com.bumptech.glide.request.BaseRequestOptions<com.bumptech.glide.request.RequestOptions> requestOptions = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(skipCache);

        // Resource ids of 0 or below mean that no placeholder or error drawable is set.
        if (0 < placeHolder) {
            requestOptions.placeholder(placeHolder);
        }

        if (0 < errorHolder) {
            requestOptions.error(errorHolder);
        }

        // With needOverride, the image is decoded at width by height instead of at the target
        // view's size.
        if (needOverride) {
            requestOptions.override(width, height);
        }

        // Only these three scale types add a Glide option; any other scale type adds none.
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            requestOptions.centerInside();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            requestOptions.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            requestOptions.fitCenter();
        }

        if (transformation != null) {
            requestOptions.transform(transformation);
        } else {
            requestOptions.dontTransform();
        }

        com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(BinderSdkController.getAppContext())
                .load(imageUrl)
                .apply(requestOptions);
        // The local requestOptions shadows the static cross-fade field, so the class name is
        // needed here to reach the factory.
        request.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(GlideImageHelper.requestOptions));
        request.into(imageView);
    }

    public static void loadUserAvatarForEntity(DecoratedFeed decoratedFeed, BoardMember user, MXAvatarImageView avatarView) {
        if (decoratedFeed == null || user == null) {
            return;
        }
        // The key joins the feed's object id, the feed id and the member's cached deleted flag.
        // Loading continues only when the view already carries exactly this key; an empty or
        // different tag returns at once.
        String newTag = String.format("%s/%s/%s", decoratedFeed.getFeed().getObjectId(), decoratedFeed.getFeed().getId(), user.getCachedDeletedFlag());
        String existingTag = (String) avatarView.getTag(R.id.glide_image_view_tag);
        if (TextUtils.isEmpty(existingTag) || TextUtils.isEmpty(newTag) || !TextUtils.equals(existingTag, newTag)) {
            return;
        }
        // The avatar lookup is asynchronous, so the tag is read again on completion and a view
        // rebound meanwhile is left alone. The second string is passed to showAvatar with the
        // member's initials. Progress and errors are ignored.
        AvatarUtils.loadSmallAvatar(user, new EntityBase.EntityCallback() {
            @Override
            public void onCompleted(String s, String s1) {
                if (avatarView != null && TextUtils.equals(newTag, (String) avatarView.getTag(R.id.glide_image_view_tag))) {
                    avatarView.showAvatar(s1, NameUtils.getInitials(user));
                }
            }

            @Override
            public void onProgress(String s, long l, long l1) {
            }

            @Override
            public void onError(String s, int i, String s1) {
            }
        });
    }

    public static void loadPageThumbnail(Page2 entity, ImageView imageView, int width, int height) {
        if (entity == null || imageView == null) {
            return;
        }
        // Including the sequence gives the page a new key when its sequence changes. A view
        // already holding this exact key is left untouched, and the method does nothing.
        String newTag = String.format("%s/%s/%s", entity.getObjectId(), entity.getId(), entity.getSequence());
        String existingTag = (String) imageView.getTag(R.id.glide_image_view_tag);
        if (TextUtils.isEmpty(existingTag) || TextUtils.isEmpty(newTag) || !TextUtils.equals(existingTag, newTag)) {
            imageView.setTag(R.id.glide_image_view_tag, newTag);
            Drawable placeholder;
            // Non-negative width and height give a placeholder of that size.
            // loadPageThumbnailDefault passes -1, -1, so there the placeholder is built from the
            // page instead.
            if (0 <= width && 0 <= height) {
                placeholder = PageUtils.createSizedDrawable(width, height);
            } else {
                placeholder = PageUtils.createThumbnailDrawable(entity);
            }
            imageView.setImageDrawable(placeholder);
            // On Android 10 and later in night mode, force-dark is turned off for this view so the
            // system does not recolour the thumbnail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUiUtils.isNightMode(BinderSdkController.getAppContext())) {
                imageView.setForceDarkAllowed(false);
            }
            Drawable finalPlaceholder = placeholder;
            entity.uploadThumbnail(new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String entityId, String url) {
                    // With no URL, the placeholder is repainted white. The cast requires the
                    // drawable from PageUtils to be a ShapeDrawable.
                    if (TextUtils.isEmpty(url) && finalPlaceholder != null) {
                        ((ShapeDrawable) finalPlaceholder).getPaint().setColor(Color.WHITE);
                    }
                    // Checked again because the view may have been bound to another page while the
                    // URL was being fetched.
                    if (imageView != null && TextUtils.equals(newTag, (String) imageView.getTag(R.id.glide_image_view_tag))) {
                        com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(BinderSdkController.getAppContext())
                                .asDrawable();
                        request.load(url);
                        // EntityCacheKey.of(entity) is the signature, so the cached image depends
                        // on the entity's key as well as on the URL.
                        com.bumptech.glide.RequestBuilder builder = request.apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).signature(EntityCacheKey.of(entity))
                                .placeholder(finalPlaceholder)
                                .centerInside());
                        builder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(GlideImageHelper.requestOptions));
                        builder.into(imageView);
                    }
                }

                @Override
                public void onError(String entityId, int errorCode, String errorMessage) {
                    Log.e(getLogTag(), "loadPageThumbnail failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                }

                @Override
                public void onProgress(String entityId, long current, long total) {
                }
            });
        }
    }

    public static void loadPageThumbnailDefault(Page2 entity, ImageView imageView) {
        loadPageThumbnail(entity, imageView, -1, -1);
    }

    public static void loadPageThumbnailSized(Page2 entity, ImageView imageView, int errorRes) {
        loadPageThumbnailWithPlaceholder(entity, imageView, -1, -1, errorRes);
    }

    /**
     * Unlike loadPageThumbnail, this method sets no tag and does not re-check the view in its
     * callback, so whichever request finishes last decides the image. The error resource is shown
     * at once as the interim image.
     */
    public static void loadPageThumbnailWithPlaceholder(Page2 entity, ImageView imageView, int width, int height, int errorRes) {
        if (entity == null || imageView == null) {
            return;
        }
        imageView.setImageResource(errorRes);
        com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        // The override applies only when both dimensions are positive. loadPageThumbnailSized
        // passes -1, -1 and so keeps Glide's view-based sizing.
        if (0 < width && 0 < height) {
            options.override(width, height);
        }
        if (0 < errorRes) {
            options.error(errorRes);
        }
        options.signature(EntityCacheKey.of(entity)).centerInside();
        entity.uploadThumbnail(new EntityBase.EntityCallback() {
            @Override
            public void onCompleted(String entityId, String url) {
                if (imageView != null) {
                    com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(BinderSdkController.getAppContext())
                            .asDrawable();
                    request.load(url);
                    com.bumptech.glide.RequestBuilder builder = request.apply(options);
                    builder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(GlideImageHelper.requestOptions));
                    builder.into(imageView);
                }
            }

            @Override
            public void onError(String entityId, int errorCode, String errorMessage) {
                Log.e(getLogTag(), "loadPageThumbnail failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
            }

            @Override
            public void onProgress(String entityId, long current, long total) {
            }
        });
    }

    /**
     * Package-level accessor through which the anonymous callbacks get the log tag.
     */
    static String getLogTag() {
        return LOG_TAG;
    }
}
