/*
 * Provides view animation helpers: sliding a view by a Y translation while showing or hiding it,
 * and cross-fading a content view into a progress view. hideWithSlide builds a listener that marks
 * the view GONE when the slide ends and passes it to slideVisibility. slideVisibility then either
 * hides the view at once, slides it out, or slides it in and shows it.
 */
package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class ViewAnimationHelper {

    public static void hideWithSlide(final View view, int toY, int visibility) {

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view stays visible while sliding and becomes GONE only at the end, whatever
                // visibility the caller passed.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        slideVisibility(view, toY, visibility, animatorListener);
    }

    // When hiding with a non-zero offset, the listener is attached to the slide animation;
    // otherwise the view is shown right away and any previous listener is cleared.
    public static void slideVisibility(final View view, int toY, int visibility,
            Animator.AnimatorListener animatorListener) {
        if (view == null) return;

        if (visibility == View.GONE) {
            if (toY == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.animate().translationY(toY).setDuration(400);
                // animate() returns the view's single ViewPropertyAnimator, so the listener set
                // here attaches to the slide configured on the line above.
                view.animate().setListener(animatorListener);
            }
        } else {
            view.animate().translationY(toY).setDuration(400);
            // Clearing the listener stops a listener left over from an earlier hide from setting
            // GONE when this show slide ends.
            view.animate().setListener(null);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static Animator crossFade(final View mContentView, final View mProgressView,
            long mShortAnimTime, Animator.AnimatorListener listener) {
        android.view.animation.Interpolator CROSS_FADE_INTERPOLATOR = android.support.v4.view.animation.PathInterpolatorCompat.create(
                0.25F, 0.1F, 0.25F, 0.1F);

        ObjectAnimator mContentAnimator = ObjectAnimator.ofFloat(mContentView, "alpha",
                new float[] { 1.0F, 0.0F });
        mContentAnimator.setDuration(300);
        mContentAnimator.setInterpolator(CROSS_FADE_INTERPOLATOR);
        mContentAnimator.setStartDelay(0L);

        ObjectAnimator mProgressAnimator = ObjectAnimator.ofFloat(mProgressView, "alpha",
                new float[] { 0.0F, 1.0F });
        mProgressAnimator.setDuration(300);
        mProgressAnimator.setInterpolator(CROSS_FADE_INTERPOLATOR);
        // Example: with mShortAnimTime 200, the content fades out from 200 to 500 ms and the
        // progress view fades in from 350 to 650 ms.
        mProgressAnimator.setStartDelay(150L);

        final AnimatorSet mCrossFadeAnimatorSet = new AnimatorSet();

        mCrossFadeAnimatorSet.setStartDelay(mShortAnimTime);
        mCrossFadeAnimatorSet.addListener(listener);
        mCrossFadeAnimatorSet.playTogether(new Animator[] { mContentAnimator, mProgressAnimator });
        mCrossFadeAnimatorSet.start();
        return mCrossFadeAnimatorSet;
    }

}
