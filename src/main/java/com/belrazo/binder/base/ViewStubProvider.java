/*
 * Returns a ViewStubConfigurer for a screen, chosen by a boolean flag.
 */
package com.belrazo.binder.base;

public interface ViewStubProvider {

    public ViewStubConfigurer getViewStubConfigurer(boolean isBindView);

}
