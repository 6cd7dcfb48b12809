/*
 * Shows a screen-share page with a local annotation layer on top of a container of
 * MXDSAttendeeView children. Each shape finished on the local layer is parsed from its SVG text
 * into point lists and sent through the current session's ScreenShareProvider; the local copy is
 * deleted after a delay. Erase points and pointer taps are forwarded the same way. A matrix
 * listener copies the annotation layer's zoom and pan onto the first attendee child, using a fit
 * scale worked out from the view size and the page size. While the view is attached, an inner
 * annotator is registered with the provider so that the provider can set the tool, color and
 * width, start or stop drawing, and trigger undo or redo.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.annotation.shape.CubicSegment;
import app.annotation.shape.EllipseShape;
import app.annotation.shape.LineElement;
import app.annotation.shape.LineSegment;
import app.annotation.shape.MoveSegment;
import app.annotation.shape.PathSegment;
import app.annotation.shape.PathShape;
import app.annotation.shape.QuadSegment;
import app.annotation.shape.RectShape2;
import app.annotation.shape.SvgElement;
import app.svg.parser.SvgParser;

import com.belrazo.binder.annotation.view.AnnotationView2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.PageViewListener;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationService;
import com.belrazo.core.R;
import com.belrazo.meetsdk.presenting.AnnotationTool;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.meetsdk.share.AttendeeSize;
import com.belrazo.mxds.MXDSAttendeeView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the inherited scaleFactor, element, lastTouchX and lastTouchY fields of AnnotationView2,
 * and overrides its drawing and scale-gesture hooks to delegate to annotationView.
 */
public class DsPageView extends AnnotationView2 {
    private final static String TAG = DsPageView.class.getSimpleName();
    private View contentView;
    private ViewGroup attendeeContainer;
    private AnnotationView annotationView;
    /**
     * Starts at 0x0, which means the size is unknown. setPageSize replaces this reference with the
     * caller's object rather than copying its fields, so a later change to that object shows up
     * here.
     */
    private AttendeeSize pageSize = new AttendeeSize(0, 0);
    /**
     * Updated by both onMeasure and onLayout; the matrix listener reads it to centre the scaled
     * page.
     */
    private AttendeeSize viewSize = new AttendeeSize(0, 0);
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view; it only runs the delayed removal of sent drawings.
     */
    private Handler handler = new Handler();
    /**
     * A single instance per view; it is handed to the provider on every attach and withdrawn on
     * detach.
     */
    private AnnotatorImpl annotator = new AnnotatorImpl();

    public DsPageView(Context context) {
        super(context);
        super.setBackgroundColor(0xFF333333);
        // initViews looks children up by id, so it has to run after the super constructor has
        // filled the view.
        initViews();
    }

    private void initViews() {
        // The cast throws ClassCastException if the view with this id is not a FrameLayout;
        // attendee children added through addView end up here.
        attendeeContainer = (FrameLayout) super.findViewById(R.id.ds_attendee_container);

        // annotation view
        annotationView = (AnnotationView) super.findViewById(R.id.ds_annotation_view);
        // These three callbacks are the only route from local drawing to the remote side: erased
        // points, finished shapes and transform changes.
        annotationView.setEraseCallback(eraseCallback);
        annotationView.setModelCallback(modelCallback);
        annotationView.setMatrixChangedCallback(matrixListener);

        // set touch listener
        this.setOnTouchListener(touchListener);
    }

    /**
     * Returns null when there is no current session or the session has no provider; every caller
     * in this class checks for null before sending.
     */
    private ScreenShareProvider getMxScreenShareProvider() {
        if (MeetSessionManager.getInstance().getCurrentSession() != null) {
            return MeetSessionManager.getInstance().getCurrentSession().getScreenShareProvider();
        }

        return null;
    }

    /**
     * Resetting contentView to null turns the touch and matrix listeners into no-ops until
     * onMeasure picks up a first attendee child again.
     */
    public void initView() {
        super.removeAllViews();
        contentView = null;
    }

    /**
     * Does nothing when either the session or its provider is missing.
     */
    public void clearAnnotations() {
        if (MeetSessionManager.getInstance().getCurrentSession() != null) {
            ScreenShareProvider shareProvider = MeetSessionManager.getInstance().getCurrentSession().getScreenShareProvider();
            if (shareProvider != null) {
                shareProvider.clearAnnotations();
            }
        }
    }

