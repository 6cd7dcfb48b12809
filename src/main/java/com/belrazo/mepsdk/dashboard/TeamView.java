/*
 * Callbacks a team screen implements to redraw or replace its member rows.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.base.BaseView;

import java.util.List;

public interface TeamView extends BaseView {

    void refreshMembers();

    void showMembers(List<MemberItem> items);
}
