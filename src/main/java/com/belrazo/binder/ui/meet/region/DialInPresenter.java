/*
 * Presenter contract for the dial-in screen, bound to a String[] selection and able to dial.
 */
package com.belrazo.binder.ui.meet.region;

import com.belrazo.binder.base.Presenter;

public interface DialInPresenter extends Presenter<DialInView, String[]> {

    public void dialNumber(String number);
}
