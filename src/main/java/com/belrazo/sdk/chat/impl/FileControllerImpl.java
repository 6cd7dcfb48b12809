package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * Registered under the file's id while its screen may look it up; cleanup removes it.
 */
public class FileControllerImpl implements FileController {
    private final String fileId;

    public FileControllerImpl(File file) {
        this.fileId = ((FileImpl) file).getBinderFile().getId();
        ActionListenerManager.getInstance().putObject(fileId, "FileController", this);
    }

    @Override
    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(fileId, "FileController");
    }
}
