/*
 * Declares asynchronous entity operations: submitting a signature file for its pages, listing
 * entities under a folder, sending a binder, sharing a binder with users as a task and toggling
 * notifications. Each result arrives through a callback or listener, and cleanup ends use.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;

import java.util.List;

public interface EntityService2 {

    void submitSignatureFile(SignatureFile signatureFile, Callback<List<Page2>> callback);

    void fetchEntities(Folder3 path, Callback<List<EntityBase>> callback);

    void sendFile(Binder2 binder, SignatureService.ItemEventListener ucl);

    void shareWithUsers(String binderId, List<String> userIds, Callback<Task> callback);

    void setNotificationsEnabled(boolean enable, Callback<Void> callback);

    void cleanup();

}
