package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.files.PageGroupAdapter;

import java.util.List;

/**
 * Vertical list of a file's pages, one preview a row; clicks and checks go to the preview
 * listener.
 */
public class MultiPagesContainer extends RecyclerView {
    private final PageGroupAdapter adapter = new PageGroupAdapter();

    public MultiPagesContainer(Context context) {
        this(context, null);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void setListItems(List<Page2> pages) {
        adapter.setPages(pages);
    }

    public void setOnPreviewClickListener(PageGroupAdapter.PageGroupListener listener) {
        adapter.setListener(listener);
    }
}
