/*
 * Fills the attached region view with the meeting manager's telephone numbers as soon as it
 * attaches, and forgets the view on detach.
 */
package com.belrazo.binder.ui.meet.region;

import com.belrazo.binder.ui.meet.LiveMeetManager;

public class RegionPresenterImpl implements RegionPresenter {

    private RegionView view;

    @Override
    public void cleanup() {

    }

    @Override
    public void attachView(RegionView v) {
        view = v;
        v.setListItems(LiveMeetManager.getInstance().getTelephoneNumbers());
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void bindModel(Void result) {

    }

}
