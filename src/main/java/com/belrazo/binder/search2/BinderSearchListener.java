/*
 * Listens to one subscribed binder for the search presenter and ignores every event except a
 * change in online state. That event re-sends the binder search for the presenter's current
 * keyword. Results then flow through a SearchCallback built on this listener back to the
 * presenter's view.
 */
package com.belrazo.binder.search2;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

class BinderSearchListener implements BinderApi.BinderListener {
    /**
     * Read by SearchCallback to tag results and errors with this binder.
     */
    final UserBinder binder;
    final SearchPresenterImpl presenter;

    BinderSearchListener(SearchPresenterImpl adapter, UserBinder binder) {
        this.presenter = adapter;
        this.binder = binder;
    }

    @Override
    public void onCompleted2() {

    }

    @Override
    public void onSynced() {

    }

    @Override
    public void onCleared() {

    }


    @Override
    public void onDeclined() {

    }

    @Override
    public void onItemUpdate(BinderApi.ItemUpdate update) {

    }

    @Override
    public void onPageProgress(BoardMember member, long progress) {

    }

    @Override
    public void onPagesAdded2(List<BoardMember> members) {

    }

    @Override
    public void onPagesRemoved2(List<BoardMember> members) {

    }

    @Override
    public void onError2(int code, String error) {

    }

    @Override
    public void onWarning(int code, String error) {

    }

    @Override
    public void onFailed(int code, String error) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onOnlineChanged(boolean online) {
        // Runs whether the binder went online or offline; the keyword is read at call time, so it
        // follows the latest search.
        presenter.binderSearchService.sendUpdate(presenter.keyword, binder, new SearchCallback(this));
    }

    @Override
    public void onPagesChanged(List<BoardMember> members) {
    }
}