    /**
     * Ds annotation
     */

    // annotation data callback
    private AnnotationService modelCallback = new AnnotationService() {
        // Sends nothing to the remote side and only completes the callback; shapes are sent from
        // updateAnnotation.
        @Override
        public void createAnnotation(final String id, String svgTag, int type, List<String> resourceIds,
                                     List<String> resourceTypes, Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: updateElement, id=" + id + ", svgTag=" + svgTag + "type=" + type);

            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        // Converts every element of the SVG text into one addAnnotation call. If there is no
        // provider it returns early, so neither the callback nor the delayed local delete runs and
        // the drawing stays on the local layer.
        @Override
        public void updateAnnotation(final String id, String svgTag, int type, List<String> resourceIds,
                                     List<String> resourceTypes, Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: createElement, id=" + id + ", svgTag=" + svgTag + "type=" + type);

            ScreenShareProvider shareProvider = getMxScreenShareProvider();
            if (shareProvider == null) {
                return;
            }

            // send add annotation to remote.
            try {
                // Declared outside the loop, so an unsupported element keeps the previous
                // element's event. It is never sent, though, because such an element adds no
                // points.
                ScreenShareProvider.AnnotationEvent annotationEvent = ScreenShareProvider.AnnotationEvent.DS_ANNOTATIONEVENT_NONE;

                // Every element is sent separately with its own points list and beginPoint. A parse
                // failure falls through to the catch, and the callback still completes.
                for (SvgElement element : SvgParser.parseString(svgTag).getShapes()) {
                    List<Point> points = new ArrayList<Point>();
                    Point beginPoint = null;

                    if (element.getType() == SvgElement.ElementType2.svgRect) {
                        RectShape2 shape = (RectShape2) element;
                        // add two points.
                        points.add(new Point((int) shape.getLeft(), (int) shape.getTop()));
                        // A rectangle is sent as its top-left and bottom-right corners, truncated
                        // to int. For example, left 10.7, top 20, width 30 and height 40 give
                        // (10,20) and (40,60).
                        points.add(new Point((int) (shape.getLeft() + shape.getWidth()), (int) (shape.getTop() + shape.getHeight())));
                        annotationEvent = ScreenShareProvider.AnnotationEvent.DS_ANNOTATIONEVENT_STROKE_RECTANGLE;
                    } else if (element.getType() == SvgElement.ElementType2.svgPath) {
                        PathShape shape = (PathShape) element;
                        List<PathSegment> segments = shape.getSegments();

                        // Flattens the path segment by segment. A quadratic adds only its end
                        // point (its control point is dropped), a cubic adds both control points
                        // and then its end point, moveTo and lineTo add one point each, and any
                        // other segment type adds nothing.
                        for (PathSegment segment : segments) {

                            if (segment.getType() == PathSegment.SegmentType.curveToQuadratic) {
                                QuadSegment quadSegment = (QuadSegment) segment;
                                points.add(new Point((int) (quadSegment.getEndX()), (int) (quadSegment.getEndY())));
                            } else if (segment.getType() == PathSegment.SegmentType.moveTo) {
                                MoveSegment moveSegment = (MoveSegment) segment;
                                // type 10 is a filled (closed) path
                                if (beginPoint == null && type == 10) {
                                    beginPoint = new Point((int) moveSegment.getX(), (int) moveSegment.getY());
                                }
                                points.add(new Point((int) (moveSegment.getX()), (int) (moveSegment.getY())));
                            } else if (segment.getType() == PathSegment.SegmentType.curveToCubic) {
                                CubicSegment cubicSegment = (CubicSegment) segment;
                                points.add(new Point((int) (cubicSegment.getCtrl1X()), (int) (cubicSegment.getCtrl1Y())));
                                points.add(new Point((int) (cubicSegment.getCtrl2X()), (int) (cubicSegment.getCtrl2Y())));
                                points.add(new Point((int) (cubicSegment.getEndX()), (int) (cubicSegment.getEndY())));
                            } else if (segment.getType() == PathSegment.SegmentType.lineTo) {
                                LineSegment lineSegment = (LineSegment) segment;
                                // add one points.
                                points.add(new Point((int) (lineSegment.getX()), (int) (lineSegment.getY())));
                            }

                        }

                        // For a filled path this appends the first moveTo point at the end,
                        // closing the polygon. For example, M 0 0 L 10 0 L 10 10 sends (0,0),
                        // (10,0), (10,10), (0,0).
                        if (beginPoint != null) {
                            points.add(beginPoint);
                        }

                        annotationEvent = type == 10 ?
                                ScreenShareProvider.AnnotationEvent.DS_ANNOTATIONEVENT_FILL_POINTS :
                                ScreenShareProvider.AnnotationEvent.DS_ANNOTATIONEVENT_STROKE_POINTS;
                    } else if (element.getType() == SvgElement.ElementType2.svgEllipse) {
                        EllipseShape ellipseShape = (EllipseShape) element;
                        // An ellipse is sent as its bounding box. For example, centre (50,40) with
                        // radii 20 and 10 gives (30,30) and (70,50).
                        float left = ellipseShape.getCenterX() - ellipseShape.getRadiusX();
                        float top = ellipseShape.getCenterY() - ellipseShape.getRadiusY();
                        float right = ellipseShape.getCenterX() + ellipseShape.getRadiusX();
                        float bottom = ellipseShape.getCenterY() + ellipseShape.getRadiusY();

                        // add two points.
                        points.add(new Point((int) left, (int) top));
                        points.add(new Point((int) right, (int) bottom));
                        annotationEvent = ScreenShareProvider.AnnotationEvent.DS_ANNOTATIONEVENT_STROKE_ELLIPSE;
                    } else if (element.getType() == SvgElement.ElementType2.svgLine) {
                        LineElement lineElement = (LineElement) element;

                        // A line goes out as a two-point stroke polyline, using the same event as
                        // freehand paths.
                        points.add(new Point((int) lineElement.getX1(), (int) lineElement.getY1()));
                        points.add(new Point((int) lineElement.getX2(), (int) lineElement.getY2()));
                        annotationEvent = ScreenShareProvider.AnnotationEvent.DS_ANNOTATIONEVENT_STROKE_POINTS;
                    } else {
                        Log.d(TAG, "unsupported SvgElement: " + element);
                    }

                    // stroke color
                    int strokeColor = element.getStrokeColor() == null ? 0 : element.getStrokeColor();
                    int opacity = element.getOpacity();
                    // Puts the low 8 bits of opacity in the alpha byte and the low 24 bits of the
                    // stroke color in RGB. For example, opacity 128 and color 0xFF0000 give
                    // 0x80FF0000. A null stroke color gives black with that alpha.
                    int alphaStrokeColor = ((opacity & 0xFF) << 24) | (strokeColor & 0xFFFFFF);
                    // Skips elements that produced no points, such as unsupported types or paths
                    // made only of other segment types.
                    if (!points.isEmpty()) {
                        // The stroke width is truncated to int, so 2.7 is sent as 2.
                        shareProvider.addAnnotation(annotationEvent, alphaStrokeColor, (int) element.getStrokeWidth(), points);
                    }

                }

            } catch (Exception e) {
                // The try wraps the whole loop, so an exception on one element also skips every
                // element after it.
                e.printStackTrace();
            }

            // Completes even when parsing or sending threw, so the caller cannot tell whether
            // anything was sent.
            if (callback != null) {
                callback.onCompleted(null);
            }

            // delay to remove the drawing path.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 7000 ms after sending, so the local drawing with this id stays visible
                    // for that long.
                    annotationView.deleteSvg(id);
                }
            }, 7000);
        }

        // Removal is not forwarded to the provider; only the callback is completed.
        @Override
        public void removeAnnotation(String id, int type, Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: deleteElement, id=" + id + "type=" + type);
            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        // Always completes with null data.
        @Override
        public void fetchAnnotationData(String id, String type, Callback<String> callback) {
            Log.d(TAG, "MxDSPageContainerView: getResourcePath, id=" + id + "type=" + type);
            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        @Override
        public boolean isDownloaded(String id) {
            return true;
        }
    };

    private PageViewListener.OffsetListener eraseCallback = new PageViewListener.OffsetListener() {
        @Override
        public void onOffsetChanged(float x, float y) {
            // Each erase call sends one point, with its coordinates truncated to int.
            Log.d(TAG, "onPointErased: " + x + ", " + y);

            ScreenShareProvider shareProvider = getMxScreenShareProvider();
            if (shareProvider == null) {
                return;
            }

            // broadcast erase point to remote
            shareProvider.erasePoint(new Point((int) x, (int) y));
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Until contentView exists, every touch is consumed and nothing is drawn or sent.
            if (contentView == null) {
                return true;
            }
            // The pointer path is taken only when canUndo is true and the annotator's tool is
            // UserPointer. Otherwise the event goes to annotationView, and it is consumed only if
            // that view handled it and canUndo holds; if not, performClick decides the result.
            if (!canUndo() || annotator.getTool() != ToolType.UserPointer) {
                boolean ret = annotationView.dispatchTouch(event);
                if (canUndo() && ret) {
                    return true;
                }

                return v.performClick();
            }

            // transform points
            float[] pts = new float[]{event.getX(), event.getY()};
            // Rewrites pts in place through annotationView's matrix mapping. Because the action is
            // not checked, down, move and up events each send an indicator in the annotator's
            // current color.
            annotationView.mapPointsThroughMatrix(pts, false);
            sendIndicator(new Point((int) pts[0], (int) pts[1]), annotator.getColor());
            return true;
        }
    };

    private PageViewListener.MatrixListener matrixListener = new PageViewListener.MatrixListener() {
        @Override
        public void onMatrixChanged(Matrix matrix) {
            if (contentView == null) {
                return;
            }
            // map matrix to the attendee view, aligned to the view port
            float[] values = new float[9];
            matrix.getValues(values);
            float pSx = values[Matrix.MSCALE_X];
            float pSy = values[Matrix.MSCALE_Y];
            // Centres the page as scaled by the matrix. For example, a 1000x800 view, a 500x500
            // page and a scale of 1.6 give a scaled page of 800x800, an xOffset of 100 and a
            // yOffset of 0.
            float xOffSet = (viewSize.width - pageSize.width * pSx) / 2;
            float yOffset = (viewSize.height - pageSize.height * pSy) / 2;

            Log.d(TAG, "onMatrixChanged: {}, offset={}, {}", matrix, xOffSet, yOffset);
            // The scale is taken relative to scaleFactor. In the example above, scaleFactor is
            // min(1000/500, 800/500) = 1.6, so contentView is at scale 1 when the matrix is at the
            // fitted zoom, and its translation is the matrix translation less the centring offset.
            contentView.setScaleX(values[Matrix.MSCALE_X] / scaleFactor);
            contentView.setScaleY(values[Matrix.MSCALE_Y] / scaleFactor);
            contentView.setTranslationX(values[Matrix.MTRANS_X] - xOffSet);
            contentView.setTranslationY(values[Matrix.MTRANS_Y] - yOffset);
        }
    };

    @Override
    public void addView(View child, int index) {
        // Attendee views go into attendeeContainer so that they sit in the layer the matrix
        // listener transforms; any other child goes to the super view.
        if (child instanceof MXDSAttendeeView) {
            attendeeContainer.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public String getCurrentElementId() {
        // Prefers annotationView's id and falls back to the inherited one only before initViews
        // has set it.
        if (annotationView != null) {
            return annotationView.getCurrentElementId();
        }
        return super.getCurrentElementId();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_ds_page;
    }

    @Override
    public void onEditStart() {
        annotationView.showDrawView();
    }

    @Override
    public void onEditEnd() {
        annotationView.resetAnnotationState();
    }

    @Override
    public void exitDrawMode() {
        // Detaches the annotation layer before the inherited draw-mode exit runs.
        annotationView.onViewDetached();
        super.exitDrawMode();
    }

    @Override
    public void onDrawStart() {
        annotationView.onViewAttached();
    }

    @Override
    public void onDrawEnd() {
        if (annotationView != null) {
            annotationView.invalidateElementView();
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // do nothing
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers the annotator on every attach; if the session or provider is missing it only
        // logs, and the provider never gets it.
        if (MeetSessionManager.getInstance().getCurrentSession() != null) {
            ScreenShareProvider shareProvider = MeetSessionManager.getInstance().getCurrentSession().getScreenShareProvider();
            if (shareProvider != null) {
                Log.d(TAG, "onAttachedToWindow: attach annotator");
                shareProvider.setAnnotator(annotator);
            } else {
                Log.d(TAG, "onAttachedToWindow: ScreenShareProvider null");
            }
        } else {
            Log.d(TAG, "onAttachedToWindow: SessionProvider null");
        }

        // Runs only while pageSize is still 0x0. The Page2 tag then sizes the annotation layer,
        // but pageSize itself stays 0x0.
        if (pageSize.width == 0 && pageSize.height == 0) {
            Object tag = super.getTag();
            if (tag == null) {
                Log.d(TAG, "onAttachedToWindow: tag is null");
                return;
            }
            if (tag instanceof Page2) {
                // Kept in the inherited element field; if the tag is not a Page2, whatever element
                // already held is used below.
                this.element = (Page2) tag;
                Log.d(TAG, "Page width = " + element.getWidth() + ", height = " + element.getHeight());
            } else {
                Log.d(TAG, "onAttachedToWindow: not BinderPage");
            }

            if (annotationView != null) {
                if (element != null)
                    annotationView.setPageSize(element.getWidth(), element.getHeight());
                annotationView.setBackgroundImage("");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Passing null withdraws the annotator from the provider.
        if (MeetSessionManager.getInstance().getCurrentSession() != null) {
            ScreenShareProvider shareProvider = MeetSessionManager.getInstance().getCurrentSession().getScreenShareProvider();
            if (shareProvider != null) {
                Log.d(TAG, "onAttachedToWindow: detach annotator");
                shareProvider.setAnnotator(null);
            } else {
                Log.d(TAG, "onDetachedFromWindow: ScreenShareProvider null");
            }
        } else {
            Log.d(TAG, "onDetachedFromWindow: SessionProvider null");
        }

        // Runs whether or not a session exists.
        annotationView.stopAnnotation(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Overwrites the size from onMeasure with the final layout bounds.
        viewSize.height = bottom - top;
        viewSize.width = right - left;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the spec sizes, not the measured dimensions, and recomputes scaleFactor from them
        // on every measure pass.
        viewSize.width = MeasureSpec.getSize(widthMeasureSpec);
        viewSize.height = MeasureSpec.getSize(heightMeasureSpec);

        scaleFactor = computeFitScale(viewSize, pageSize);

        // Takes the first attendee child as the view to transform; an empty container gives null,
        // which disables the touch and matrix listeners.
        contentView = attendeeContainer.getChildAt(0);
    }

    @Override
    public boolean canUndo() {
        // In mode 0 undo depends only on annotationView's undo state; in any other mode a
        // selection is also required.
        if (AnnotationStyle.getInstance().getMode() == 0) {
            return annotationView.isUndoable();
        } else {
            return annotationView.isUndoable() && annotationView.hasSelectedElements();
        }
    }

    @Override
    public boolean canRedo() {
        // Redo availability is tied to whether anything is selected.
        return annotationView.hasSelectedElements();
    }

    @Override
    public boolean hasSelection() {
        return annotationView.hasSelectedElements();
    }

    @Override
    public void removeAllViews() {
        // Empties the attendee layer as well as the direct children.
        super.removeAllViews();
        attendeeContainer.removeAllViews();
    }

    @Override
    public void removeView(View child) {
        if (child instanceof MXDSAttendeeView) {
            // Attendee views are removed from the container they were added to.
            attendeeContainer.removeView(child);
        } else {
            super.removeView(child);
        }
        super.removeView(child);
    }

    @Override
    public void setAnnotationTool(ToolType tool) {
        Log.d(TAG, "setAnnotationTool: " + tool);
        super.setAnnotationTool(tool);
        // The laser pointer reaches the inherited tool state but is not set as a shape tool on
        // annotationView.
        if (tool != ToolType.LaserPointer)
            annotationView.setShapeDrawTool(tool);
    }

    @Override
    public void setColor(int color) {
        annotationView.setColor(color);
    }

    @Override
    public void setPageControl(PageControl mPageControl) {
        Log.w(TAG, "setPageControl pageControl=" + mPageControl);
        super.setPageControl(mPageControl);
        annotationView.setPageControl(mPageControl);
    }

    @Override
    public void setPrimary(boolean primary) {
        annotationView.setPrimary(true);
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        annotationView.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setTextTagData(TextStyleData mData) {
        annotationView.setTextTagData(mData);
    }

    @Override
    public void onDestroyView() {
        // Resets annotationView to the None tool.
        annotationView.startAnnotation(ToolType.None);
    }

    @Override
    public void onStop() {
        if (annotationView != null) {
            annotationView.endBackgroundEdit();
        }
    }

    @Override
    public void enterPanMode() {
        super.enterPanMode();
        // Pan mode puts annotationView into the Sign tool, just as setSelectionEnabled does.
        annotationView.startAnnotation(ToolType.Sign);
    }

    @Override
    public void reset(boolean notify) {
        annotationView.stopAnnotation(notify);
        // annotationView is stopped before the inherited reset runs.
        super.reset(notify);
    }

    @Override
    public void setSelectionEnabled(boolean enabled) {
        super.setSelectionEnabled(enabled);
        annotationView.startAnnotation(ToolType.Sign);
    }

    @Override
    public void selectElement(String id) {
        annotationView.removeDrawElement(id);
    }

    @Override
    public void deselectElement(String id) {
        annotationView.setElementResource(id);
    }

    @Override
    public void onAnnotationCleared() {
        annotationView.clearAnnotations();
    }

    @Override
    public void enterNoneMode() {
        annotationView.onViewDetached();
        super.enterNoneMode();
    }

    @Override
    public void clearSelection2() {
        annotationView.deleteCurrentElement();
    }

    @Override
    public void onTextEdited(String elementId) {
        if (annotationView != null)
            annotationView.selectElementById(elementId);
    }

    private float computeFitScale(AttendeeSize viewSize, AttendeeSize attachSize) {
        // Ratios of view size to page size; both stay 1 unless the page is larger than 1 in both
        // dimensions.
        float xScale = 1f;
        float yScale = 1f;

        if (attachSize.width > 1 && attachSize.height > 1) {
            xScale = viewSize.width * 1.0f / attachSize.width;
            yScale = viewSize.height * 1.0f / attachSize.height;
        }

        // only used the smaller scaleFactor
        return xScale > yScale ? yScale : xScale;
    }

    /**
     * Converts the meeting tool enum to the annotation ToolType; RoundRect becomes Rect and any
     * value without a case becomes Points.
     */
    private static ToolType toAnnotationTool(final AnnotationTool.ToolType tool) {
        switch (tool) {
            case Handwriting:
                return ToolType.Points;
            case Line:
                return ToolType.Line;
            case Arrow:
                return ToolType.ArrowLine;
            case RoundRect:
                return ToolType.Rect;
            case Eraser:
                return ToolType.Eraser;
            case Ellipse:
                return ToolType.Ellipse;
            case LaserPointer:
                return ToolType.LaserPointer;
            case Select:
                return ToolType.Select;
            case Text:
                return ToolType.Text;
            case Image:
                return ToolType.Image;
            case Highlight:
                return ToolType.Highlight;
            case Signature:
                return ToolType.Signature;
            case AudioBubble:
                return ToolType.AudioBubble;
            case UserPointer:
                return ToolType.UserPointer;
            default:
                return ToolType.Points;
        }
    }

    private void sendIndicator(Point point, int color) {
        Log.d(TAG, "sendIndicatorCommand: point={}, color={}", point, color);

        // Nothing is sent when there is no session or provider.
        ScreenShareProvider shareProvider = getMxScreenShareProvider();
        if (shareProvider == null) {
            return;
        }

        // send indicator to remote
        shareProvider.sendIndicator(point, color);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Same routing as the two-argument addView, keeping the layout params.
        if (child instanceof MXDSAttendeeView) {
            attendeeContainer.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setPageSize(AttendeeSize pageSize) {
        // Visibility is updated on every call: a width or height of 0 hides both layers.
        final boolean empty = pageSize.width == 0 || pageSize.height == 0;
        attendeeContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
        annotationView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Re-sizes the annotation layer and relayouts only when the size actually differs. The
        // scale computed here from the current width and height is replaced in onMeasure after
        // requestLayout.
        if (pageSize.width != this.pageSize.width || pageSize.height != this.pageSize.height) {
            this.pageSize = pageSize;
            // change scale factor coz pagesize is changed
            scaleFactor = computeFitScale(new AttendeeSize(getWidth(), getHeight()), this.pageSize);
            annotationView.setPageSize(pageSize.width, pageSize.height);
            annotationView.setBackgroundImage("");
            requestLayout();
        }
    }

    @Override
    public void onPageMeasured(int pageNumber, int resourceId, int pageSize, int width, int height) {
        // Starts the custom draw at the inherited last touch position, using the measured width
        // and height.
        annotationView.startCustomDraw(pageNumber, lastTouchX, lastTouchY, width, height);
    }

    @Override
    public void onBubbleTagSelected(BubbleTagData data) {
        annotationView.onAudioBubbleSaved(data);
    }

    @Override
    public void onSaveCompleted(Callback<Void> completedListener) {
        annotationView.saveAnnotation(completedListener);
    }

    @Override
    protected void applyTransform(float[] points, boolean inverse) {
        // Uses the same annotationView mapping as the touch listener, so inherited point
        // transforms match the annotation layer.
        annotationView.mapPointsThroughMatrix(points, inverse);
    }

    /**
     * Annotator that applies the annotation tool and settings to the annotation view.
     */
    private class AnnotatorImpl implements ScreenShareAnnotator {

        /**
         * Keeps the provider's latest settings even while stopped, so that start can apply them
         * all at once; getTool and getColor are also read by the touch listener.
         */
        private ToolType tool;
        private int color;
        private float strokeWidth;

        /**
         * Gates every call that pushes settings into annotationView.
         */
        boolean started = false;

        private void applyTool() {
            // The user pointer is handled by the touch listener sending indicators, so
            // annotationView's tool, color and width are left as they are.
            if (tool == ToolType.UserPointer) {
                return;
            }

            annotationView.setShapeDrawTool(tool);
            annotationView.setColor(color);
            switch (tool) {
                case ArrowLine:
                case FilledRect:
                case FilledRoundRect:
                case FilledEllipse:
                    // Arrows and filled shapes always get width 1, whatever width was set.
                    annotationView.setStrokeWidth(1);
                    break;

                default:
                    annotationView.setStrokeWidth(strokeWidth);
                    break;
            }
        }

        @Override
        public void setAnnotationType(AnnotationTool.ToolType type) {
            Log.d(TAG, "IMxScreenShareAnnotator: setType - " + type);
            // Converts the tool at once, so getTool reports the new tool even before start.
            tool = toAnnotationTool(type);
            if (started)
                applyTool();
        }

        @Override
        public void setColor2(int color) {
            Log.d(TAG, "IMxScreenShareAnnotator: setColor - " + color);
            this.color = color;
            // When the annotator is not started only the stored color changes; the touch listener
            // still uses it for indicators.
            if (started)
                annotationView.setColor(this.color);
        }

        int getColor() {
            return color;
        }

        ToolType getTool() {
            return tool;
        }

        @Override
        public void setStrokeWidth(float width) {
            Log.d(TAG, "IMxScreenShareAnnotator: setStrokeWidth - " + width);
            strokeWidth = width;
            if (started)
                applyTool();
        }

        @Override
        public void start() {
            Log.d(TAG, "IMxScreenShareAnnotator: start...");
            // Resets annotationView to None first and then applies the stored tool, color and
            // width.
            annotationView.startAnnotation(ToolType.None);
            started = true;
            applyTool();
        }

        @Override
        public void stop() {
            Log.d(TAG, "IMxScreenShareAnnotator: stop...");
            // Local elements are deleted before annotation stops.
            annotationView.deleteAllElements();
            annotationView.stopAnnotation(true);
            started = false;
        }

        @Override
        public void undo() {
            // Undo and redo clear every local element and leave the history to the provider;
            // without a provider only the local clear happens.
            annotationView.deleteAllElements();
            ScreenShareProvider provider = getMxScreenShareProvider();
            if (provider != null)
                provider.undo();
        }

        @Override
        public void redo() {
            annotationView.deleteAllElements();
            ScreenShareProvider provider = getMxScreenShareProvider();
            if (provider != null)
                provider.redo();
        }
    }
}
