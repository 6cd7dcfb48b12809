/*
 * Holds the file given to bindModel and pushes it to a view as soon as one attaches, so bindModel
 * must run first or the view receives null.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BoardFile;

/**
 * Implementation of FileInfoPresenter
 */
public class FileInfoPresenterImpl implements FileInfoPresenter {

    private FileInfoView view;
    private BoardFile file;

    @Override
    public void bindModel(BoardFile file) {
        this.file = file;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void attachView(FileInfoView view) {
        this.view = view;
        view.bindFile(file);
    }

    @Override
    public void detachView() {
        this.view = null;
    }
}
