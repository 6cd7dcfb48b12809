/*
 * Declares the chat component's operations on top of DocumentViewer: sharing files, whiteboards,
 * web notes and videos, sending and editing messages, deleting a file, and leaving the chat. Each
 * operation reports its outcome through a meetsdk Callback, and listeners are attached through the
 * setters and the share add and remove pair.
 */
package com.belrazo.meetsdk.presenting;

import android.graphics.RectF;
import android.net.Uri;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Device;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.meetsdk.DocumentViewer;
import com.belrazo.meetsdk.share.ShareFragment;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;

import java.util.List;
import java.util.Map;

public interface ChatComponent extends DocumentViewer {
    void setChatComponentListener(ChatComponentListener chatComponentListener);

    void setChatContentFilteredListener(OnChatContentFilteredListener chatContentFilteredListener);

    void addShareListener(ShareFragment shareFragment);

    void removeShareListener(ShareFragment shareFragment);

    void deleteFile(com.belrazo.meetsdk.Callback<Boolean> callback);

    /**
     * Only success or failure comes back; how type, start, end, meetReferences and meetUserList
     * are used is left to implementations.
     */
    void sendCustomMessage(String msg, String type, long start, long end, String meetReferences, Map<String, String> meetUserList, com.belrazo.meetsdk.Callback<Void> callback);

    void shareVideoFile(String filePath, String fileName, com.belrazo.meetsdk.Callback<Void> callback);

    void shareWhiteBoardWithFileName(long width, long height, String name, com.belrazo.meetsdk.Callback<Void> callback);

    void sendFileUri(Uri atUri, String meetReferences, com.belrazo.meetsdk.Callback<Void> callback);

    void shareAgentFiles(Device entity, Folder2 folder, com.belrazo.meetsdk.Callback<Void> callback);


    void shareBinderFiles(String id, List<BoardFile> boardFiles, com.belrazo.meetsdk.Callback<Void> callback);

    void shareExistedFile(com.belrazo.meetsdk.Callback<Void> callback);

    void quitChat(com.belrazo.meetsdk.Callback<Void> callback);

    void editMessage(String id, String comment, com.belrazo.meetsdk.Callback<Void> callback);

    void shareWebNote(String filePath, String fileName, com.belrazo.meetsdk.Callback<Void> callback);

    /**
     * Events about the viewer's items; each call names the DocumentViewer it concerns.
     */
    interface ChatComponentListener {
        void onItemFocused(DocumentViewer viewer);

        void onItemSelected(DocumentViewer viewer, boolean selected, RectF rectF);

        void onLeave();

        void onItemAdded(DocumentViewer viewer);

        void onItemUpdated(DocumentViewer viewer, Object item);

        void onItemRemoved(DocumentViewer viewer);

        void onItemChanged(DocumentViewer viewer, Object item);

        /**
         * ToolType here is the imported binder annotation model type, not AnnotationTool.ToolType
         * from this package.
         */
        void onAnnotationAdded(DocumentViewer viewer, RectF rect, ToolType toolType, boolean isImage);
    }

    /**
     * None of this interface's methods takes or returns this type.
     */
    interface ReleaseListener {
        void onDone();
    }
}
