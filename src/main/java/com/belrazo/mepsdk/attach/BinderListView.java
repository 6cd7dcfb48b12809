/*
 * View callback that receives one page of user binders with its page number and size.
 */
package com.belrazo.mepsdk.attach;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface BinderListView extends BaseView {

    public void onBindersLoaded(List<UserBinder> binders, int page, int pageSize);

}
