/*
 * Presenter contract for the entry list screen, with one extra call that persists the edited
 * entries.
 */
package com.belrazo.binder.fileimport;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.app.EntityInfoProvider;
import com.belrazo.binder.ui.vo.TypedItem;

import java.util.List;

public interface AppListPresenter extends Presenter<AppListView, EntityInfoProvider> {
    void saveEntries(List<TypedItem> items);
}
