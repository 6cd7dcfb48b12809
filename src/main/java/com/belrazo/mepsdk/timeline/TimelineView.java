/*
 * View contract the timeline presenter drives: title, unread count, the item list, progress,
 * loading and empty states, toasts, and opening a meet.
 */
package com.belrazo.mepsdk.timeline;

import android.os.Bundle;

import com.belrazo.binder.base.BaseView;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

public interface TimelineView extends BaseView {

    void setTitle(String username);

    void setUnreadCount(int count);

    void showItems(List<MemberItem> items);

    void setProgress(int progress);

    void showMeet(Meet group, Bundle params);

    void showToast(String summary);

    void hideLoading();

    void showEmptyView();
}
