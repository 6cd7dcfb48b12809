package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.BinderItem2;

public class EntityUtils {
    public static String getDisplayName(BinderItem2 entity) {
        String name = "";
        // The rich text is preferred, falling back to plain text. The result is never null.
        if(!TextUtils.isEmpty(entity.getRichText())) {
            name = entity.getRichText();
        } else {
            name = entity.getText();
        }
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        return name;
    }

    public static String getNameOrEmpty(BinderItem2 entity) {
        String name = entity.getText();
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        return name;
    }

    public static boolean isValidEntity(BinderItem2 item) {
        return item != null && item.hasMedia();
    }

    public static boolean isCreatedWithin(BinderItem2 item, long gapMins) {
        if(item == null) {
            return false;
        }
        long currentTime = MyProfileInteractorImpl.getInstance().getSettings().getAppproxyServerTime();
        // A gapMins of -1 disables the check. The difference is compared directly with gapMins in
        // the same unit getCurrentTime and getCreatedTime use, and the absolute value also accepts
        // times in the future.
        return gapMins == -1 || Math.abs(currentTime - item.getCreatedTime()) <= gapMins;
    }
}
