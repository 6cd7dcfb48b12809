/*
 * Declares the operations for sending chat content into a Folder3 chat: plain text, text with
 * ChatContent, files read from a Uri, page ranges, and indexed, scheduled or timed messages.
 * Outcomes arrive through a Callback of BoardFile, and several methods also return an SdkResponse.
 * createImageFile is the only method with a body and runs through sendTimedMessage. A listener can
 * be set for filtered chat content, and resendMessage takes a Binder2.
 */
package com.belrazo.binder.service;

import android.net.Uri;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;

import java.util.Map;

/**
 * The class responsible for sending chat messages.
 */
public interface ChatSender {

    void dispatchPending(PendingContent pendingContent);

    void sendPageRange(Folder3 chat, int start, int end, String url, boolean markup, Callback<BoardFile> cb);

    void sendIndexedMessage(Folder3 chat, String text, String ownerId, final int start, final int end, String appSvc,
            boolean markup, ChatContent content, Callback<BoardFile> cb);

    void sendScheduledMessage(Folder3 chat, String text, String ownerId, final long start, final long end,
            String appSvc, String extrasJson, long validPeriod, boolean markup, ChatContent content,
            Callback<BoardFile> cb);

    SdkResponse sendTimedMessage(Folder3 chat, String text, String ownerId, long start, long end, String appSvc,
            String extrasJson, boolean markup, ChatContent content, Callback<BoardFile> cb);

    /**
     * Sends an image file; the rotation is already applied to the file, so the request carries
     * the path, size and the original it came from.
     */
    default SdkResponse createImageFile(Folder3 chat, String path, String name, int width, int height, int rotation,
            String originalPath, boolean suppressFeed, ChatContent content, Callback<BoardFile> cb) {
        // The image fields are passed in sendTimedMessage's slots. The path becomes the text and
        // the name becomes the ownerId. Width and height are widened to long for start and end.
        // The app service is null, originalPath goes in as the extras JSON, and suppressFeed is
        // passed as markup.
        return sendTimedMessage(chat, path, name, width, height, null, originalPath, suppressFeed, content, cb);
    }

    SdkResponse sendMessageWithExtras(Folder3 chat, String text, String ownerId, final long start, final long end,
            final String appSvc, final Map<String, String> extras, boolean markup, ChatContent content,
            Callback<BoardFile> cb);

    SdkResponse sendTextMessage(Folder3 chat, String text, String appSvc, boolean markup, final Callback<BoardFile> cb);

    SdkResponse sendContentMessage(Folder3 chat, String text, String appSvc, boolean markup, ChatContent content,
                                   final Callback<BoardFile> cb);

    SdkResponse sendFileFromUri(Folder3 chat, Uri uri, String text, boolean notify, ChatContent content,
            Callback<BoardFile> cb);

    void resendMessage(Binder2 msg);

    void setChatContentFilteredListener(OnChatContentFilteredListener l);

    /**
     * A mutable holder with public text and url fields, which is the argument dispatchPending
     * takes.
     */
    class PendingContent {
        public String text;
        public String url;
    }
}
