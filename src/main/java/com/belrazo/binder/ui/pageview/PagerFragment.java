package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.common.framework.R;

import java.util.List;

/**
 * The page viewer's fragment, as PagerActivity shows it: the pager of a binder's pages.
 */
public class PagerFragment extends PageViewFragment {

    private boolean autoAnnotate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoAnnotate = getArguments() != null && getArguments().getBoolean("auto_annotate");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pager;
    }

    @Override
    public void onListItemsChanged(List<EntityBase> pages) {
        onPagesChanged();
    }

    /**
     * Opened for annotating (PagerActivity.getAnnotationIntent), the viewer starts the pen on the
     * page on show once that page is up.
     */
    @Override
    protected void onPagesChanged() {
        if (autoAnnotate && pager != null) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    startAnnotating();
                }
            });
        }
    }

    private void startAnnotating() {
        AnnotationView view = getPrimaryAnnotationView();
        if (!autoAnnotate || view == null) {
            return;
        }
        autoAnnotate = false;
        view.startAnnotation(ToolType.Points);
    }

    @Override
    public void onPageChanged(int position) {
        onPageSelected(position);
    }

    /**
     * The page on show is gone from the binder: the viewer closes.
     */
    @Override
    public boolean onCurrentPageRemoved() {
        closeViewer();
        return true;
    }

    @Override
    public void onPagesEmpty() {
        closeViewer();
    }

    /**
     * The viewer opened on a file shows that file once its pages have come.
     */
    @Override
    public void onFileLoaded(BoardFile file) {
        if (file.equals(currentPage)) {
            pager.jumpTo(file);
        }
    }

    private void closeViewer() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
