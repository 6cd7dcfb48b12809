package com.belrazo.binder.ui.branding.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Branded widgets take the organisation's colors while enabled and the shared disabled look
 * otherwise, and change over when their state changes.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandingWidgetsTest {
    private AppCompatActivity activity;
    private LinearLayout root;
    private BrandingManager branding;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BinderSdkController.getInstance().setApplication2(app);
        FlagManager.getInstance().setContext(app);
        branding = BrandingManager.getInstance();
        branding.initDefaults();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
    }

    @Test
    public void stateIconFollowsEnabledState() {
        BrandingStateImageView icon = new BrandingStateImageView(activity);
        icon.setImageResource(R.drawable.placeholder);
        root.addView(icon);

        icon.setEnabled(false);
        assertSame(branding.getDisableGreyColorFilter(), icon.getColorFilter());
        icon.setEnabled(true);
        assertSame(branding.getBrandingColorFilter2(), icon.getColorFilter());
    }

    @Test
    public void filledButtonUsesBrandingColorsUntilDisabled() {
        BrandingBgButton button = new BrandingBgButton(activity);
        button.setText("Send");
        root.addView(button);

        assertEquals(branding.getBrandingColor2(), ContextCompat.getColor(activity, R.color.mxColorPrimary));
        assertEquals(branding.getBrandingForegroundColor2(), button.getCurrentTextColor());
        button.setEnabled(false);
        assertEquals(ContextCompat.getColor(activity, R.color.button_text_disabled), button.getCurrentTextColor());
        button.setEnabled(true);
        assertEquals(branding.getBrandingForegroundColor2(), button.getCurrentTextColor());
    }
}
