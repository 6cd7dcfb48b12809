/*
 * Shows a numbered marker for each comment pinned to a spot on a page, placed over the page
 * through a page-to-layout Matrix, and lets the user drag markers. setStartPoint supplies the page
 * size, then transformBounds supplies the matrix and the on-screen page rectangle.
 * showPositionComments and showCreatePositionComment supply the data, and each rebuilds all
 * markers through layoutComments. The current user's markers and a pending create marker get a
 * CommentTouchListener, which moves the view under the finger, keeps it inside the page rectangle
 * and, on release, converts the movement back to page units for the PositionCommentDragListener. A
 * tap without movement goes to PageControl.addMarker instead. The drag state lives in fields of
 * the layout, so all listeners share it.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.common.ui.util.DensityUtils;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionMarker;
import com.belrazo.util.Log;

import java.util.List;

public class PositionCommentLayout extends FrameLayout implements TouchableLayer, TouchableLayer.TransformListener {
    private static final String TAG = PositionCommentLayout.class.getSimpleName();

    private Context context;
    private PageControl pageControl;
    /**
     * When true, other users' markers get no click handler and a tap opens nothing, but the user's
     * own markers can still be dragged.
     */
    private boolean previewMode = false;

    public interface PositionCommentDragListener {
        void onCreatePositionDragged(float x, float y);

        void onPositionCommentDragged(CommentPosition comment, float newX, float newY);
    }

    private PositionCommentDragListener dragListener;
    /**
     * Maps page coordinates to this layout's coordinates, and stays null until transformBounds
     * runs.
     */
    private Matrix matrix;
    private float pageWidth, pageHeight;

    // PositionComment
    private List<CommentPosition> positionComments;
    /**
     * Page coordinates of the pending create marker; zero on either axis means there is none,
     * which is what showPositionComments sets.
     */
    private float createX, createY;

    private static final int STATE_IDLE = 0, STATE_MOVE = 1;
    /**
     * Gesture state is held by the layout rather than by each listener: touchDown values are
     * view-local and drive the live move, while rawDown values are screen coordinates used for the
     * final page delta.
     */
    private int dragState = STATE_IDLE;
    /**
     * The page rectangle in layout coordinates, used to clamp dragged markers and to derive the
     * screen-per-page scale.
     */
    private RectF pageBounds = new RectF();
    private int touchDownX = 0, touchDownY = 0, offsetX = 0, offsetY = 0;
    private float rawDownX = 0, rawDownY = 0;

    private int handleSize;


    public PositionCommentLayout(Context context) {
        super(context);
        this.context = context;
        // Marker size used for centring and clamping: 40dp in pixels, for example 80px at density
        // 2.
        handleSize = DensityUtils.dpToPx(context, 40);
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void setPositionCommentDragListener(PositionCommentDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setPreviewMode(boolean flag) {
        previewMode = flag;
    }

    @Override
    public boolean scrollBy(float vertical, float horizontal) {
        // Not needed here.
        return false;
    }

    @Override
    public void refreshPage() {
        // Not needed here.
    }

    @Override
    public boolean isVisibleAt(float x, float y) {
        // No need here
        return false;
    }

    @Override
    public void onTouchEnd() {
        // No need here
    }

    @Override
    public boolean hitTest(float x, float y) {
        // No need here
        return false;
    }

    @Override
    public boolean onDragTouch(float pageX, float pageY, float pdfX, float pdfY) {
        // No need here
        return false;
    }

    @Override
    public boolean handleAction(int toolAction) {
        return false;
    }

    @Override
    public void transformBounds(Matrix matrix) {
        this.matrix = matrix;
        // Maps the rectangle (0, 0, pageWidth, pageHeight), so setStartPoint must run first or
        // pageBounds collapses to a single point.
        matrix.mapRect(pageBounds, new RectF(0, 0, pageWidth, pageHeight));
        // The rebuild is queued on the view's message queue and uses the saved list in create
        // mode, so a pending create marker is drawn again.
        post(new Runnable() {
            @Override
            public void run() {
                layoutComments(positionComments, true);
            }
        });
    }

    @Override
    public void setStartPoint(float x, float y) {
        // The two values are stored as the page width and height in CommentPosition units, which
        // transformBounds and the drop math read.
        this.pageWidth = x;
        this.pageHeight = y;
    }

    /**
     * Create a position comment view for comment creation.
     */
    public void showCreatePositionComment(float x, float y) {
        Log.i(TAG, "showCreatePositionComment() called with: x = {}, y = {}", x, y);
        createX = x;
        createY = y;
        layoutComments(positionComments, true);
    }

    /**
     * Show the comment positions.
     */
    public void showPositionComments(List<CommentPosition> positionComments) {
        Log.i(TAG, "showPositionComments() called with: positionComments = {}", positionComments);
        // Zeroing these removes any pending create marker, and this pass runs with create mode
        // off.
        createX = createY = 0;
        layoutComments(positionComments, false);
    }

    public void layoutComments(List<CommentPosition> positionComments, boolean isCreateMode) {
        // Save comment positions.
        this.positionComments = positionComments;

        // Can not layout the comment view without matrix.
        if (matrix == null) {
            // The list is already stored at this point, so the posted pass in transformBounds can
            // lay it out once a matrix exists.
            return;
        }

        // Remove all views.
        removeAllViews();

        // Iterate all comment views.
        if (this.positionComments != null) {
            // Every marker is rebuilt from data on each pass, so a position that was set only by
            // dragging a view is replaced here.
            for (CommentPosition position : this.positionComments) {
                float[] points = new float[] { position.getX(), position.getY() };
                matrix.mapPoints(points);

                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Subtracting half the handle centres the marker on the point: with handleSize 80
                // and a mapped point of (300, 500), the margins become (260, 460).
                lp.leftMargin = (int) (points[0] - handleSize / 2);
                lp.topMargin = (int) (points[1] - handleSize / 2);
                lp.gravity = Gravity.LEFT | Gravity.TOP;

                PositionMarker view = new PositionMarker(getContext(), position.getCommentIndex());
                // Other users' markers only open the comment on click, and in preview mode they
                // get no listener at all.
                if (position.getActor().isMyself()) {
                    view.setOnTouchListener(new CommentTouchListener(position, view, false));
                } else if (!previewMode) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (pageControl != null) {
                                pageControl.addMarker(position);
                            }
                        }
                    });
                }
                addView(view, lp);

            }
        }
        // Both coordinates must be above zero, so a create point on the page's top or left edge is
        // not drawn.
        if (createX > 0 && createY > 0 && isCreateMode) {
            {
                float[] points = new float[] { createX, createY };
                matrix.mapPoints(points);

                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = (int) (points[0] - handleSize / 2);
                lp.topMargin = (int) (points[1] - handleSize / 2);
                lp.gravity = Gravity.LEFT | Gravity.TOP;

                PositionMarker view = new PositionMarker(getContext(), 0, false);
                // This listener has no comment, so its drop is reported through
                // onCreatePositionDragged.
                view.setOnTouchListener(new CommentTouchListener(null, view, true));
                addView(view, lp);
            }
        }
        invalidate();
    }

    class CommentTouchListener implements View.OnTouchListener {
        private CommentPosition comment;
        private View commentView;
        private boolean createMode = false;

        public CommentTouchListener(CommentPosition comment, View v, boolean createMode) {
            this.comment = comment;
            commentView = v;
            this.createMode = createMode;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // These are view-local coordinates; because the view is moved under the finger, each
            // MOVE's offset from the down point is the step since the last move.
            int curX = (int) motionEvent.getX();
            int curY = (int) motionEvent.getY();

            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    dragState = STATE_IDLE;
                    rawDownX = motionEvent.getRawX();
                    rawDownY = motionEvent.getRawY();
                    touchDownX = curX;
                    touchDownY = curY;
                    offsetX = 0;
                    offsetY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    offsetX = curX - touchDownX;
                    offsetY = curY - touchDownY;
                    // This tests the offset of the current move event.
                    if (Math.abs(offsetX) > 2 || Math.abs(offsetY) > 2) {
                        // Moves of 2px or less on both axes still shift the view, but the touch
                        // keeps counting as a tap.
                        if (dragState != STATE_MOVE) {
                            dragState = STATE_MOVE;
                        }
                    }
                    // Stops ancestors from intercepting the gesture, so an ancestor that scrolls
                    // or zooms does not take over the drag.
                    view.getParent().requestDisallowInterceptTouchEvent(true);


                    // Move the dragging view to show the dragging position.
                    float newLeft = commentView.getLeft() + offsetX;
                    float newTop = commentView.getTop() + offsetY;
                    float newRight = commentView.getRight() + offsetX;
                    float newBottom = commentView.getBottom() + offsetY;

                    // Avoid to move the comment view out of the content view.
                    if (newLeft <= pageBounds.left) {
                        newLeft = pageBounds.left;
                    }
                    // Keeps the marker plus 10px inside the left edge: with left 0, 40dp at 80px
                    // and newRight 70, the view becomes 0 to 90. Mirror rules follow for the other
                    // edges.
                    if (newRight - DensityUtils.dpToPx(context, 40) <= pageBounds.left) {
                        newLeft = pageBounds.left;
                        newRight = pageBounds.left + DensityUtils.dpToPx(context, 40) + 10;
                    }
                    if (newRight >= pageBounds.right) {
                        newRight = pageBounds.right;
                    }
                    if (newLeft + DensityUtils.dpToPx(context, 40) > pageBounds.right) {
                        newLeft = pageBounds.right - DensityUtils.dpToPx(context, 40) - 10;
                        newRight = pageBounds.right;
                    }
                    if (newTop <= pageBounds.top) {
                        newTop = pageBounds.top;
                    }
                    if (newBottom - DensityUtils.dpToPx(context, 40) < pageBounds.top) {
                        newTop = pageBounds.top;
                        newBottom = pageBounds.top + DensityUtils.dpToPx(context, 40) + 10;
                    }
                    if (newBottom >= pageBounds.bottom) {
                        newBottom = pageBounds.bottom;
                    }
                    if (newTop + DensityUtils.dpToPx(context, 40) >= pageBounds.bottom) {
                        newTop = pageBounds.bottom - DensityUtils.dpToPx(context, 40) - 10;
                        newBottom = pageBounds.bottom;
                    }

                    // layout() moves only this view, and its LayoutParams keep the old margins.
                    commentView.layout((int) newLeft, (int) newTop, (int) newRight, (int) newBottom);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    if (dragState == STATE_MOVE) {
                        if (createMode) {
                            // Dividing the screen delta by the scale gives page units: a page
                            // rectangle 2000px tall with pageHeight 1000 gives scale 2, so a 100px
                            // move adds 50. The vertical factor is used for x as well.
                            createX = createX + (motionEvent.getRawX() - rawDownX) / ((pageBounds.bottom - pageBounds.top) / pageHeight);
                            createY = createY + (motionEvent.getRawY() - rawDownY) / ((pageBounds.bottom - pageBounds.top) / pageHeight);
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            if (dragListener != null) {
                                dragListener.onCreatePositionDragged(createX, createY);
                            }
                        } else {
                            if (comment != null) {
                                float originX = comment.getX();
                                float originY = comment.getY();
                                float[] points = new float[] { originX, originY };
                                matrix.mapPoints(points);
                                float scale = (pageBounds.bottom - pageBounds.top) / pageHeight;
                                // Half the handle in page units: an 80px handle at scale 2 gives
                                // 20.
                                int minX = (int) (handleSize / 2 / scale);
                                int subX = (int) (originX + (motionEvent.getRawX() - rawDownX) / scale);
                                int subY = (int) (originY + (motionEvent.getRawY() - rawDownY) / scale);
                                // The drop is clamped so the marker centre stays at least minX
                                // inside the page, and 5 further at the far edges: with pageWidth
                                // 600 and minX 20, an x of 590 becomes 575.
                                if (subX <= minX) {
                                    subX = minX;
                                }
                                if (subX > pageWidth - minX) {
                                    subX = (int) (pageWidth - minX - 5);
                                }
                                if (subY >= pageHeight - minX) {
                                    subY = (int) (pageHeight - minX) - 5;
                                }
                                if (subY <= minX) {
                                    subY = minX;
                                }
                                // The coordinates are truncated to whole page units before they
                                // are reported.
                                if (dragListener != null) {
                                    dragListener.onPositionCommentDragged(comment, subX, subY);
                                }
                            }
                        }
                        dragState = STATE_IDLE;
                    } else if (action == MotionEvent.ACTION_UP) {
                        // Only a completed tap opens the comment, a cancelled touch does not.
                        if (!previewMode && pageControl != null) {
                            pageControl.addMarker(comment);
                        }
                    }
                    break;
                }
            }
            // Consuming every event, including DOWN, keeps the rest of the gesture coming to this
            // view.
            return true;
        }
    }


}
