package com.belrazo.mepwl.meet;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * The screen that joins a meeting from a link, as HandleJoinMeetPresenter drives it.
 */
public interface JoinMeetView extends BaseView {
    void onMeetingInfo(GroupEntity group);

    void onUserBinderLoaded(UserBinder userBinder, boolean isLinked);

    void showCannotJoin();

    void showMeetingNotFound();

    void close();
}
