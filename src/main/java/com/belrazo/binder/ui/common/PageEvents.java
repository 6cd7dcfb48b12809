package com.belrazo.binder.ui.common;

import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * Events of the page viewer that its pager and page views hand to the hosting screen.
 */
public class PageEvents {

    public interface PageEventListener {

        /**
         * Sorts the pages in place before the pager shows them.
         */
        void sortPages(List<EntityBase> pages);

        boolean hasFlow();

        void selectPage(int index);

        void showNoInternetAlert();

        void onZoomChanged(Integer pageIndex, float scale);

        void onSelectionCleared();

        void onProgressUpdate(String bindItemId, long completed, long total);

        void onFileError(String fileId);
    }
}
