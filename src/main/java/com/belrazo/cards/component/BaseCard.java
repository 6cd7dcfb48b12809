/*
 * Base for the inflated cards. The constructor stores the entity, view type and enabled flag,
 * inflates the layout the subclass names, and asks the subclass to fill it. A disabled card then
 * has its text and image views dimmed. Because setup runs inside the constructor, bindViews
 * executes before any subclass constructor body or field initializer.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.widget.ColorTextView;

public abstract class BaseCard extends RelativeLayout {
    public String viewType = "feed";
    public boolean enabled = true;
    public ComponentEntity entity;

    public BaseCard(Context context, ComponentEntity componentEntity, String viewType, boolean enabled) {
        super(context);
        this.entity = componentEntity;
        this.viewType = viewType;
        this.enabled = enabled;
        setup(context);
    }

    private void setup(Context context) {
        // With no entity nothing is inflated and bindViews is never called, so the card stays
        // empty.
        if (entity == null)
            return;

        // Any view type other than exactly "feed" picks the detail layout; for example, "detail"
        // and null both use getDetailLayoutId.
        int layoutId = TextUtils.equals(viewType, "feed") ? getFeedLayoutId() : getDetailLayoutId();
        LayoutInflater.from(context).inflate(layoutId, this, true);
        bindViews();
        if (!enabled) setViewUnable(BaseCard.this);
    }

    private void setViewUnable(View view) {
        // Groups are not dimmed themselves; the walk recurses into every child, starting from the
        // card itself.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                setViewUnable(viewGroup.getChildAt(i));
            }
        }
        else if (view instanceof ColorTextView){
            // This branch comes before the TextView one, so a ColorTextView is faded to 25%
            // opacity rather than recolored.
            view.setAlpha(0.25f);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(getResources().getColor(R.color.card_text_disable_color));
        }
        else if (view instanceof ImageView){
            view.setAlpha(0.25f);
        }
    }

    abstract void bindViews();

    abstract int getFeedLayoutId();

    abstract int getDetailLayoutId();
}
