package com.belrazo.binder.theme.color;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Branding shades: colours move toward white or black by a ratio and keep their alpha.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorBlendUtilsTest {

    @Test
    public void lightenAndDarkenMoveEachChannelByTheRatio() {
        int color = Color.argb(128, 100, 0, 200);

        assertEquals(Color.argb(128, 177, 127, 227), ColorBlendUtils.lighten(color, 0.5f));
        assertEquals(Color.argb(128, 80, 0, 160), ColorBlendUtils.darken(color, 0.2f));
        // The extremes give white and black, the alpha unchanged.
        assertEquals(Color.argb(128, 255, 255, 255), ColorBlendUtils.lighten(color, 1f));
        assertEquals(Color.argb(128, 0, 0, 0), ColorBlendUtils.darken(color, 1f));
        assertEquals(color, ColorBlendUtils.lighten(color, 0f));
    }
}
