package com.belrazo.binder.core.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Small view animations.
 */
public final class ViewAnimUtils {
    private static final long FADE_DURATION = 300;

    private ViewAnimUtils() {
    }

    /**
     * Shows the view and fades it in after delay milliseconds.
     */
    public static void fadeIn(View view, long delay) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(FADE_DURATION);
        animation.setStartOffset(delay);
        view.startAnimation(animation);
    }
}
