/*
 * Static helpers that turn a binder item or a comment position into display text or a yes/no
 * check. The class holds no state; the time check reads the server time from the profile settings
 * singleton, and plain-text conversion goes through the BBCode parser.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.bbcode.BBCodeParser;

public class EntityUtils {
    /**
     * Prefers the rich text and falls back to the plain text when the rich text is null or empty;
     * the result is never null, so an item with neither gives "".
     */
    public static String getDisplayName(BinderItem2 entity) {
        String name = "";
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

    /**
     * Reads only the plain text and ignores any rich text, turning null into "".
     */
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

    /**
     * A gap of -1 turns the check off, so any non-null item passes. Otherwise the absolute
     * difference between the settings' server time and the creation time is compared with the gap,
     * in whatever unit the two share. For example, a current time of 1000 and a created time of
     * 940 give 60, which passes a gap of 60 but not a gap of 59. A null item is always false.
     */
    public static boolean isCreatedWithin(BinderItem2 item, long gapMins) {
        if(item == null) {
            return false;
        }
        long currentTime = MyProfileInteractorImpl.getInstance().getSettings().getAppproxyServerTime();
        return gapMins == -1 || Math.abs(currentTime - item.getCreatedTime()) <= gapMins;
    }

    /**
     * The text of a message with its BBCode tags left out.
     */
    public static String toPlainText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return BBCodeParser.Token.join(BBCodeParser.parse(text));
    }

    /**
     * The name of the file whose page carries the comment position; null when there is none.
     */
    public static String getFileName(CommentPosition position) {
        Page2 page = position == null ? null : position.getPage();
        if (page == null || page.getFile() == null) {
            return null;
        }
        return FileInfoUtils.getDisplayName(page.getFile());
    }
}
