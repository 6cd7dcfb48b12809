/*
 * Receives a ViewStub so an implementer can set it up.
 */
package com.belrazo.binder.base;

import android.view.ViewStub;

public interface ViewStubConfigurer {

    public void configure(ViewStub viewStub);

}
