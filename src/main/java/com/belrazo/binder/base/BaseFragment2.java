/*
 * Fragment base that ties a presenter to the lifecycle: onDestroyView detaches its view, and
 * onDestroy cleans it up and drops the reference.
 */
package com.belrazo.binder.base;

public class BaseFragment2<P extends Presenter> extends BaseSupportFragment implements BaseView {
    protected P presenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release the presenter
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
