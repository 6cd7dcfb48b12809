/*
 * Fragment holding a presenter: onDestroyView detaches it from the view, and onDestroy cleans it
 * up and drops the reference, so a later destroy does nothing.
 */
package com.belrazo.binder.base;

public class PresenterFragment<P extends Presenter> extends BaseFragment implements BaseView {

    protected P presenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
