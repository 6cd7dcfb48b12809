package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.BinderSdkApi;

import java.util.Map;

public interface EntityService {
    /**
     * Binds the service to an SDK instance and an observer that has no methods.
     */
    void setSdkListener(BinderSdkApi sdk, Observer2 observer);

    void fetchEntry(String fileId, Callback<Map.Entry<UserRelation, String>> callback);

    void saveFile(UserRelation file, boolean isPropertyDownload, Callback<String> callback);

    /**
     * Only the outcome is reported; the callback carries no value.
     */
    void updateFields(String fileId, String properties, String accessorKey, String data, Callback<Void> callback);

    void createFileItem(String defaultUId, String data, String accessorKey, String properties, String parentId, Callback<UserRelation> callback);

    void deleteEntry(String entryId, Callback<Void> callback);

    void cleanup();

    /**
     * A marker with no methods.
     */
    public interface Observer2 {

    }
}
