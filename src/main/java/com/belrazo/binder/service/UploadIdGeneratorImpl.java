package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder2;

import java.util.UUID;

/**
 * Upload ids unique to the binder: the upload id names the binder, the file id is random.
 */
public class UploadIdGeneratorImpl implements UploadIdGenerator {
    private Binder2 binder;

    @Override
    public void setBinder(Binder2 binder) {
        this.binder = binder;
    }

    @Override
    public void generate(UploadIds ids) {
        if (binder == null || ids == null) {
            return;
        }
        ids.uploadId = binder.getObjectId() + "/" + UUID.randomUUID();
        ids.uploadFileId = UUID.randomUUID().toString();
    }
}
