package com.belrazo.binder.ui.files;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BoardFile;

/**
 * Presenter of FileInfo
 */
public interface FileInfoPresenter extends Presenter<FileInfoView, BoardFile> {
}
