package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.AcdChannel;

/**
 * Live-chat (ACD) helpers.
 */
public final class AcdUtil {
    private AcdUtil() {
    }

    /**
     * The channel that a conversation's channel source names, or null when it names none.
     */
    public static AcdChannel getChannel(String channelSource) {
        return TextUtils.isEmpty(channelSource) ? null : new AcdChannel(channelSource);
    }
}
