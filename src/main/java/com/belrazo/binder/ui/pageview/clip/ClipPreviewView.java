/*
 * View side of the clip preview: it reports a created file, shows an error, and closes itself.
 */
package com.belrazo.binder.ui.pageview.clip;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardFile;

public interface ClipPreviewView extends BaseView {

    void onClipCreated(BoardFile file);

    void showError(int error, String message);

    void dismiss();
}
