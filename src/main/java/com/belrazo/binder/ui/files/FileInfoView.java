/*
 * Contract the file info presenter uses to hand a file to its screen.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardFile;

/**
 * View of File Info
 */
public interface FileInfoView extends BaseView {

    void bindFile(BoardFile file);

}
