package com.belrazo.mepsdk.attach;

import com.belrazo.binder.base.BaseView;

/**
 * The new service request screen.
 */
public interface SRDetailView extends BaseView {

    void showEmpty();

    void showContent();

    void showProgress4();

    void hideProgress2();

    void showError(int code, String message);
}
