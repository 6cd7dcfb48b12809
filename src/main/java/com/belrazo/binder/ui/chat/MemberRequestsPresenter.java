/*
 * Presenter contract for the member requests screen. It is bound to a BinderVO and takes single
 * items or lists of Feed requests to approve or deny.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.vo.BinderVO;

import java.util.List;

public interface MemberRequestsPresenter extends Presenter<MemberRequestsView, BinderVO> {
    /**
     * The All variants take the list the caller has already filtered; they do no filtering of
     * their own.
     */
    void approveAllRequests(List<Feed> items);

    void denyAllRequests(List<Feed> items);

    void approveInviteRequest(Feed feed);

    void denyInviteRequest(Feed feed);

    /**
     * This returns null until bindModel has run.
     */
    Binder2 getBinder();
}
