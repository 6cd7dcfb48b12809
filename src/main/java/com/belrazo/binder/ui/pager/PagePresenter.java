package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.service.Callback;

import java.util.List;

/**
 * Loads the pages a CorePager shows and tells it of later changes.
 */
public interface PagePresenter {

    void initialize(PageSortOptions options);

    void onViewCreate(CorePager view);

    void onViewDestroy();

    void fetchPages(Callback<List<EntityBase>> callback);

    void stop();

    void cleanup();
}
