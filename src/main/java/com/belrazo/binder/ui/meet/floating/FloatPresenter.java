package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.base.Presenter;

/**
 * Define the interface of the presenter used to cooperate with the meeting floating window
 */
public interface FloatPresenter extends Presenter<MeetFloatView, Void> {
}
