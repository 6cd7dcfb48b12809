/*
 * Receiving side of GeneralFeedDetailPresenter: one setter per displayed field, plus loadCover,
 * which takes the image location that the presenter resolved.
 */
package com.belrazo.mepsdk.subscription;

import com.belrazo.binder.base.BaseView;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;

import java.util.List;

public interface GeneralFeedDetailView extends BaseView {

    void setCategory(String category);

    void setAuthor(String author);

    void setContent(List<GeneralFeedData.Pair> items, String description);

    void setPostTime(long timestamp);

    void loadCover(String path);

    void setTitle(String title);

    void setSubtitle(String subtitle);
}
