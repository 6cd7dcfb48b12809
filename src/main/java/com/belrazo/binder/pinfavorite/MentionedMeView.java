/*
 * View contract through which the presenter hands over mentions grouped by day, together with the
 * ordered day list.
 */
package com.belrazo.binder.pinfavorite;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MentionedMeView extends BaseView {

    void setData(Map<Date, List<DecoratedFeed>> feedsByDate, List<Date> dates);
}
