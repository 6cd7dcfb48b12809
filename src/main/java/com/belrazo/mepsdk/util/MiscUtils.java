/*
 * Assorted UI helpers used across the SDK. They pick a greeting by hour and open quick links
 * through a registered listener. They also finish other tracked activities, read the splash marker
 * from an intent, check phone number strings with libphonenumber, and set the borders and dividers
 * of a run of item layouts.
 */
package com.belrazo.mepsdk.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.lifecycle.AppLifecycleTracker;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.widget.MXCommonItemLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

public class MiscUtils {
    static {
        new Properties();
    }

    /**
     * Hours 0–11 give morning, 12–16 give afternoon, and 17–23 give evening. For example, 16:59 is
     * afternoon and 17:00 is evening, in the device's default time zone.
     */
    public static String getGreeting() {
        Calendar c = Calendar.getInstance();
        int timeOfDay = c.get(Calendar.HOUR_OF_DAY);
        if (timeOfDay >= 0 && timeOfDay < 12) {
            return BinderSdkController.getLocalizedString(R.string.Good_Morning);
        } else if (timeOfDay >= 12 && timeOfDay < 17) {
            return BinderSdkController.getLocalizedString(R.string.Good_Afternoon);
        } else {
            return BinderSdkController.getLocalizedString(R.string.Good_Evening);
        }
    }

    /**
     * The link opens only when a QuickLinkOpenListener is registered; otherwise the call does
     * nothing.
     */
    public static void openSupportLink() {
        QuickLinkData qlData = new QuickLinkData();
        qlData.setIdentity("default");
        qlData.setShowScreenshot(1);
        qlData.setUrl("http://support.example");
        MEPClientInternal.QuickLinkOpenListener listener = MEPClientInternal.getQuickLinkOpenListener();
        if (listener != null) {
            listener.onOpen(null, null, qlData, null);
        }
    }

    public static void openHomeLink() {
        QuickLinkData qlData = new QuickLinkData();
        qlData.setIdentity("default");
        qlData.setShowScreenshot(1);
        // Here the URL comes from the controller's policies URL, and the rest matches
        // openSupportLink.
        qlData.setUrl(BinderSdkController.getInstance().getPoliciesUrl().toString());
        MEPClientInternal.QuickLinkOpenListener listener = MEPClientInternal.getQuickLinkOpenListener();
        if (listener != null) {
            listener.onOpen(null, null, qlData, null);
        }
    }

    /**
     * Finishes every tracked BaseActivity except the one passed in. Activities of other types are
     * left running.
     */
    public static void finishOtherActivities(Activity current) {
        List<Activity> activities = AppLifecycleTracker.getInstance().getActivities();
        if (activities == null || activities.isEmpty()) {
            return;
        }
        for (Activity act : activities) {
            if (act == current) {
                continue;
            }
            if (act instanceof BaseActivity) {
                act.finish();
            }
        }
    }

    /**
     * True only for a non-null intent whose "from_tag" extra equals "splash".
     */
    public static boolean isSplashIntent(Intent intent) {
        boolean b = false;
        if (intent != null) {
            String str = intent.getStringExtra("from_tag");
            b = "splash".equals(str);
        }
        return b;
    }

    /**
     * Parses the text as a phone number with no default region, which libphonenumber accepts only
     * in international form with a leading plus. Any parse exception yields false.
     */
    public static boolean sendMessage(String message) {
        try {
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber m = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().parse(message, null);
            return com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().isValidNumber(m);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only visible items are styled, and with none visible nothing changes. With three visible
     * items, the first gets a top border and a divider, the middle one has no top border and a
     * divider, and the last has no top border and a bottom border. A single visible item gets both
     * borders.
     */
    public static void updateItemCorners(MXCommonItemLayout... items) {
        List<MXCommonItemLayout> visibleItems = new ArrayList<>();
        for (MXCommonItemLayout item : items) {
            if (item.getVisibility() == View.VISIBLE) {
                visibleItems.add(item);
            }
        }
        if (visibleItems.size() == 1) {
            MXCommonItemLayout item = visibleItems.get(0);
            item.setTopBorderVisible(true);
            item.setBottomBorderVisible(true);
        } else if (visibleItems.size() >= 2) {
            for (int i = 0; i < visibleItems.size(); i++) {
                MXCommonItemLayout item = visibleItems.get(i);
                if (i == 0) {
                    item.setTopBorderVisible(true);
                    item.setDividerVisible(true);
                } else if (i == visibleItems.size() - 1) {
                    item.setTopBorderVisible(false);
                    item.setBottomBorderVisible(true);
                } else {
                    item.setTopBorderVisible(false);
                    item.setDividerVisible(true);
                }
            }
        }
    }
}
