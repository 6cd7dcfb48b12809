package com.belrazo.binder.base;

/**
 * Presenter contract: T is the view it drives and V is the model bound through bindModel.
 */
public interface Presenter<T extends BaseView, V> {
    /**
     * Bind {@link V} with current view.
     *
     * @param data {@link V}
     */
    void bindModel(V data);

    void attachView(T view);

    void detachView();

    void cleanup();
}
