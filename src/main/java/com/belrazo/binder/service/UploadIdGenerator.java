package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder2;

/**
 * Makes the ids an upload into a binder is sent under.
 */
public interface UploadIdGenerator {
    void setBinder(Binder2 binder);

    /**
     * Fills in both ids; they stay null when no binder is set.
     */
    void generate(UploadIds ids);

    class UploadIds {
        public String uploadId;
        public String uploadFileId;
    }
}
