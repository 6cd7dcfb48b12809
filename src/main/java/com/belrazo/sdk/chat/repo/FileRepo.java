package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import java.util.List;

/**
 * The files of a chat folder.
 */
public interface FileRepo extends BaseRepo<File> {

    void fetchFiles(Folder folder, ApiCallback<List<File>> callback);

    void renameFile(File file, String newName, ApiCallback<Void> callback);

    void deleteFiles(List<File> files, ApiCallback<Void> callback);

    void shareFiles(List<File> files, ApiCallback<ShareData> callback);
}
