/*
 * Pushes one feed entry's fields into a GeneralFeedDetailView and fetches its cover image.
 * bindModel stores the data, and attachView must follow it. attachView fills the title, author,
 * content, time, category and subtitle synchronously. It then takes the image URL's last path
 * segment as a resource id and asks the board or organization resource service for an image
 * location. Results reach the view only while it is still attached, since detachView clears the
 * shared view field.
 */
package com.belrazo.mepsdk.subscription;

import android.text.TextUtils;
import android.util.Log;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;

/**
 * Presenter that display the General Feed detail information.
 */
public class GeneralFeedDetailPresenter implements Presenter<GeneralFeedDetailView, GeneralFeedData> {

    /**
     * Null between detachView and the next attachView; async callbacks check it before use.
     */
    private GeneralFeedDetailView view;
    private GeneralFeedData feedData;

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Board feeds with a non-empty source id download from that board, and group feeds use the
     * organization resource. For any other feed no request is made. Errors are ignored, so the
     * cover keeps its placeholder.
     */
    private void loadIcon(final String resId) {
        if (GeneralFeedData.isBoardFeed(feedData) && !TextUtils.isEmpty(feedData.getSourceId())) {
            Log.d("Presenter", "loadIcon: board resource");
            ConversationUtils.downloadBinderResource(feedData.getSourceId(), resId, new Callback<String>() {
                @Override
                public void onCompleted(String param) {
                    if (view != null) {
                        view.loadCover(param);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        } else if (GeneralFeedData.isGroupFeed(feedData)) {
            Log.d("Presenter", "loadIcon: group resource");
            MyProfileInteractorImpl.getInstance().getOrgResource(resId, new Callback<String>() {
                @Override
                public void onCompleted(String param) {
                    if (view != null) {
                        view.loadCover(param);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    @Override
    public void bindModel(GeneralFeedData data) {
        this.feedData = data;
    }

    @Override
    public void attachView(GeneralFeedDetailView view) {
        this.view = view;
        this.view.setTitle(feedData.getName());
        this.view.setAuthor(null);
        this.view.setContent(feedData.getItems(), feedData.getDescription());
        this.view.setPostTime(feedData.getCreatedTime());
        this.view.setAuthor(feedData.getTag());
        this.view.setCategory(feedData.getCategory());
        this.view.setSubtitle(feedData.getSubtitle());

        // The resource id is the last path segment of the image URL, without its query.
        String url = feedData.getImage();
        if (!TextUtils.isEmpty(url)) {
            // For a/b/res42?x=1, lastSlash is the slash before res42 and queryIndex is the
            // question mark, so the id is res42. Without a query the id runs to the end, a URL
            // ending in a slash gives an empty id, and a URL with no slash loads nothing.
            int lastSlash = url.lastIndexOf("/");
            int queryIndex = url.indexOf("?", lastSlash + 1);
            if (lastSlash >= 0 && lastSlash < url.length()) {
                if (queryIndex != -1) {
                    loadIcon(url.substring(lastSlash + 1, queryIndex));
                } else {
                    loadIcon(url.substring(lastSlash + 1));
                }
            }
        }
    }

    @Override
    public void cleanup() {
    }
}
