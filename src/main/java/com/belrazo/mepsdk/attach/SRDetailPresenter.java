package com.belrazo.mepsdk.attach;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.vo.FileInfo;

import java.util.List;

/**
 * Presenter of a new service request: sends its title, message and attachments.
 */
public interface SRDetailPresenter extends Presenter<SRDetailView, Void> {

    void showSubmission(String title, String message, List<FileInfo> attachments);
}
