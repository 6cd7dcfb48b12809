/*
 * Wraps a UserBinder as an id/title view object and converts it back. fromBinder and setBinder
 * copy getObjectId into id and getId into title, and toBinder reverses that mapping.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

public class BinderVO extends UserBinderVO {

    public static BinderVO fromBinder(UserBinder userBinder) {
        BinderVO binderVO = new BinderVO();
        binderVO.setBinder(userBinder);
        return binderVO;
    }

    public void setBinder(UserBinder userBinder) {
        setId(userBinder.getObjectId());
        setTitle(userBinder.getId());
    }

    public UserBinder toBinder() {
        // Returns a new UserBinder on every call, so later edits to it are not seen by this view
        // object.
        UserBinder binder = new UserBinder();
        binder.setObjectId(getId());
        binder.setEntityId(getTitle());
        return binder;
    }
}
