/*
 * Shows one feed entry as a passive view driven by GeneralFeedDetailPresenter. The feed data
 * travels in the fragment arguments. onCreate creates the presenter and binds that data, and
 * onViewCreated looks up every widget and then attaches itself, at which point the presenter
 * pushes each field through the setter methods. onDestroyView detaches the view, while onDestroy
 * cleans up and drops the presenter. The setters hide their widget when the value is empty, and
 * setContent renders key/value pairs plus HTML content in a WebView.
 */
package com.belrazo.mepsdk.subscription;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;

import java.util.List;

/**
 * UI implementation for General Feed Detail.
 */

public class GeneralFeedDetailFragment extends BaseFragment implements GeneralFeedDetailView {
    /**
     * Argument key written by newInstance and read back by getFeedData.
     */
    private static final String KEY_DATA = "data";

    private WebView webView;
    private TextView postTime;
    private TextView title;
    private TextView author;
    private ImageView coverImage;
    private GeneralFeedDetailPresenter presenter;
    private TextView category;
    private TextView subtitle;

    /**
     * Returns null when the fragment has no arguments bundle or the bundle holds nothing under
     * KEY_DATA.
     */
    private GeneralFeedData getFeedData() {
        GeneralFeedData data;
        if (getArguments() == null) {
            return null;
        }
        data = getArguments().getParcelable(KEY_DATA);
        return data;
    }

    /**
     * The data lives in the arguments bundle rather than a field, so it survives the system
     * recreating the fragment.
     */
    static Fragment newInstance(GeneralFeedData data) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_DATA, data);
        Fragment fragment = new GeneralFeedDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setCategory(String text) {
        // The text is set even when it is empty, so a hidden category view carries no stale text.
        category.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        category.setText(text);
    }

    @Override
    public void setAuthor(String author) {
        // Text is only replaced when non-empty; the name is wrapped by the general_feed_author
        // format string.
        this.author.setVisibility(TextUtils.isEmpty(author) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(author)) {
            this.author.setText(getString(R.string.general_feed_author, author));
        }
    }

    @Override
    public void setContent(List<GeneralFeedData.Pair> items, String content) {
        // Builds one HTML string: a paragraph listing each pair as name, colon, bold value,
        // followed by the content. For example, pairs [(Size, 3)] and content <i>x</i> give
        // <p><span>Size: <b>3</b></span></br></p><i>x</i>.
        StringBuffer buffer = new StringBuffer(100);
        if (items != null && items.size() > 0) {
            buffer.append("<p>");
            for (GeneralFeedData.Pair pair : items) {
                buffer.append("<span>");
                // Names and values are HTML-escaped, and String.valueOf turns a null object into
                // the text "null" instead of throwing.
                buffer.append(TextUtils.htmlEncode(String.valueOf(pair.getName())));
                buffer.append(": <b>");
                buffer.append(TextUtils.htmlEncode(String.valueOf(pair.getKeyValue())));
                buffer.append("</b>");
                buffer.append("</span></br>");
            }
            buffer.append("</p>");
        }

        if (!TextUtils.isEmpty(content)) {
            // Appended unescaped, so the content is rendered as markup.
            buffer.append(content);
        }

        // With no pairs and empty content the buffer stays empty, so the WebView is hidden and
        // nothing is loaded.
        webView.setVisibility(TextUtils.isEmpty(buffer) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(buffer)) {
            // No base URL or history URL; the string is loaded as UTF-8 HTML.
            webView.loadDataWithBaseURL(null, buffer.toString(), "text/html", "utf-8", null);
        }
    }

    @Override
    public void setPostTime(long timestamp) {
        // A zero timestamp counts as no time; the formatted text is still set while the view is
        // hidden.
        postTime.setVisibility(timestamp != 0L ? View.VISIBLE : View.GONE);
        postTime.setText(DateTimeUtil.formatDate(timestamp));
    }

    @Override
    public void loadCover(String path) {
        // Uses the application context, so the Glide request is not bound to this fragment's
        // lifecycle; the placeholder shows while loading and on failure.
        Glide.with(BinderSdkController.getAppContext())
                .load(path)
                .error(R.drawable.general_feed_placeholder)
                .placeholder(R.drawable.general_feed_placeholder)
                .into(coverImage);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated, so the same presenter outlives view
        // destruction and recreation while the fragment instance lives.
        presenter = new GeneralFeedDetailPresenter();
        GeneralFeedData data = getFeedData();
        // Must run before attachView in onViewCreated, because attachView reads the bound data
        // immediately.
        presenter.bindModel(data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_general_feed_detail, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Once detached, late image callbacks in the presenter no longer reach widgets of the
        // destroyed view.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverImage = (ImageView) view.findViewById(R.id.iv_cover);
        postTime = (TextView) view.findViewById(R.id.tv_post_time);
        title = (TextView) view.findViewById(R.id.tv_title);
        author = (TextView) view.findViewById(R.id.tv_creator);
        webView = (WebView) view.findViewById(R.id.webview);
        category = (TextView) view.findViewById(R.id.tv_category);
        subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        // Attached last, after every widget field is assigned, because attachView at once calls
        // the setters that use them.
        presenter.attachView(this);
    }

    @Override
    public void setTitle(String text) {
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
        }
    }

    @Override
    public void setSubtitle(String text) {
        subtitle.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        subtitle.setText(text);
    }
}
