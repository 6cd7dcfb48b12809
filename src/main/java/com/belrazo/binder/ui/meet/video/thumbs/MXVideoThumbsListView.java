/*
 * Lays out one thumbnail view per participant side by side and scrolls them horizontally, keyed by
 * participant id instead of taking them from an adapter. All touches go through a GestureDetector.
 * Drags add to nextX, and flings start a Scroller. Each requestLayout runs onLayout, which clamps
 * nextX to 0..maxX and shifts the children by the change from currentX. While the scroller runs,
 * onLayout posts itself again. Once the scroller has finished, onScrollEnded tells the listener
 * and reports each child as shown or hidden, depending on whether its midpoint lies inside the
 * view.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.belrazo.binder.ui.meet.participant2.ParticipantState;
import com.belrazo.binder.ui.meet.video.main.VideoThumbItemView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXVideoThumbsListView extends AdapterView<ListAdapter> {
    private static final String TAG = MXVideoThumbsListView.class.getSimpleName();
    private GestureDetector gestureDetector;
    protected Scroller scroller;

    ThumbsListListener itemChangedListener;

    /**
     * This is only ever set to -1. A tap turns child index i into position leftViewIndex + i + 1.
     */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;
    /**
     * Scroll offset, in pixels, that the children are currently laid out at.
     */
    protected int currentX;
    /**
     * Target scroll offset, moved by drags and by the scroller, and applied on the next onLayout.
     */
    protected int nextX;
    /**
     * Largest allowed scroll, equal to the total thumbnail width minus the view width, or 0 when
     * all thumbnails fit.
     */
    private int maxX = 0;
    /**
     * Running sum of every dx applied. It is the left edge of the first child.
     */
    private int displayOffset = 0;

    /**
     * Maps participant id to its thumbnail view. It is used to find, reuse and remove the child
     * for a roster.
     */
    private Map<String, View> rosterViews = new HashMap<>();
    private List<ParticipantState> rosters = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnVideoListViewListener videoListViewListener;
    /**
     * Right edge from the previous layout. It stays 0 until the first layout, so that first pass
     * skips updateMaxX.
     */
    private int lastLayoutWidth = 0;
    /**
     * Set by the first onScroll of a drag and cleared in onScrollEnded, so onScrollStarted fires
     * once per run of scroll events.
     */
    private boolean scrolling = false;
    private int selectedPosition = -1;

    public interface ThumbsListListener {
        void onItemShown(VideoThumbItemView item);

        void onItemHidden(VideoThumbItemView item);
    }

    public interface OnVideoListViewListener {

        void onScrollEnded();

        void onScrollStarted();
    }

    public MXVideoThumbsListView(Context context) {
        super(context);
        init();
    }

    private void updateMaxX() {
        if (rosters.size() > 0 && getChildCount() > 0) {
            // The first child's width stands in for every thumbnail. For example, 5 rosters at 120
            // px give 600 px; in a 400 px view, maxX becomes 200.
            int max = rosters.size() * getChildAt(0).getMeasuredWidth();
            maxX = (max > getWidth()) ? max - getWidth() : 0;
        } else {
            maxX = 0;
        }
    }

    public MXVideoThumbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Posting this after each animated layout requests the next frame, which keeps a fling moving.
     */
    private Runnable layoutRunnable = new Runnable() {

        @Override
        public void run() {
            requestLayout();
        }
    };

    /* (non-Javadoc)
     * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children never receive touches directly. Taps are mapped to children by hit-testing in
        // onSingleTapConfirmed.
        return gestureDetector.onTouchEvent(ev);
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView#getAdapter()
     */
    @Override
    public ListAdapter getAdapter() {
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView#getSelectedItemPosition()
     */
    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView#getSelectedView()
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /* (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The right edge is compared with the last one, so maxX is recomputed only when the width
        // changes after the first layout.
        if (lastLayoutWidth != 0 && lastLayoutWidth != r) {
            updateMaxX();
        }
        lastLayoutWidth = r;

        // computeScrollOffset advances a running fling and returns true while it lasts. Its
        // position then overrides any drag target.
        if (scroller.computeScrollOffset()) {
            int scrollx = scroller.getCurrX();
            nextX = scrollx;
        }

        // Clamping at either end also stops a fling, so it cannot keep pushing against the edge.
        if (nextX < 0) {
            nextX = 0;
            stopScroll();
        }

        if (nextX > maxX) {
            nextX = maxX;
            stopScroll();
        }

        // For example, with currentX 50 and nextX 80, dx is -30, so the children move 30 px left.
        int dx = currentX - nextX;
        Log.d(TAG, "onLayout currentX=" + currentX + " mNextX=" + nextX + " dx=" + dx);
        offsetChildren(dx);

        currentX = nextX;

        // A fresh or force-finished Scroller reports finished, so a drag without a fling ends its
        // scroll on every layout.
        if (scroller.isFinished()) {
            Log.w(TAG, "onLayout scroll is finished");
            onScrollEnded();
        } else {
            post(layoutRunnable);
        }

    }

    public void setOnItemChangedListener(ThumbsListListener listener) {
        itemChangedListener = listener;
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView#setOnItemClickListener(android.widget.AdapterView.OnItemClickListener)
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView#setOnItemLongClickListener(android.widget.AdapterView.OnItemLongClickListener)
     */
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {


    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView#setOnItemSelectedListener(android.widget.AdapterView.OnItemSelectedListener)
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    }

    public void setOnVideoListViewListener(OnVideoListViewListener listener) {
        videoListViewListener = listener;
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView#setAdapter(android.widget.Adapter)
     */
    @Override
    public void setAdapter(ListAdapter adapter) {

    }

    public void setRosters(List<ParticipantState> rosters) {
        // Old children are reported hidden before they are removed, so listeners can release them.
        if (this.rosters.size() > 0) {
            rosterViews.clear();
            for (int i = 0; i < getChildCount(); i++) {
                if (itemChangedListener != null) {
                    itemChangedListener.onItemHidden((VideoThumbItemView) getChildAt(i));
                }
            }
            removeAllViewsInLayout();
        }
        // The field has to hold the new list before the loop, because addRoster looks up each
        // view's position with rosters.indexOf. A null list leaves the strip empty.
        this.rosters = rosters != null ? rosters : new ArrayList<ParticipantState>();
        if (rosters == null)
            return;
        for (ParticipantState roster : rosters) {
            addRoster(roster);
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView#setSelection(int)
     */
    @Override
    public void setSelection(int position) {
        Log.d(TAG, "setSelection position=" + position);
        selectedPosition = position;
    }

    private void onScrollEnded() {
        Log.d(TAG, "onScrollEnded mLeftViewIndex=" + leftViewIndex + " mRightViewIndex=" + rightViewIndex + " adapter=" + rosters.size() + " viewCnt=" + getChildCount());
        scrolling = false;

        if (videoListViewListener != null)
            videoListViewListener.onScrollEnded();

        for (int i = 0; i < getChildCount(); i++) {
            VideoThumbItemView item = (VideoThumbItemView) getChildAt(i);
            int halfx = item.getWidth() / 2;
            if (item.getRight() - halfx > 0
                    && item.getLeft() + halfx < getWidth()) {
                if (itemChangedListener != null)
                    itemChangedListener.onItemShown(item);
            } else if (itemChangedListener != null) {
                itemChangedListener.onItemHidden(item);
            }
        }

    }

    public void removeRoster(ParticipantState myRoster) {
        if (myRoster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }

        View vTaget = rosterViews.get(myRoster.getParticipantId());

        if (vTaget == null) {
            return;
        }

        // maxX is reduced by the removed view's width instead of being recomputed, and it is
        // floored at 0.
        int dw = vTaget.getMeasuredWidth();
        maxX = maxX - dw;
        if (maxX < 0) {
            maxX = 0;
        }
        rosterViews.remove(myRoster.getParticipantId());

        if (itemChangedListener != null) {
            itemChangedListener.onItemHidden((VideoThumbItemView) vTaget);
        }

        removeViewInLayout(vTaget);

        refreshLayout();
    }

    private void refreshLayout() {
        invalidate();
        requestLayout();
    }

    public void addRoster(ParticipantState myRoster) {
        int width = 0;
        // An existing view for the same participant id is reused, so a duplicate roster adds no
        // second child.
        View vTaget = rosterViews.get(myRoster.getParticipantId());
        if (vTaget == null) {
            int position = rosters.indexOf(myRoster);
            vTaget = createView(position);
            rosterViews.put(myRoster.getParticipantId(), vTaget);
            attachView(vTaget, position);
            VideoThumbItemView item = (VideoThumbItemView) vTaget;
            item.setRoster(myRoster);
        }
        width = vTaget.getMeasuredWidth();

        // For example, a 120 px thumbnail with 4 rosters gives 480 px; in a 300 px view, maxX is
        // 180, and in a 500 px view it is 0.
        maxX = width * rosters.size();
        if (maxX > getWidth()) {
            maxX = maxX - getWidth();
        } else {
            maxX = 0;
        }
        refreshLayout();
    }

    public void updateRoster(ParticipantState myRoster) {
        if (myRoster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }

        VideoThumbItemView ivTaget = (VideoThumbItemView) rosterViews.get(myRoster.getParticipantId());

        if (ivTaget == null) {
            return;
        }

        ivTaget.setRoster(myRoster);
        // Listeners hear about an update only when the item reports that its roster changed.
        if (ivTaget.hasRosterChanged() && itemChangedListener != null)
            itemChangedListener.onItemShown(ivTaget);
    }

    protected View createView(int position) {
        Log.d(TAG, "newView position=" + position);

        VideoThumbItemView view = null;
        view = new VideoThumbItemView(getContext());
        // WRAP_CONTENT lets attachView measure the thumbnail to its content, limited by this
        // view's size.
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        return view;
    }

    // Adds a view to this layout at the given position and measures it
    private void attachView(View viewCache, int position) {
        LayoutParams params = viewCache.getLayoutParams();
        if (params == null) {
            // Make a default size
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        // Positions past the end are not added. For example, with 2 children, position 3 returns
        // before anything is attached.
        if (position > getChildCount()) {
            return;
        }

        addViewInLayout(viewCache, position, params, true);
        // Measuring right away makes getMeasuredWidth usable for maxX and offsetChildren before
        // the next layout pass.
        viewCache.measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));

    }


    private void init() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = 0;
        scroller = new Scroller(getContext());
        // Field initializers run before the constructor body, so gestureListener is already set
        // here.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    // Shifts the children horizontally by dx and lays them out side by side
    private void offsetChildren(int dx) {
        if (getChildCount() <= 0) {
            return;
        }

        displayOffset = displayOffset + dx;
        Log.d(TAG, "TAG mDisplayOffset=" + displayOffset);

        // Children are placed edge to edge from displayOffset. For example, with an offset of -30
        // and 120 px children, the first spans -30..90 and the next 90..210.
        int left = displayOffset;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            int width = child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left = left + width;
        }
    }


    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect click = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();

                click.set(left, child.getTop(), right, child.getBottom());
                // The first child containing the tap wins. Without a click listener, a tap neither
                // notifies anyone nor changes the selection.
                if (click.contains((int) e.getX(), (int) e.getY())) {
                    if (onItemClickListener != null) {
                        int pos = (leftViewIndex + i + 1);
                        onItemClickListener.onItemClick(MXVideoThumbsListView.this, child, pos, pos);
                        selectedPosition = pos;
                        requestLayout();
                    }
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean handled = super.onDoubleTap(e);
            Log.d("HoritonztailList", "TTT onDoubleTap e=" + e);
            return handled;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return handleDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return handleFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (MXVideoThumbsListView.this) {
                // distanceX is positive when the finger moves left, which advances the content
                // toward maxX.
                nextX += (int) distanceX;
            }

            if (!scrolling) {
                scrolling = true;
                videoListViewListener.onScrollStarted();
            }

            requestLayout();

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }
    };

    protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The velocity is negated because a leftward swipe should raise the offset. The fling
        // starts from nextX and is bounded to 0..maxX, and onLayout reads its position.
        scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        requestLayout();

        return true;
    }

    protected boolean handleDown(MotionEvent e) {
        // A new touch halts any running fling at its current position.
        stopScroll();
        return true;
    }

    public void stopScroll() {
        scroller.forceFinished(true);
        if (videoListViewListener != null)
            requestLayout();
    }
}
