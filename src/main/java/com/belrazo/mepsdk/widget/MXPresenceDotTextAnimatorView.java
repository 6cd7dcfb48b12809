/*
 * Shows a presence status line that moves to a new status by fading between two stacked
 * StatusTextView children, only one of them visible at rest. setPresence writes the new status
 * into the hidden child and crossfades to it, so the two children swap roles each time. When this
 * view is not on screen, it resets to the primary child, with both children holding the same
 * status. The crossfade listener makes the target visible at alpha 0 when the animation starts and
 * hides the source when it ends.
 */
package com.belrazo.mepsdk.widget;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.util.ViewAnimationHelper;

public class MXPresenceDotTextAnimatorView extends FrameLayout {
    private StatusTextView primaryView;
    private StatusTextView secondaryView;

    public MXPresenceDotTextAnimatorView(@NonNull Context context) {
        super(context);

        initViews(context, null, 0);
    }

    /**
     * Both children get attrs and defStyleAttr, so they share this view's XML styling, and each is
     * single-line with an end ellipsis. The primary starts visible and the secondary gone, the
     * state setPresence expects.
     */
    private void initViews(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        primaryView = new StatusTextView(context, attrs, defStyleAttr);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        primaryView.setLayoutParams(layoutParams);
        primaryView.setEllipsize(TextUtils.TruncateAt.END);
        primaryView.setMaxLines(1);
        primaryView.setVisibility(VISIBLE);

        secondaryView = new StatusTextView(context, attrs, defStyleAttr);
        secondaryView.setLayoutParams(layoutParams);
        secondaryView.setEllipsize(TextUtils.TruncateAt.END);
        secondaryView.setMaxLines(1);
        secondaryView.setVisibility(GONE);
        addView(primaryView);
        addView(secondaryView);
    }

    public MXPresenceDotTextAnimatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context, attrs, 0);
    }

    public MXPresenceDotTextAnimatorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr);
    }

    public void setPresence(int status, String subTitle) {
        // isShown is false when this view or any ancestor is not visible, or when it is detached,
        // so off-screen updates skip the animation.
        if (isShown()) {
            // Do cross fade stuff.
            if (primaryView.isShown()) {
                // From primary view to secondary view
                secondaryView.setStatus(status, subTitle);
                // The primary is tested first, so if both children are visible the new status goes
                // to the secondary. If neither is shown, nothing is updated.
                crossfade(primaryView, secondaryView, 0);
            } else if (secondaryView.isShown()) {
                // From secondary to primary view
                primaryView.setStatus(status, subTitle);
                crossfade(secondaryView, primaryView, 0);
            }
        } else {
            // This view is not shown, just do a jump cut.
            primaryView.setVisibility(VISIBLE);
            // Both children get the status, so whichever one is shown next already holds it.
            secondaryView.setVisibility(GONE);
            primaryView.setStatus(status, subTitle);
            secondaryView.setStatus(status, subTitle);
        }
    }

    /**
     * The duration is passed unchanged to ViewAnimationHelper.crossFade; setPresence passes 0.
     */
    private void crossfade(final View from, final View to, long duration) {
        ViewAnimationHelper.crossFade(from, to, duration, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is set to 0 before the view becomes visible, so the target does not appear
                // at full opacity before the fade.
                to.setAlpha(0.0f);
                to.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                from.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
