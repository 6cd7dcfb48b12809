/*
 * Android view for a media page that shows a downloaded image as its background and reports
 * download progress through the action layer. The constructor looks up the layers and the play
 * button and creates one presenter that is kept for the view's life. Attaching hands the page from
 * the tag to the presenter and then calls setData, a click on the play button calls play, and
 * detaching unregisters the presenter. Playback and download requests leave the view as tokens
 * posted to the fallback holder, with this view as their source.
 */
package com.belrazo.binder.c.q.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.annotation.view.AnnotationView2;
import com.belrazo.binder.event.FallbackHolders;
import com.belrazo.binder.event.Token;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.BackgroundLayer;
import com.belrazo.core.R;

import java.util.HashMap;
import java.util.Map;

public class MediaPageView extends AnnotationView2 implements MediaPageDisplay, View.OnClickListener {

    private BackgroundLayer backgroundLayer;
    private ActionLayer actionLayer;
    private ImageButton playButton;

    private MediaPagePresenter presenter;

    public MediaPageView(Context context) {
        super(context);

        initView();
    }

    protected void initView() {
        backgroundLayer = (BackgroundLayer) super.findViewById(R.id.background);
        actionLayer = (ActionLayer) super.findViewById(R.id.top);
        playButton = (ImageButton) super.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        presenter = new MediaPagePresenterImpl();
    }

    @Override
    public void setMessage(String filePath) {
        // Here setMessage carries a local file path, which becomes the background image URI.
        if (backgroundLayer != null) {
            backgroundLayer.setImageURI(Uri.parse(filePath));
        }
    }

    @Override
    public void requestPlayback(String url) {
        Token t = Token.create(this, 503, url);
        FallbackHolders.getFallbackHolder().post(t);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.layout_media_page;
    }

    @Override
    public void hideProgress() {
        if (actionLayer != null) {
            actionLayer.hide();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Object tag = super.getTag();
        // A Page2 tag is used directly, and a BoardFile tag supplies its first page. With any
        // other tag, or with a BoardFile that has no first page, no page is set, and setData then
        // throws IllegalStateException unless an earlier attach already set one.
        if (tag instanceof Page2) {
            element = (Page2) tag;
            presenter.setPageEntity(element);
        } else if (tag instanceof BoardFile) {
            BoardFile boardFile = (BoardFile) tag;
            Page2 firstPage = boardFile.getFirstPage();
            if (firstPage != null) {
                element = firstPage;
                presenter.setPageEntity(firstPage);
            }
        }
        presenter.setData(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_play) {
            if (presenter != null) {
                presenter.play();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This only unregisters the presenter; the presenter and its cached local path survive for
        // a later attach.
        presenter.cleanup();
    }

    @Override
    public void showProgress() {
        if (actionLayer != null) {
            actionLayer.show();
        }
    }

    @Override
    public void setProgress(int cur, int total) {
        if (actionLayer != null) {
            actionLayer.setProgress(cur, total);
        }
    }

    @Override
    public void requestDownload(String url, String fileName) {
        // The request payload is a map with the keys url and fileName.
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        map.put("fileName", fileName);
        Token t = Token.create(this, 502, map);
        FallbackHolders.getFallbackHolder().post(t);
    }

    @Override
    public void onElementUpdated(Page2 page2, int state, long position) {
        // Only updates for the page this view shows are forwarded, matched by identity or by equal
        // id; the presenter repeats the same check against its own page.
        if (page2 != null && element != null && (page2 == element || TextUtils.equals(page2.getId(), element.getId()))) {
            if (presenter != null) {
                presenter.onMediaProgress(page2, state, position);
            }
        }
    }
}
