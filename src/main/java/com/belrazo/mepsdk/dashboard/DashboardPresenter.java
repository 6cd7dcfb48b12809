package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Presenter for the dashboard; it also drives the team list, so it is a TeamPresenter too.
 */
public interface DashboardPresenter extends TeamPresenter {

    void initialize(Void initialData);

    void attachView(DashboardView view);

    void refresh();

    void onDashboardCreated();

    void onDataLoaded();

    void onBinderAdded(UserBinder meet);

    void startMeet(UserBinder meet);

    void startCall(UserBinder meet);
}
