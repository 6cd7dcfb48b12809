package com.belrazo.binder.theme.color;

import android.graphics.Color;

/**
 * 颜色混合工具类
 * <p/>
 */
public class ColorBlendUtils {

    /**
     * Darken the specified color value with the specified ratio.
     *
     * @param color The color wanted to darken
     * @param ratio The ratio wanted to darken the color, such as 0.2, 0.5, 1 etc.
     * @return the darkened color value.
     */
    public static int darken(int color, float ratio) {
        int a = Color.alpha(color);
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);

        // Each channel is scaled by (1 - ratio) and truncated; ratio 0.2 turns 200 into 160, and
        // ratio 1 gives black. Alpha is kept.
        red = Math.max((int) (red * (1 - ratio)), 0);
        green = Math.max((int) (green * (1 - ratio)), 0);
        blue = Math.max((int) (blue * (1 - ratio)), 0);
        return Color.argb(a, red, green, blue);
    }

    /**
     * Lighten the specified color with the specified ratio.
     *
     * @param color The color to lighten
     * @param ratio The ratio wanted to lighten the color, such as 0.2, 0.5, 1 etc.
     * @return the lightened color
     */
    public static int lighten(int color, float ratio) {
        float red = Color.red(color);
        float green = Color.green(color);
        float blue = Color.blue(color);

        // Moves each channel toward 255 by ratio: c*(1-r) + 255*r, so 100 with ratio 0.5 becomes
        // 177 after truncation. Alpha is kept.
        red = (red * (1 - ratio) / 255 + ratio) * 255;
        green = (green * (1 - ratio) / 255 + ratio) * 255;
        blue = (blue * (1 - ratio) / 255 + ratio) * 255;

        int a = Color.alpha(color);
        return Color.argb(a, (int) red, (int) green, (int) blue);
    }

    /**
     * Darken the color for a pressed state.
     */
    public static int shadeColor(int color, float ratio) {
        return darken(color, ratio);
    }

    /**
     * Mix the color with white, keeping the given share of the color.
     */
    public static int blendColor(int color, float ratio) {
        return lighten(color, 1 - ratio);
    }

    /**
     * Scale the alpha of the color by the given factor.
     */
    public static int adjustAlpha(int color, float factor) {
        int a = Math.round(Color.alpha(color) * factor);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int applyAlpha(int color, float factor) {
        return adjustAlpha(color, factor);
    }
}
