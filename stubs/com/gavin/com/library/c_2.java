// Stand-in for the sticky-header library's decoration (not served) under the name the code uses:
// draws the header view of each group above the group's first item, and keeps the top group's
// header pinned at the top of the list; header views are kept per group until a() clears them after
// the data changed. b_2 is its builder: a(listener), a(height), a() = build.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class c_2 extends RecyclerView.ItemDecoration {
    private final com.gavin.com.library.e.c_2 listener;
    private final int headerHeight;
    private final Map<String, View> headers = new HashMap<>();

    private c_2(com.gavin.com.library.e.c_2 listener, int headerHeight) {
        this.listener = listener;
        this.headerHeight = headerHeight;
    }

    private boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        }
        String name = listener.a(position);
        return name != null && !TextUtils.equals(name, listener.a(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && listener.a(position) != null && isFirstInGroup(position)) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int width = parent.getWidth();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || listener.a(position) == null) {
                continue;
            }
            if (i == 0 || isFirstInGroup(position)) {
                String group = listener.a(position);
                View header = headers.get(group);
                if (header == null) {
                    header = listener.b(position);
                    headers.put(group, header);
                }
                if (header == null) {
                    continue;
                }
                header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY));
                header.layout(0, 0, width, headerHeight);
                int top = i == 0 ? Math.max(0, child.getTop() - headerHeight) : child.getTop() - headerHeight;
                canvas.save();
                canvas.translate(0, top);
                header.draw(canvas);
                canvas.restore();
            }
        }
    }

    /** Drops the kept header views, so each is built again from the changed data. */
    public void a() {
        headers.clear();
    }

    public static class b_2 {
        private final com.gavin.com.library.e.c_2 listener;
        private int height;

        private b_2(com.gavin.com.library.e.c_2 listener) {
            this.listener = listener;
        }

        public static b_2 a(com.gavin.com.library.e.c_2 listener) {
            return new b_2(listener);
        }

        public b_2 a(int headerHeight) {
            this.height = headerHeight;
            return this;
        }

        public c_2 a() {
            return new c_2(listener, height);
        }
    }
}
