/*
 * Immutable value for one presence choice, made of a status code, title, content and index.
 * Factories build built-in statuses (100, 200 and 300), out-of-office entries (status 400),
 * entries from a server PresenceTemplate (index -1) and copies restored from a Bundle. toBundle
 * and fromBundle use the same keys, so a message can travel as fragment arguments. A non-negative
 * index makes isCustom true, and only messages with isCustom false can match a template.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.R;

public final class PresenceMessage {
    final int status;
    final String title;
    final String content;
    final int index;

    /**
     * Index 0, 1 and 2 map to codes 100, 200 and 300 with localized titles. Any other index also
     * yields 300 and the Invisible title but keeps its own index; a negative one becomes -1 in the
     * constructor.
     */
    static PresenceMessage createStatus(int index){
        int status;
        String title;
        switch (index) {
            case 0: {
                status = 100;
                title = BinderSdkController.getLocalizedString(R.string.Presence_Available);
                break;
            }
            case 1: {
                status = 200;
                title = BinderSdkController.getLocalizedString(R.string.Presence_Busy);
                break;
            }
            case 2: {
                status = 300;
                title = BinderSdkController.getLocalizedString(R.string.Presence_Invisible);
                break;
            }
            default: {
                status = 300;
                title = BinderSdkController.getLocalizedString(R.string.Presence_Invisible);
                break;
            }
        }
        return new PresenceMessage(status, title, "", index);
    }

    @Override
    public String toString() {
        return "PresenceMessage{" +
                "mStatus=" + status +
                ", mTitle='" + title + '\'' +
                ", mContent='" + content + '\'' +
                ", mIndex=" + index +
                '}';
    }

    /**
     * Null texts become empty strings, so title and content are never null for the equals calls
     * below. Any negative index is stored as -1.
     */
    private PresenceMessage(int status, String title, String content, int index) {
        this.status = status;
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        this.index = (index < 0) ? -1 : index;
    }

    /**
     * Index 1 gives the Default entry with the out-of-office text. Any other index gives the None
     * entry, whose content is the no-message notice.
     */
    static PresenceMessage createOutOfOffice(int index) {
        return new PresenceMessage(400,
                index == 1
                        ? BinderSdkController.getLocalizedString(R.string.Default)
                        : BinderSdkController.getLocalizedString(R.string.None),
                index == 1
                        ? BinderSdkController.getLocalizedString((R.string.Im_currently_out_of_office))
                        : BinderSdkController.getLocalizedString((R.string.No_message_will_be_displayed)),
                index);
    }

    /**
     * Only index 1 has displayable out-of-office text; every other index returns an empty string.
     */
    public static String getOutOfOfficeText(int index) {
        if (index == 1) {
            return BinderSdkController.getLocalizedString((R.string.Im_currently_out_of_office));
        }
        return "";
    }

    /**
     * Remote templates get index -1, so isCustom is false and matches can compare them with
     * templates.
     */
    static PresenceMessage fromRemote(final PresenceManager.PresenceTemplate presenceTemplate) {
        return new PresenceMessage(presenceTemplate.status, presenceTemplate.title, presenceTemplate.description, -1);
    }

    /**
     * Returns null unless both the status and title keys exist. A missing content or index key
     * falls back to empty text and -1.
     */
    static PresenceMessage fromBundle(Bundle bundle) {
        if (bundle == null
                || !bundle.containsKey("status")
                || !bundle.containsKey("title")) {
            return null;
        }
        int status = bundle.getInt("status", 300);
        String title = bundle.getString("title", "");
        String content = bundle.getString("content", "");
        int index = bundle.getInt("index", -1);
        return new PresenceMessage(status, title, content, index);
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putInt("index", index);
        return bundle;
    }

    boolean isCustom() {
        return index >= 0;
    }

    /**
     * True only for a message with isCustom false whose status, title and content equal the
     * template's status, title and description.
     */
    boolean matches(PresenceManager.PresenceTemplate presenceTemplate) {
        if (isCustom()) {
            return false;
        }
        if (status != presenceTemplate.status) {
            return false;
        }
        if (!title.equals(presenceTemplate.title)) {
            return false;
        }
        if (!content.equals(presenceTemplate.description)) {
            return false;
        }
        return true;
    }
}
