/*
 * Contract the call screen uses to drive its presenter, bound to CallNowView and a list of
 * IdTitlePair: start a call or meeting, query contacts' presence, and report whether meetings are
 * enabled.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.call.CallStarter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.IdTitlePair;

import java.util.List;

public interface CallNowPresenter extends Presenter<CallNowView, List<IdTitlePair>> {
    void startMeet(String meetTitle, UserBinder defaultBinder, CallStarter.CallOptions options, List<ContactInfo> contacts);

    void checkPresence(List<ContactInfo> contacts);

    boolean isMeetEnabled();
}
