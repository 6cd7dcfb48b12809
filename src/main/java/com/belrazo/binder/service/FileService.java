/*
 * Declares asynchronous operations on files, folders, folder entries and members, each reporting
 * its outcome through a Callback. It also declares four listener types that a caller passes
 * together to openFileSession. SyncListener pairs file add, update and remove lists with start,
 * completion and failure signals for a sync. The other three listeners carry add, update and
 * remove lists for folders, entries and members. cleanup is the one method that takes no
 * arguments.
 */
package com.belrazo.binder.service;

import android.net.Uri;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.FileList;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.NamedEntity;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Project;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.User2;

import java.util.List;

public interface FileService {

    /**
     * This callback will be called every time files are created, updated, or removed.
     */
    public interface SyncListener {
        /**
         * File change lists arrive as ReferenceFiles, the same type that listFiles and uploadFile
         * use.
         */
        void onFilesAdded(List<ReferenceFiles> files);

        void onFilesUpdated2(List<ReferenceFiles> files);

        void onFilesRemoved(List<ReferenceFiles> files);

        /**
         * These three carry no data and report sync progress rather than changes to specific
         * files.
         */
        void onSyncStarted();

        void onSyncCompleted();

        void onSyncFailed();
    }

    /**
     * This callback will be called every time folders are created, updated, or removed.
     */
    public interface FolderListener {
        /**
         * Folders are reported as NamedEntity, matching listFolders and the folder argument of the
         * entry and permission methods.
         */
        void onFoldersAdded(List<NamedEntity> folders);

        void onFoldersUpdated(List<NamedEntity> folders);

        void onFoldersRemoved(List<NamedEntity> folders);
    }

    /**
     * This callback will be called every time entries are created, updated, or removed.
     */
    public interface EntryListener {
        void onEntriesUpdated(List<TodoItem2> entries);

        void onEntriesRemoved(List<TodoItem2> entries);

        void onEntriesAdded(List<TodoItem2> entries);
    }

    public interface MemberListener {
        /**
         * Members arrive as Feed, the type that listMembers returns.
         */
        void onMembersAdded(List<Feed> members);

        void onMembersUpdated(List<Feed> members);

        void onMembersRemoved(List<Feed> members);
    }

    void cleanup();

    void listFiles(final Callback<List<ReferenceFiles>> callback);

    /**
     * Deletion here takes a numeric id, unlike the entity-based folder entry methods.
     */
    void deleteFileById(long id, Callback<Void> callback);

    void refreshFiles(Callback<Void> callback);

    void uploadFile(ReferenceFiles file, Callback<Void> callback);

    void listFolders(final Callback<List<NamedEntity>> callback);

    void listFolderEntries(NamedEntity folder, Callback<List<TodoItem2>> callback);

    void addFolderEntry(NamedEntity folder, TodoItem2 entry, Callback<Void> callback);

    void removeFolderEntry(NamedEntity folder, Callback<Void> callback);

    /**
     * Applies one permission string to a list of user ids; removeFolderPermissions takes the same
     * shape.
     */
    void setFolderPermissions(NamedEntity folder, String permission, List<String> userIds,
                              Callback<Void> callback);

    void removeFolderPermissions(NamedEntity folder, String permission, List<String> userIds,
                                 Callback<Void> callback);

    void deleteFolderById(long id, Callback<Void> callback);

    void syncFolder(final BinderItem2 folder, final Callback<Void> callback);

    void shareFolder(BinderItem2 folder, String action, String message, List<String> emails,
                     Callback<Void> callback);

    void listRecentFiles(Callback<List<Project>> callback);

    /**
     * Returns nothing and takes no callback, so its four listeners are its only outlet.
     */
    void openFileSession(ActionItem2 folder, SyncListener docListener, MemberListener memberListener,
                         FolderListener folderListener, EntryListener entryListener);

    void uploadMedia(Folder3 folder, Uri uri, String name, String mimeType, boolean overwrite,
                     Callback<FileList> callback);

    void loadUserData(final User2 me, final Callback<Void> callback);

    void shareFileEntry(TodoItem2 entry, String permission, List<String> emails,
                        boolean display_as_file, Callback<Void> callback);

    /**
     * Unlike the list methods, its callback type is a single NamedEntity rather than a list.
     */
    void searchFolders(final String query, final List<String> fields, Callback<NamedEntity> callback);

    void updateFileTags(String fileId, List<String> tags, String field, boolean validate,
                        Callback<Void> callback);

    /**
     * Older form of setting tags, using a String array and without the field and validate
     * arguments of updateFileTags.
     */
    @Deprecated
    void setFileTagsLegacy(String fileId, String[] tags, Callback<Void> callback);

    void moveFileEntries(List<BoardFile> files, List<Page2> pages, Callback<Void> callback);

    void setOfflineMode(boolean offline, Callback<Void> callback);

    void setFolderSyncEnabled(boolean enabled, String syncFolderId, List<String> users,
                              Callback<Void> callback);

    void setAutoSync(boolean autoSync, Callback<Void> callback);

    void setNotificationsEnabled(boolean notificationsEnabled, Callback<Void> callback);

    void listMembers(final Callback<List<Feed>> callback);
}
