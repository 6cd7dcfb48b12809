/*
 * Base for tasks that run one input and report to a stored callback.
 */
package com.belrazo.mepsdk.domain;

public abstract class Interactor<T, K> {
    protected K callback;

    protected Interactor(K callback) {
        this.callback = callback;
    }

    public abstract void execute(T t);
}
