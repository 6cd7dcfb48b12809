/*
 * Draws a conversation cover from a list of avatars in one of three forms: a single avatar with
 * presence or social badge, a two-slot legacy cover, or a flat row of up to three avatars plus an
 * overflow label. Construction reads the cover mode and the XML layout height, which becomes the
 * avatar size in dp, and finds the hosting Activity by unwrapping context wrappers. setAvatars and
 * showSingleAvatar store avatars in a shared list, inflate the matching layout, assign background
 * drawables sized from avatarSize, and let each Avatar load its image with Glide tied to that
 * Activity.
 */
package com.belrazo.mepsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MXCoverView extends ConstraintLayout {

    /**
     * Lets initAttrs read the standard layout_height attribute, the only source of avatarSize.
     */
    private static final int[] heightAttrs = new int[] {android.R.attr.layout_height};
    private Activity activity;
    /**
     * 100 selects the legacy two-slot cover and 200 the flat cover; any other value read from XML
     * also gives the legacy cover, since isLargeMode tests only 200.
     */
    private int coverMode = 100;
    /**
     * Layout height in dp; stays 0 when the view is built in code without attributes, giving zero
     * text sizes and bg_avatar_circle_2 backgrounds.
     */
    private int avatarSize = 0;
    private final List<Avatar> avatars = new ArrayList<>(4);

    public MXCoverView(Context context) {
        super(context);
        initAttrs(context, null, 0);
    }

    public MXCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public MXCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing without a live Activity. Existing children are reused if found; otherwise
     * everything is cleared and the presence layout inflated. An image source wins over text, and
     * an avatarSize of 60 gives 20 sp initials. A non-zero presenceRes hides the social badge,
     * which shows only when presenceRes is 0 and socialRes is not.
     */
    public void showSingleAvatar(Avatar avatar, int presenceRes, int socialRes) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        avatars.clear();
        avatars.add(avatar);
        Context context = getContext();
        TextView name = findViewById(R.id.name);
        ImageView avatarImg = findViewById(R.id.avatar);
        ImageView presenceIndicator = findViewById(R.id.presence_indicator);
        ImageView socialIndicator = findViewById(R.id.social_indicator);
        if (name == null || avatarImg == null || presenceIndicator == null) {
            removeAllViews();
            View root = LayoutInflater.from(context).inflate(R.layout.mep_avatar_presence, this, true);
            name = root.findViewById(R.id.name);
            avatarImg = root.findViewById(R.id.avatar);
            presenceIndicator = root.findViewById(R.id.presence_indicator);
            socialIndicator = root.findViewById(R.id.social_indicator);
        }
        if (avatar.useBackground) {
            avatar.backgroundRes = avatarBackground(avatarSize);
        }
        if (avatar.hasImage()) {
            avatarImg.setVisibility(VISIBLE);
            name.setVisibility(GONE);
            avatar.load(activity, avatarImg);
        } else if (avatar.hasText()) {
            avatarImg.setVisibility(GONE);
            name.setVisibility(VISIBLE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, avatarSize * 1f / 3);
            name.setText(avatar.text);
            if (avatar.useBackground) {
                name.setBackgroundResource(avatar.backgroundRes);
            }
        } else {
            avatarImg.setVisibility(GONE);
            name.setVisibility(GONE);
        }

        if (presenceRes != 0) {
            presenceIndicator.setVisibility(VISIBLE);
            presenceIndicator.setImageResource(presenceRes);
            socialIndicator.setVisibility(GONE);
        } else {
            presenceIndicator.setVisibility(GONE);
            if (socialRes != 0) {
                socialIndicator.setVisibility(VISIBLE);
                socialIndicator.setImageResource(socialRes);
            } else {
                socialIndicator.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows at most two avatars, each with a background for 40/60 of avatarSize; for example 60 dp
     * gives 40, which maps to bg_avatar_circle_2. With one avatar the second slot gets a
     * placeholder; with none, both slots keep the layout's contents.
     */
    private void bindLegacyCover(int socialIconRes) {
        int count = avatars.size();
        if (count > 2) {
            count = 2;
        }
        Context context = getContext();
        ImageView[] avatarImages = new ImageView[3];
        int size = avatarSize * 40 / 60;
        // attachToRoot is true, so the returned root is this view and the lookups search all its
        // children; setAvatars removes old children first so ids are not duplicated.
        View root = LayoutInflater.from(context).inflate(R.layout.mep_conversation_cover_2, this, true);
        avatarImages[0] = root.findViewById(R.id.avatar1);
        avatarImages[1] = root.findViewById(R.id.avatar2);
        if (count == 1) {
            avatarImages[1].setImageResource(R.drawable.ic_mep_avatar_placeholder);
        }
        ImageView socialIndicator = root.findViewById(R.id.social_indicator);
        if (socialIconRes == 0) {
            socialIndicator.setVisibility(GONE);
        } else {
            socialIndicator.setImageResource(socialIconRes);
            socialIndicator.setVisibility(VISIBLE);
        }
        for (int i = 0; i < count; i++) {
            Avatar avatar = avatars.get(i);
            if (avatar.useBackground) {
                avatar.backgroundRes = avatarBackground(size);
            }
            avatar.load(activity, avatarImages[i]);
        }
    }

    /**
     * Maps a dp size to a drawable via size/50 + 2: 0 to 49 give 2, 50 to 99 give 3, 100 to 149
     * give 4, and 150 or more fall to the default bg_avatar_circle_2. Negative sizes also end at
     * bg_avatar_circle_2.
     */
    private static int avatarBackground(int size) {
        int code = size / 50 + 2;
        switch (code) {
            case 2:
                return R.drawable.bg_avatar_circle_2;
            case 3:
                return R.drawable.bg_avatar_circle_3;
            case 4:
                return R.drawable.bg_avatar_circle_4;
            default:
                return R.drawable.bg_avatar_circle_2;
        }
    }

    /**
     * Fills up to three slots and hides each unused slot with its barrier; the extra-counts label
     * appears only with four or more avatars and shows the fourth avatar's text instead of loading
     * its image.
     */
    private void bindFlatCover() {
        int count = avatars.size();
        if (count > 3) {
            count = 3;
        }
        Context context = getContext();
        View root = LayoutInflater.from(context).inflate(R.layout.mep_conversation_flat_cover, this, true);
        ImageView[] avatarImages = new ImageView[3];
        avatarImages[0] = root.findViewById(R.id.avatar1);
        avatarImages[1] = root.findViewById(R.id.avatar2);
        avatarImages[2] = root.findViewById(R.id.avatar3);
        TextView extraCounts = root.findViewById(R.id.extra_counts);
        if (avatars.size() < 4) {
            extraCounts.setVisibility(GONE);
            root.findViewById(R.id.barrier3).setVisibility(GONE);
        } else {
            // Label size is a third of avatarSize in dp, e.g. 45 dp gives 15.
            extraCounts.setTextSize(TypedValue.COMPLEX_UNIT_DIP, avatarSize * 1f / 3);
            extraCounts.setText(avatars.get(3).text);
        }
        if (avatars.size() < 3) {
            avatarImages[2].setVisibility(GONE);
            root.findViewById(R.id.barrier2).setVisibility(GONE);
        }
        if (avatars.size() < 2) {
            avatarImages[1].setVisibility(GONE);
            root.findViewById(R.id.barrier1).setVisibility(GONE);
        }
        for (int i = 0; i < count; i++) {
            Avatar avatar = avatars.get(i);
            if (avatar.useBackground) {
                avatar.backgroundRes = avatarBackground(avatarSize);
            }
            avatar.load(activity, avatarImages[i]);
        }
    }

    private boolean isLargeMode() {
        return coverMode == 200;
    }

    /**
     * Ignored without a live Activity. Old children are removed because the bind methods inflate
     * with attachToRoot; the list is copied, so later changes to avatarList do not reach the cover
     * until the next call. socialIconRes is used only by the legacy cover.
     */
    public void setAvatars(List<Avatar> avatarList, int socialIconRes) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        removeAllViews();
        avatars.clear();
        avatars.addAll(avatarList);
        if (isLargeMode()) {
            bindFlatCover();
        } else {
            bindLegacyCover(socialIconRes);
        }
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MXCoverView, defStyleAttr, 0);
        coverMode = a.getInt(R.styleable.MXCoverView_mx_cover_mode, 100);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, heightAttrs);
        avatarSize = (int) pxToDp(a.getLayoutDimension(a.getIndex(0), 0));
        a.recycle();

        // Walks the wrapper chain until an Activity is met; if a non-wrapper context comes first,
        // activity stays null and both public bind methods return early.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                this.activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
    }

    private static float pxToDp(float pixel) {
        return pixel / BinderSdkController.getAppContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Holds one avatar's image sources and text. load() uses the first source set in the order
     * file, resource id, drawable, URI, all circle-cropped; only the URI path gets the default
     * avatar as placeholder and error image. A background is applied only when the flag is set and
     * the cover view has assigned a resource.
     */
    public static class Avatar {
        private String text;
        private File file;
        private int resId = 0;
        private Drawable drawable;
        private Uri uri;
        private int backgroundRes = 0;
        private boolean useBackground = false;

        private Avatar() {
        }

        private boolean hasText() {
            return !TextUtils.isEmpty(text);
        }

        private boolean hasImage() {
            return file != null || resId != 0 || drawable != null || uri != null;
        }

        void load(Activity activity, ImageView imageView) {
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            if (useBackground && backgroundRes != 0) {
                imageView.setBackgroundResource(backgroundRes);
            }
            if (file != null) {
                Glide.with(activity).load(file).apply(RequestOptions.circleCropTransform()).into(imageView);
            } else if (resId != 0) {
                Glide.with(activity).load(resId).apply(RequestOptions.circleCropTransform()).into(imageView);
            } else if (drawable != null) {
                Glide.with(activity).load(drawable).apply(RequestOptions.circleCropTransform()).into(imageView);
            } else if (uri != null) {
                RequestBuilder<Drawable> builder = Glide.with(activity).load(uri);
                builder.error(R.drawable.user_default_avatar).placeholder(R.drawable.user_default_avatar).apply(RequestOptions.circleCropTransform()).into(imageView);
            }
        }
    }

    /**
     * build() returns the same instance each time, so setters called after build change avatars
     * already handed out; drawable and URI have no setter here.
     */
    public static class AvatarBuilder {
        private final Avatar item = new Avatar();

        public AvatarBuilder setText(String text) {
            item.text = text;
            return this;
        }

        public AvatarBuilder setFile(File file) {
            item.file = file;
            return this;
        }

        public AvatarBuilder setResId(int resId) {
            item.resId = resId;
            return this;
        }

        public AvatarBuilder setUseBackground(boolean useBackground) {
            item.useBackground = useBackground;
            return this;
        }

        public Avatar build() {
            return item;
        }
    }
}
