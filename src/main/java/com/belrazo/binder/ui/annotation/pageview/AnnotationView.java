/*
 * Builds a stack of page layers and routes drawing, selection, saving and touch input among them.
 * The stack is a background bitmap view, a layer of stored vector elements, a drawing layer for
 * the element being edited, a text editor layer and a position comment layer, with four mask views
 * on top. The background view reports its display matrix to every layer and to this view, which
 * keeps the matrix and its inverse, sizes the masks around the mapped page and passes the matrix
 * to an optional listener. Editing works in a cycle: a shape is hidden in the element layer and
 * handed to the drawing layer, and committing maps it back with unapplyMatrix, re-adds it and
 * clears the drawing layer. Many branches read the mode from the shared AnnotationStyle singleton,
 * undo history lives in the UndoRedoManager singleton, and most editing paths call the PageControl
 * without a null check, so setPageControl must run before them.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.annotation.shape.BubbleGroup;
import app.annotation.shape.TextElement;
import app.annotation.shape.DrawableElement;
import app.annotation.shape.SignShape2;
import app.annotation.shape.SignatureElement;
import app.annotation.shape.SvgElement;
import app.annotation.shape.TextShape;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.c.sign.SignatureUtils;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.BackgroundView;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.PositionCommentLayout;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.SvgLayer;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.TextEditLayer;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.TouchableLayer;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationGestureListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationSelectionListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationService;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.PageViewCallback;
import com.belrazo.binder.ui.annotation.pageview.tool.SignFieldTool;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableLayer;
import com.belrazo.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AnnotationView extends BasePageView
        implements PageViewListener, PageViewCallback, AnnotationGestureListener,
        AnnotationSelectionListener, TouchableLayer.TransformListener {
    private BackgroundView backgroundView;
    private SvgLayer elementView;
    private DrawLayer drawView;
    private TextEditLayer textEditView;
    /**
     * Set only by selectElement in mode 2, and read by getCurrentElementId when the drawing layer
     * holds no element.
     */
    private String selectedElementId;
    private PositionCommentLayout commentView;
    /**
     * Page size as given to setPageSize; viewWidth and viewHeight start equal to it and are
     * swapped by showBackground for rotations that are not a multiple of 180 degrees.
     */
    private float pageWidth;
    private float pageHeight;
    private float viewWidth;
    private float viewHeight;
    /**
     * True once a second finger goes down, reset on the next first-finger down; while true,
     * dispatchTouch stops passing events to the drawing layer.
     */
    private boolean pointerDown = false;
    private PageControl pageControl;
    private View leftMask;
    private View rightMask;
    private View topMask;
    private View bottomMask;
    private Map<Integer, UndoableLayer> viewsByType = new HashMap();
    /**
     * Assigned by transformBounds and null until then, so getBitmapSizeForPDFRender needs at least
     * one transform first; the inverse starts as identity.
     */
    private Matrix displayMatrix;
    private Matrix inverseDisplayMatrix = new Matrix();
    /**
     * Receives each erase point after it is mapped back through the inverse display matrix.
     */
    private PageViewListener.OffsetListener eraseCallback = null;
    private PageViewListener.MatrixListener matrixChangedCallback = null;
    /**
     * Soft references, so the list itself does not keep bitmaps alive; recycleBitmaps recycles
     * whatever is still reachable.
     */
    private List<SoftReference<Bitmap>> bitmapCache = new ArrayList();

    /**
     * Every constructor calls initViews after super, so all layers exist before any setter runs.
     */
    public AnnotationView(Context context) {
        super(context);
        this.initViews();
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViews();
    }

    @TargetApi(21)
    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initViews();
    }

    protected void initViews() {
        // -1 is MATCH_PARENT for both width and height; every content layer fills the view.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(-1, -1);
        this.backgroundView = new BackgroundView(this.getContext());
        // FrameLayout draws later children on top, so the add order sets the stacking: background,
        // stored elements, drawing, text editor, comments, then masks.
        this.addView(this.backgroundView, layoutParam);
        this.elementView = new SvgLayer(this.getContext());
        this.addView(this.elementView, layoutParam);
        this.drawView = new DrawLayer(this.getContext());
        // The drawing and text layers start GONE and are shown by startAnnotation, showDrawView,
        // onShapeTapped or onAnnotationSelected.
        this.drawView.setVisibility(GONE);
        this.addView(this.drawView, layoutParam);
        this.textEditView = new TextEditLayer(this.getContext());
        this.textEditView.setVisibility(GONE);
        this.addView(this.textEditView, layoutParam);
        this.commentView = new PositionCommentLayout(this.getContext());
        this.addView(this.commentView, layoutParam);
        // Mask views covering the area outside the page on each side
        FrameLayout.LayoutParams leftParam = new FrameLayout.LayoutParams(0, -1);
        // Gravity 3, 5, 48 and 80 are LEFT, RIGHT, TOP and BOTTOM; the masks start at zero size
        // and transformBounds sets their sizes.
        leftParam.gravity = 3;
        FrameLayout.LayoutParams rightParam = new FrameLayout.LayoutParams(0, -1);
        rightParam.gravity = 5;
        FrameLayout.LayoutParams topParam = new FrameLayout.LayoutParams(-1, 0);
        topParam.gravity = 48;
        FrameLayout.LayoutParams bottomParam = new FrameLayout.LayoutParams(-1, 0);
        bottomParam.gravity = 80;
        this.leftMask = new View(this.getContext());
        this.addView(this.leftMask, leftParam);
        this.rightMask = new View(this.getContext());
        this.addView(this.rightMask, rightParam);
        this.topMask = new View(this.getContext());
        this.addView(this.topMask, topParam);
        this.bottomMask = new View(this.getContext());
        this.addView(this.bottomMask, bottomParam);
        this.viewsByType.put(1, this.elementView);
        this.viewsByType.put(2, this.drawView);
        this.viewsByType.put(3, this.textEditView);
        // The background view is the source of the display matrix; each layer and this view are
        // registered so they follow the same pan and zoom.
        this.backgroundView.addMatrixListener(this.elementView);
        this.backgroundView.addMatrixListener(this.drawView);
        this.backgroundView.addMatrixListener(this.textEditView);
        this.backgroundView.addMatrixListener(this.commentView);
        this.backgroundView.addMatrixListener(this);
        // The base class list iterated by setPageSize and showBackground; each entry is cast to
        // TouchableLayer there.
        this.elements.add(this.drawView);
        this.elements.add(this.elementView);
        this.elements.add(this.backgroundView);
        this.elements.add(this.textEditView);
        if (this.commentView != null) {
            this.elements.add(this.commentView);
        }

        // The element and text layers report selections back to this view through
        // AnnotationSelectionListener.
        this.elementView.setSelectCallback(this);
        this.textEditView.setSelectCallback(this);
    }

    /**
     * Resets the view size to the unrotated page size and hands it to every layer as its start
     * point; showBackground later redoes this with the rotated size.
     */
    public void setPageSize(float width, float height) {
        Log.d("AnnotationView", "setPageSize: " + width + ", " + height);
        this.pageWidth = width;
        this.pageHeight = height;
        this.viewWidth = this.pageWidth;
        this.viewHeight = this.pageHeight;
        Iterator iterator = this.elements.iterator();

        while (iterator.hasNext()) {
            TouchableLayer t = (TouchableLayer) iterator.next();
            t.setStartPoint(this.viewWidth, this.viewHeight);
        }

    }

    /**
     * Applies a signature image path to the element in the drawing layer, and does nothing unless
     * that element is a SignatureElement. An empty path deletes the element in mode 4, and in mode
     * 2 strips the image and reshapes the box.
     */
    public void setElementResource(String path) {
        SvgElement element = this.drawView.getCurrentSvgElement();
        if (element != null && element instanceof SignatureElement) {
            DrawableElement se;
            float zoomFactor;
            if (TextUtils.isEmpty(path)) {
                if (AnnotationStyle.getInstance().getMode() == 4) {
                    String id = element.getUniqueId();
                    this.drawView.resetSelection();
                    this.elementView.removeElementById(id);
                } else if (AnnotationStyle.getInstance().getMode() == 2) {
                    element.setSelected(false);
                    se = (SignatureElement) element;
                    se.setFilePath(null);
                    se.setHref(null);
                    float w1 = se.getWidth();
                    float h1 = se.getHeight();
                    // Scales the field shape until it encloses the old box; if fieldWidth were 200
                    // and fieldWidthFactor 50, a 300 x 100 box gives max(1.5, 2) = 2 and becomes
                    // 400 x 100.
                    zoomFactor = Math.max(w1 / SignFieldTool.fieldWidth, h1 / SignFieldTool.fieldWidthFactor);
                    se.setWidth(SignFieldTool.fieldWidth * zoomFactor);
                    se.setHeight(SignFieldTool.fieldWidthFactor * zoomFactor);
                    element.rebuildPath();
                    // Commits the emptied element back to the element layer and clears the drawing
                    // layer.
                    this.onViewDetached();
                }
            } else {
                element.setSelected(false);
                se = (SignatureElement) element;
                se.setFilePath(path);
                File file1 = new File(path);
                // The href holds only the file name, passed through
                // SignatureUtils.appendPngExtension, while the full path goes to setFilePath.
                String filename = SignatureUtils.appendPngExtension(file1.getName());
                se.setHref(filename);
                element.rebuildPath();
                // Reselected after rebuildPath so the redraw and the context menu use the rebuilt
                // bounds.
                element.setSelected(true);
                this.drawView.invalidate(element.getDirtyRect());
                this.pageControl.showSelectContextMenu(this.drawView.getCurrentSvgElement().getBounds(), this.drawView.getCurrentSvgElement().getAnnotationType(), false);
            }

            this.pageControl.setDeleteEnabled(this.isDrawing());
        }

    }

    @Override
    public boolean isReady() {
        // True only while the text editor layer is visible.
        return null != this.textEditView && this.textEditView.getVisibility() == VISIBLE;
    }

    /**
     * An empty path gives a blank ARGB page-sized bitmap, but only once setPageSize has set a
     * non-zero size; otherwise the file is decoded downsampled toward 1024 x 1024. These bitmaps
     * are not added to bitmapCache.
     */
    public void setBackgroundImage(String path) {
        Bitmap bm;
        if (TextUtils.isEmpty(path)) {
            if (this.pageWidth != 0.0F && this.pageHeight != 0.0F) {
                bm = Bitmap.createBitmap((int) this.pageWidth, (int) this.pageHeight, Bitmap.Config.ARGB_8888);
                this.backgroundView.setBitmap(bm, true, 0);
            }
        } else {
            bm = decodeScaledBitmap(path, 1024, 1024, true);
            this.backgroundView.setBitmap(bm, true, 0);
        }

    }

    /**
     * Page size in screen pixels after the display matrix; a 600 x 800 page under a scale of 2
     * returns {1200, 1600}.
     */
    public int[] getBitmapSizeForPDFRender() {
        int[] ret = new int[2];
        RectF bounds = new RectF(0.0F, 0.0F, this.viewWidth, this.viewHeight);
        this.displayMatrix.mapRect(bounds);
        ret[0] = (int) bounds.width();
        ret[1] = (int) bounds.height();
        return ret;
    }

    /**
     * Decodes in two passes: a bounds-only pass fills outWidth and outHeight, and the second pass
     * decodes with the computed sample size.
     */
    private static Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight, boolean inMutable) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        // If the bounds pass cannot read the file, outWidth and outHeight are -1 and the sample
        // size stays 1.
        opt.inSampleSize = calculateInSampleSize(opt.outWidth, opt.outHeight, reqWidth, reqHeight);
        opt.inJustDecodeBounds = false;
        opt.inMutable = inMutable;

        try {
            return BitmapFactory.decodeFile(path, opt);
        } catch (OutOfMemoryError e) {
            Log.e("AnnotationView", "decodeFile()", e);
            return null;
        }
    }

    /**
     * Full-resolution decode with no sampling, used by showBackground for raw backgrounds.
     */
    private static Bitmap decodeBitmapFile(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            Log.e("AnnotationView", "decodeFile()", e);
            return null;
        }
    }

    /**
     * Prefers the id of the element in the drawing layer; without one, only mode 2 falls back to
     * the id recorded by selectElement.
     */
    public String getCurrentElementId() {
        if (this.drawView != null && this.drawView.getCurrentSvgElement() != null) {
            return this.drawView.getCurrentSvgElement().getUniqueId();
        } else {
            return AnnotationStyle.getInstance().getMode() == 2 ? this.selectedElementId : null;
        }
    }

    @Override
    public float getScale() {
        return this.elementView.getScale();
    }

    @Override
    public void onPageRendered() {
        if (this.drawView != null) {
            this.drawView.invalidate();
        }

    }

    public void deleteCurrentElement() {
        // Needs an element in the drawing layer; the drawing layer is cleared before the stored
        // copy is removed by id.
        String id = this.drawView.getCurrentSvgElement().getUniqueId();
        this.drawView.clear();
        this.drawView.resetSelection();
        this.elementView.removeElementById(id);
    }

    public void deleteAllElements() {
        Log.d("AnnotationView", "SVG CRUD: deleteAllSvgs() called");
        this.elementView.clearElements();
    }

    public void deleteSvg(String id) {
        Log.i("AnnotationView", "SVG CRUD: deleteSvg() called with: id = {}", new Object[]{id});
        // In mode 4 the text editor is also hidden so it does not keep editing a deleted element.
        this.elementView.removeElement(id, true);
        if (this.textEditView != null && 4 == AnnotationStyle.getInstance().getMode()) {
            this.textEditView.hideEditor();
        }

    }

    public void clearAnnotations() {
        SvgElement element = this.drawView.getCurrentSvgElement();
        if (element != null) {
            // An element with no id has never been saved, so only the drawing layer is cleared; a
            // saved one is also removed from the element layer.
            if (element.getUniqueId() == null) {
                this.drawView.clear();
            } else {
                this.drawView.clear();
                this.elementView.removeElementById(element.getUniqueId());
            }
        } else if (this.drawView.getShapeDrawTool() == ToolType.Select) {
            List<SvgElement> elements = this.drawView.getCurrentSvgElements();
            if (elements != null && elements.size() > 0) {
                List<String> idArray = new ArrayList(elements.size());

                for (SvgElement svgElement : elements) {
                    idArray.add(svgElement.getUniqueId());
                }

                this.elementView.removeElements(idArray);
            }
        }

        // The pager refresh and selection reset run in every branch, even when nothing was
        // deleted.
        this.pageControl.refreshPager();
        this.drawView.resetSelection();
        if (AnnotationStyle.getInstance().getMode() == 1 || AnnotationStyle.getInstance().getMode() == 4) {
            this.pageControl.setDeleteEnabled(this.isDrawing());
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees tracked bitmaps and detaches the undo manager from the page control, clearing its
        // history so undo cannot act on a detached page.
        this.recycleBitmaps();
        UndoRedoManager.getInstance().setView(null);
        UndoRedoManager.getInstance().clearHistory();
        super.onDetachedFromWindow();
    }

    /**
     * References already cleared by the garbage collector are skipped; the list is emptied after
     * one pass, and the drawing and background layers are released too.
     */
    private void recycleBitmaps() {
        if (this.bitmapCache.size() > 0) {
            Iterator iterator = this.bitmapCache.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    SoftReference<Bitmap> ref = (SoftReference) iterator.next();
                    if (ref != null) {
                        Bitmap bitmap = ref.get();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }

                this.bitmapCache.clear();
                break;
            }
        }

        if (this.drawView != null) {
            this.drawView.clear();
        }

        if (this.backgroundView != null) {
            this.backgroundView.release();
        }

    }

    public void showDrawView() {
        // Showing the drawing layer also commits whatever it held.
        this.drawView.setVisibility(VISIBLE);
        this.onViewDetached();
    }

    public void resetAnnotationState() {
        // Commits the current edit, refreshes the pager and clears the selection; only mode 1
        // updates the delete button.
        this.onViewDetached();
        this.pageControl.refreshPager();
        this.drawView.resetSelection();
        if (AnnotationStyle.getInstance().getMode() == 1) {
            this.pageControl.setDeleteEnabled(this.isDrawing());
        }

    }

    public void invalidateElementView() {
        if (this.elementView != null) {
            this.elementView.invalidate();
        }

    }

    /**
     * The same PageControl goes to all four layers and to the undo manager.
     */
    public void setPageControl(PageControl pageControl) {
        Log.w("AnnotationView", "setPageControl pageControl=" + pageControl);
        this.pageControl = pageControl;
        this.drawView.setPageControl(this.pageControl);
        this.elementView.setPageControl(this.pageControl);
        this.textEditView.setPageControl(this.pageControl);
        this.commentView.setPageControl(this.pageControl);
        UndoRedoManager.getInstance().setView(pageControl);
    }

    public void setColor(int color) {
        if (this.drawView != null) {
            // ArrowLine takes the colour as both fill and stroke; every other tool gets stroke
            // only, and its fill is cleared to null.
            if (this.drawView.getShapeDrawTool() == ToolType.ArrowLine) {
                this.drawView.setFillColor(color);
                this.drawView.setStrokeColor(color);
            } else {
                this.drawView.setStrokeColor(color);
                this.drawView.setFillColor(null);
            }
        }

    }

    @Override
    public void setStrokeColor(Integer strokeColor) {
    }

    @Override
    public void setFillColor(Integer fillColor) {
        if (this.drawView != null) {
            this.drawView.setFillColor(fillColor);
        }

    }

    @Override
    public void setStrokeWidth(float width) {
        if (this.drawView != null) {
            this.drawView.setStrokeWidth(width);
        }

    }

    @Override
    public void setFontSize(float size) {
        if (this.drawView != null) {
            this.drawView.setFontSize(size);
        }

    }

    /**
     * Negative widths clamp to zero, which happens when the mapped page extends past that edge of
     * the view.
     */
    private void setViewWidth(View view, int mW) {
        if (mW < 0) {
            mW = 0;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = mW;
        view.setLayoutParams(layoutParams);
        this.invalidate();
    }

    private void setViewHeight(View view, int mH) {
        if (mH < 0) {
            mH = 0;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = mH;
        view.setLayoutParams(layoutParams);
        this.invalidate();
    }

    public void setPositionCommentDragListener(PositionCommentLayout.PositionCommentDragListener listener) {
        if (this.commentView != null) {
            this.commentView.setPositionCommentDragListener(listener);
        }
    }

    public void setPrimary(boolean primary) {
        if (primary) {
            if (this.elementView != null) {
                this.elementView.invalidate();
            }
        }
    }

    public void setModelCallback(AnnotationService service) {
        this.elementView.setModelCallback(service);
    }

    public void setTextTagData(TextStyleData data) {
        this.drawView.setTextTagData(data);
        if (this.drawView.getCurrentSvgElement() != null) {
            this.onSelectionCleared();
        }

    }

    public boolean hasSelectedElements() {
        return null != this.drawView && (null != this.drawView.getCurrentSvgElement() || null != this.drawView.getCurrentSvgElements() && this.drawView.getCurrentSvgElements().size() > 0);
    }

    public boolean isBackgroundEditable() {
        return this.backgroundView.isZoomed();
    }

    public void endBackgroundEdit() {
        this.backgroundView.resetZoom();
    }

    public void setEraseCallback(PageViewListener.OffsetListener callback) {
        this.eraseCallback = callback;
    }

    /**
     * Maps points in place; forward uses the display matrix (skipped while it is null), backward
     * uses the inverse, which stays identity until the first transform.
     */
    public void mapPointsThroughMatrix(float[] points, boolean forward) {
        if (null != this.displayMatrix && forward) {
            this.displayMatrix.mapPoints(points);
        }

        if (null != this.inverseDisplayMatrix && !forward) {
            this.inverseDisplayMatrix.mapPoints(points);
        }

    }

    public void setMatrixChangedCallback(PageViewListener.MatrixListener callback) {
        this.matrixChangedCallback = callback;
    }

    @Override
    public boolean dispatchTouch(MotionEvent event) {
        // 0 is ACTION_DOWN; 5 is ACTION_POINTER_DOWN and 261 is the same action for pointer index
        // 1.
        if (event.getAction() == 0) {
            this.pointerDown = false;
        } else if (event.getAction() == 5 || event.getAction() == 261) {
            this.pointerDown = true;
        }

        // While annotating, gestures go to the base class and the gesture handler only if the
        // drawing layer has an active tool, and the drawing layer gets the event only in
        // single-finger mode; multi-finger events return true without drawing.
        if (this.inProgress) {
            if (this.drawView.hasActiveTool()) {
                super.dispatchTouch(event);
                this.handleGestureTouch(event);
            }

            if (!this.pointerDown && this.drawView != null) {
                return this.drawView.handleTouch(event);
            } else {
                return true;
            }
        } else {
            // When not annotating, every event goes to the base class and gesture handling and
            // false is returned.
            super.dispatchTouch(event);
            this.handleGestureTouch(event);
            return false;
        }
    }

    /**
     * Scrolls the background so the element's bounds fit inside this view's window rectangle, then
     * selects it. If the view spans x 0 to 1080 and the element's right is 1200, offsetX is 120
     * and the background scrolls by -120.
     */
    public void selectElementById(String id) {
        if (this.elementView != null) {
            SvgElement element = this.elementView.getElementById(id);
            if (element != null) {
                RectF elementBounds = element.getBounds();
                int[] location = new int[2];
                this.getLocationInWindow(location);
                RectF visibleRect = new RectF((float) location[0], (float) location[1], (float) (location[0] + this.getWidth()), (float) (location[1] + this.getHeight()));
                float offsetX = 0.0F;
                float offsetY = 0.0F;
                // Scroll so that the element becomes fully visible
                offsetX = elementBounds.left < visibleRect.left ? elementBounds.left - visibleRect.left : offsetX;
                offsetY = elementBounds.top < visibleRect.top ? elementBounds.top - visibleRect.top : offsetY;
                // The right and bottom checks run last, so when an element overflows both sides of
                // an axis their offset wins.
                offsetX = elementBounds.right > visibleRect.right ? elementBounds.right - visibleRect.right : offsetX;
                offsetY = elementBounds.bottom > visibleRect.bottom ? elementBounds.bottom - visibleRect.bottom : offsetY;
                if (offsetX != 0.0F || offsetY != 0.0F) {
                    this.backgroundView.scrollBy(-offsetX, -offsetY);
                }

                this.selectElement(this.elementView.getElementById(id));
            } else {
                Log.w("AnnotationView", "selectElementById: Can't select element by ID = {}", id);
            }
        }

    }

    /**
     * Requests the element's data file asynchronously; the path is applied only if the drawing
     * layer still holds a DrawableElement with the same id when the callback arrives.
     */
    public void loadResourceForElement(final String id) {
        if (this.elementView != null) {
            this.elementView.requestElementData(id, new Callback<String>() {
                @Override
                public void onCompleted(String path) {
                    if (AnnotationView.this.drawView != null && !TextUtils.isEmpty(path)) {
                        SvgElement currentElement = AnnotationView.this.drawView.getCurrentSvgElement();
                        if (currentElement != null && id.equals(currentElement.getUniqueId())
                                && currentElement instanceof DrawableElement) {
                            ((DrawableElement) currentElement).setFilePath(path);
                            currentElement.rebuildPath();
                        }

                        AnnotationView.this.drawView.invalidate();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e("AnnotationView",
                            "loadResourceForElement - onError() called with: errorCode = {}, message = {}",
                            Integer.valueOf(errorCode), message);
                }
            });
        }

    }

    /**
     * The comment layer is made visible first and the create call is posted, so it runs on a later
     * pass of the UI thread, after the visibility change.
     */
    public void positionCommentAt(final float mx, final float my) {
        if (null != this.commentView) {
            if (this.commentView.getVisibility() != VISIBLE) {
                this.commentView.setVisibility(VISIBLE);
            }

            this.post(new Runnable() {
                public void run() {
                    AnnotationView.this.commentView.showCreatePositionComment(mx, my);
                }
            });
        }

    }

    @Override
    public boolean isDrawing() {
        // Mode 1 with any element in the drawing layer counts as drawing.
        if (AnnotationStyle.getInstance().getMode() == 1 && this.drawView.getCurrentSvgElement() != null) {
            return true;
        } else {
            String editingId = this.drawView.getCurrentSvgElement() != null ? this.drawView.getCurrentSvgElement().getUniqueId() : null;
            // Otherwise pageControl.hasAnnotation decides, given a null id when nothing is edited;
            // if it answers true, the result is the element's isClosed, or true with no element.
            if (this.pageControl.hasAnnotation(editingId)) {
                return this.drawView.getCurrentSvgElement() != null ? this.drawView.getCurrentSvgElement().isClosed() : true;
            } else {
                return false;
            }
        }
    }

    private void commitElement(SvgElement element) {
        // A single commit is a saveElement call with no completion callback.
        Log.d("AnnotationView", "onDrawFinished() called with: svgElement = [" + element + "]");
        this.saveElement(element, null);
    }

    private void decodeBounds(String path, BitmapFactory.Options opt) {
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
    }

    // Power-of-two sample size that keeps the decoded pixel count near reqWidth * reqHeight * 2
    private static int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        // Example with a 4000 x 3000 image and 1024 x 1024 requested: the first loop stops at 2,
        // the pixel loop takes 6,000,000 to 1,500,000 and the size to 8, and the 85 percent check
        // steps back to 4, decoding 1000 x 750.
        int inSampleSize = 1;
        if (outHeight > reqHeight || outWidth > reqWidth) {
            int halfHeight = outHeight / 2;

            int halfWidth;
            // Doubles the size while both halved sides, divided by it, still exceed the request.
            for (halfWidth = outWidth / 2; halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
            }

            // The pixel count is divided by the sample size once, not squared, before the cap
            // loop.
            long totalPixels = (long) (outWidth * outHeight / inSampleSize);

            // Each halving of the pixel count doubles the sample size until the count fits under
            // twice the requested area.
            for (long totalReqPixelsCap = (long) (reqWidth * reqHeight * 2); totalPixels > totalReqPixelsCap; totalPixels /= 2L) {
                inSampleSize *= 2;
            }

            long totalReqPixelsCap1 = (long) (reqWidth * reqHeight * 2);
            // If the result lands at or below 85 percent of the cap, the last doubling is undone
            // for a sharper decode.
            if ((double) totalPixels <= (double) totalReqPixelsCap1 * 0.85D) {
                inSampleSize /= 2;
            }

            if (inSampleSize <= 0) {
                inSampleSize = 1;
            }
        }

        Log.d("AnnotationView", "calculateInSampleSize(), inSampleSize=" + inSampleSize);
        return inSampleSize;
    }

    public void removeDrawElement(String id) {
        this.elementView.removeElementById(id);
    }

    public void addBackgroundBitmap(Bitmap bitmap) {
        // Tracked in bitmapCache so recycleBitmaps frees it when the view is detached.
        this.bitmapCache.add(new SoftReference(bitmap));
        this.backgroundView.setBitmap(bitmap, true, 0);
    }

    @Override
    public void onViewDetached() {
        if (this.drawView.getCurrentSvgElement() != null) {
            this.commitElement(this.drawView.getCurrentSvgElement());
        } else if (this.drawView.getCurrentSvgElements() != null && this.drawView.getCurrentSvgElements().size() > 0) {
            this.commitElements(this.drawView.getCurrentSvgElements());
        }

    }

    public void commitCurrent(Callback<Void> callback) {
        if (this.drawView.getCurrentSvgElement() != null) {
            this.saveElement(this.drawView.getCurrentSvgElement(), callback);
        } else if (this.drawView.getCurrentSvgElements() != null && this.drawView.getCurrentSvgElements().size() > 0) {
            this.commitElements(this.drawView.getCurrentSvgElements());
        }

    }

    private void commitElements(List<SvgElement> svgElements) {
        Log.d("AnnotationView", "onDrawFinished() called with: svgElements = [" + svgElements + "]");
        if (null != this.elementView) {
            // Each selectable element is deselected and mapped back to page space, then the whole
            // list is added in one call and the layers are reset.
            Iterator iterator = svgElements.iterator();

            while (iterator.hasNext()) {
                SvgElement svgElement = (SvgElement) iterator.next();
                if (svgElement != null && svgElement.isSelectable()) {
                    svgElement.setSelected(false);
                    this.elementView.unapplyMatrix(svgElement);
                }
            }

            this.elementView.addElements(svgElements);
            this.pageControl.refreshPager();
        }

        if (this.drawView != null) {
            this.drawView.resetSelection();
            this.drawView.clear();
        }

        if (this.textEditView != null) {
            this.textEditView.hideEditor();
        }

    }

    private void saveElement(SvgElement svgElement, Callback<Void> callback) {
        Log.i("AnnotationView", "onDrawFinished() called with: svgElement = {}, callback = {}", svgElement, callback);
        if (null != this.elementView && svgElement != null && svgElement.isSelectable()) {
            // New elements get a random UUID here, so later deletes and reordering can find them
            // by id.
            if (svgElement.getUniqueId() == null) {
                svgElement.setUniqueId(UUID.randomUUID().toString());
            }

            svgElement.setSelected(false);
            this.pageControl.refreshPager();
            // The element is moved back out of display space with unapplyMatrix before it is
            // stored.
            this.elementView.unapplyMatrix(svgElement);
            this.elementView.addElementWithCallback(svgElement, callback);
        }

        // The drawing layer is cleared and the editor hidden even when the element was not stored.
        if (this.drawView != null) {
            this.drawView.resetSelection();
            this.drawView.clear();
        }

        if (this.textEditView != null) {
            this.textEditView.hideEditor();
        }

    }

    @Override
    public void transformBounds(Matrix matrix) {
        this.displayMatrix = matrix;
        // If the matrix cannot be inverted, invert returns false and the inverse keeps its
        // previous value.
        matrix.invert(this.inverseDisplayMatrix);
        RectF bounds = new RectF();
        RectF viewRect = new RectF(0.0F, 0.0F, this.viewWidth, this.viewHeight);
        matrix.mapRect(bounds, viewRect);
        AnnotationStyle.getInstance().setBounds(bounds);
        this.setViewWidth(this.leftMask, (int) bounds.left);
        this.setViewWidth(this.rightMask, (int) ((float) this.getWidth() - bounds.right));
        this.setViewHeight(this.topMask, (int) bounds.top);
        this.setViewHeight(this.bottomMask, (int) ((float) this.getHeight() - bounds.bottom));
        if (null != this.matrixChangedCallback) {
            this.matrixChangedCallback.onMatrixChanged(matrix);
        }

    }

    @Override
    public void onRegionChanged(RectF region) {
        // Elements inside the dragged region are hidden in the element layer with the undo
        // manager's isPerforming flag raised, then handed to the drawing layer as a
        // multi-selection.
        List<SvgElement> hits = this.elementView.findElementsInRect(region, this.drawView.getShapeDrawTool());
        if (hits != null && !hits.isEmpty()) {
            UndoRedoManager.getInstance().isPerforming = true;

            for (SvgElement clicked : hits) {
                this.elementView.setElementHidden(clicked.getUniqueId(), true);
            }

            UndoRedoManager.getInstance().isPerforming = false;
            this.drawView.selectElements(hits);
        }

    }

    @Override
    public boolean onPointerDown(float x, float y) {
        SvgElement clicked = this.elementView.findElementAt(x, y, this.drawView.getShapeDrawTool());
        Log.d("AnnotationView", "selectElementByXY: selected element is " + clicked);
        if (clicked == null) {
            return false;
        } else {
            this.onViewDetached();
            this.selectElement(clicked);
            User2 entity = AnnotationStyle.getInstance().getEntity(clicked.getUniqueId());
            // In mode 1, selecting an element owned by another entity switches AnnotationStyle to
            // that entity and tells the page control its content changed.
            if (entity != null && !entity.equals(AnnotationStyle.getInstance().getEntity()) && AnnotationStyle.getInstance().getMode() == 1) {
                AnnotationStyle.getInstance().setEntity(entity);
                this.pageControl.onPageContentChanged();
                this.invalidate();
            }

            return true;
        }
    }

    @Override
    public void onPointerMove(float x, float y) {
        SvgElement clicked = this.elementView.findElementAt(x, y, this.drawView.getShapeDrawTool());
        if (clicked != null) {
            this.elementView.removeElementById(clicked.getUniqueId());
        }

        if (this.eraseCallback != null) {
            float[] mapped = new float[]{x, y};
            this.mapPointsThroughMatrix(mapped, false);
            Log.d("AnnotationView", "eraseElementByXY: " + x + ", " + y + " -> " + mapped[0] + ", " + mapped[1]);
            this.eraseCallback.onOffsetChanged(mapped[0], mapped[1]);
        }

    }

    @Override
    public void onShapeTapped(SvgElement clicked) {
        if (this.drawView.getShapeDrawTool() == ToolType.Select) {
            if (!this.inProgress) {
                this.drawView.setVisibility(VISIBLE);
                this.drawView.setDrawCallback(this);
                this.drawView.setSelectCallback(this);
                this.drawView.setMovableCallback(this);
            }

            if (this.drawView.getCurrentSvgElement() != null) {
                this.onViewDetached();
            }

            this.elementView.setElementHidden(clicked.getUniqueId(), true);
            this.drawView.applyShapeTool(clicked.getAnnotationType(), true);
            this.drawView.editElement(clicked);
            this.pageControl.setShapeDrawTool(clicked.getAnnotationType());
            // inProgress is set on a later UI pass, so the rest of the current event dispatch
            // still runs with the earlier value.
            this.post(new Runnable() {
                public void run() {
                    AnnotationView.this.inProgress = true;
                }
            });
        }

    }

    /**
     * A null element is ignored; the element is hidden in the element layer with isPerforming
     * raised, then moved into the drawing layer.
     */
    private void selectElement(SvgElement clicked) {
        if (clicked != null) {
            if (AnnotationStyle.getInstance().getMode() == 2) {
                this.selectedElementId = clicked.getUniqueId();
            }

            UndoRedoManager.getInstance().isPerforming = true;
            this.elementView.setElementHidden(clicked.getUniqueId(), true);
            UndoRedoManager.getInstance().isPerforming = false;
            this.drawView.editElement(clicked);
        }

    }

    /**
     * Opens the editor that suits the element in the drawing layer, which must hold one. With the
     * Select tool, the tool first switches to the element's type.
     */
    @Override
    public void onViewAttached() {
        if (this.pageControl != null) {
            this.pageControl.refreshPager();
        }

        SvgElement currentElement = this.drawView.getCurrentSvgElement();
        if (this.drawView.getShapeDrawTool() == ToolType.Select) {
            this.drawView.setShapeDrawTool(currentElement.getAnnotationType());
            this.pageControl.setShapeDrawTool(currentElement.getAnnotationType());
            this.drawView.editElement(currentElement);
        }

        if (currentElement.getAnnotationType() == ToolType.Text) {
            this.onAnnotationSelected((TextShape) currentElement);
        } else if (currentElement.getAnnotationType() == ToolType.Signature) {
            this.pageControl.openSignaturePad();
        } else if (currentElement.getAnnotationType() == ToolType.AudioBubble) {
            BubbleGroup bubbleGroup = (BubbleGroup) currentElement;
            this.pageControl.editAudioBubble(bubbleGroup.getTagData());
        } else if (currentElement.getAnnotationType() == ToolType.Sign) {
            // For Sign elements the sample count picks the action: open the signature or initials
            // pad, stamp today's date from pageControl.formatDate, open the text editor, or toggle
            // the checked state and redraw.
            switch (currentElement.getSampleCount()) {
                case 60:
                    this.pageControl.openSignaturePad();
                    break;
                case 70:
                    this.pageControl.openInitialsPad();
                    break;
                case 80:
                    TextElement dse = (TextElement) currentElement;
                    dse.setText(this.pageControl.formatDate(new Date()));
                    this.drawView.invalidate(currentElement.getDirtyRect());
                    this.pageControl.setDeleteEnabled(this.isDrawing());
                    break;
                case 90:
                    this.onAnnotationSelected((TextShape) currentElement);
                    break;
                case 100:
                    SignShape2 ss = (SignShape2) currentElement;
                    ss.setChecked(!ss.isChecked());
                    this.drawView.invalidate(currentElement.getDirtyRect());
                    this.pageControl.showSelectContextMenu(currentElement.getBounds(), currentElement.getAnnotationType(), false);
                    this.pageControl.setDeleteEnabled(this.isDrawing());
            }
        }

    }

    @Override
    public void onSelectionCleared() {
        // Re-lays out the text editor.
        this.textEditView.layoutEditor();
    }

    public void showBackground(String path, int angle, boolean isGif, boolean raw) {
        Log.d("AnnotationView", "showBackground() called with: path = [" + path + "], rotation = [" + angle + "]], isGif = [" + isGif + "]");
        // Rotations that are not a multiple of 180 swap the sides; at 90 degrees a 600 x 800 page
        // gives an 800 x 600 view.
        if (angle % 180 != 0) {
            this.viewWidth = this.pageHeight;
            this.viewHeight = this.pageWidth;
        } else {
            this.viewWidth = this.pageWidth;
            this.viewHeight = this.pageHeight;
        }

        Iterator iterator = this.elements.iterator();

        while (iterator.hasNext()) {
            TouchableLayer t = (TouchableLayer) iterator.next();
            t.setStartPoint(this.viewWidth, this.viewHeight);
        }

        Object bm;
        int w;
        int h;
        if (isGif) {
            // Placeholder bitmap sized like the downsampled image; the image itself is loaded asynchronously
            BitmapFactory.Options opt = new BitmapFactory.Options();
            this.decodeBounds(path, opt);
            // Bounds that cannot be read fall back to the page size; otherwise the placeholder
            // takes the downsampled size that Glide is then asked to load at.
            if (opt.outWidth <= 0 || opt.outHeight <= 0) {
                w = (int) this.pageWidth;
                h = (int) this.pageHeight;
            } else {
                int inSampleSize = calculateInSampleSize(opt.outWidth, opt.outHeight, 1024, 1024);
                w = opt.outWidth / inSampleSize;
                h = opt.outHeight / inSampleSize;
            }

            bm = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            this.bitmapCache.add(new SoftReference(bm));
            this.backgroundView.setBitmap((Bitmap) bm, true, angle);
            this.loadBackgroundImage(path, w, h);
        } else {
            // Raw backgrounds are decoded at full size, and the element and comment layers are
            // hidden; scaled ones show them again.
            if (raw) {
                bm = decodeBitmapFile(path);
                if (this.elementView != null) {
                    this.elementView.setVisibility(GONE);
                }

                if (this.commentView != null) {
                    this.commentView.setVisibility(GONE);
                }
            } else {
                bm = decodeScaledBitmap(path, 1024, 1024, true);
                if (this.elementView != null) {
                    this.elementView.setVisibility(VISIBLE);
                }

                if (this.commentView != null) {
                    this.commentView.setVisibility(VISIBLE);
                }
            }

            this.bitmapCache.add(new SoftReference(bm));
            this.backgroundView.setBitmap((Bitmap) bm, true, angle);
        }

        // Reselects the element that was being edited, so the drawing layer edits it again over
        // the new background.
        if (!TextUtils.isEmpty(this.getCurrentElementId()) && this.elementView != null) {
            this.selectElement(this.elementView.getElementById(this.getCurrentElementId()));
        }

    }

    public void loadBackgroundImage(String path, int w, int h) {
        // Glide loads the image at the placeholder size, and skipMemoryCache(true) keeps it out of
        // Glide's memory cache.
        Glide.with(this.getContext()).load(path).apply(RequestOptions.overrideOf(w, h).skipMemoryCache(true)).into(this.backgroundView);
    }

    public void stopAnnotation(boolean saveDoc) {
        // Commits only when saveDoc is true; hiding the drawing layer, clearing undo history and
        // ending inProgress happen either way.
        Log.i("AnnotationView", "stopAnnotation() called with: save = {}", saveDoc);
        if (saveDoc) {
            this.onViewDetached();
        }

        this.drawView.setVisibility(GONE);
        UndoRedoManager.getInstance().clearHistory();
        this.inProgress = false;
    }


    @Override
    public void onTextEntered(String id) {
        // Drops the stored copy of the element by id.
        this.elementView.removeElementById(id);
    }

    public void onAudioBubbleSaved(BubbleTagData tagData) {
        Log.d("AnnotationView", "onAudioBubbleSaved() called with: bubbleTagData = [" + tagData + "]");
        // Needs an element in the drawing layer, since its bounds place the context menu.
        this.drawView.saveBubbleTag(tagData);
        this.pageControl.showSelectContextMenu(this.drawView.getCurrentSvgElement().getBounds(), this.drawView.getCurrentSvgElement().getAnnotationType(), false);
    }

    @Override
    public void onAnnotationSelected(TextShape clicked) {
        // Saved text outside mode 4 is hidden in the element layer, and the drawing layer is made
        // invisible while the editor is open; new text with no id leaves both as they are.
        if (clicked.getUniqueId() != null && AnnotationStyle.getInstance().getMode() != 4) {
            this.elementView.setElementHidden(clicked.getUniqueId(), true);
            this.drawView.setVisibility(INVISIBLE);
        }

        this.textEditView.setVisibility(VISIBLE);
        this.textEditView.setDrawCallback(this);
        this.pageControl.refreshPager();
        this.textEditView.showEditor(clicked);
    }

    public void setShapeDrawTool(ToolType shape) {
        Log.d("AnnotationView", "setShapeDrawTool() called with: shapeDrawStyle = [" + shape + "]");
        // Commits the current edit before the tool changes.
        this.onViewDetached();
        if (this.pageControl != null) {
            this.pageControl.refreshPager();
        }

        this.drawView.setShapeDrawTool(shape);
    }

    public void saveAnnotation(Callback<Void> callback) {
        // Commits like commitCurrent, then refreshes and clears the selection; only mode 1 updates
        // the delete button.
        this.commitCurrent(callback);
        this.pageControl.refreshPager();
        this.drawView.resetSelection();
        if (AnnotationStyle.getInstance().getMode() == 1) {
            this.pageControl.setDeleteEnabled(this.isDrawing());
        }

    }

    public boolean isUndoable() {
        return UndoRedoManager.getInstance().canUndo();
    }

    public void addImageFile(String path) {
        this.drawView.addImageFile(path);
    }

    public void addSignField(int signType, int x, int y, int width, int height) {
        // Passes its five arguments in order to startCustomDraw and on to the drawing layer's
        // startSign.
        startCustomDraw(signType, x, y, width, height);
    }

    public void editCurrentElement() {
        // Runs onViewAttached, so it needs an element in the drawing layer.
        this.onViewAttached();
    }

    /**
     * The selected element goes last in the element layer, which draws it over the others.
     */
    public void bringCurrentToFront() {
        SvgElement element = this.drawView.getCurrentSvgElement();
        // Elements without an id were never stored, so nothing is reordered.
        if (element != null && element.getUniqueId() != null) {
            this.elementView.removeElementById(element.getUniqueId());
            this.elementView.addElement(element);
        }
    }

    public void startAnnotation(ToolType shapeDrawStyle) {
        Log.d("AnnotationView", "startAnnotationWithShapeDrawTool() called with: tool = [" + shapeDrawStyle + "]");
        this.drawView.setVisibility(VISIBLE);
        // ToolType.None keeps the drawing layer's current tool.
        if (shapeDrawStyle != ToolType.None) {
            this.drawView.setShapeDrawTool(shapeDrawStyle);
        }

        this.drawView.setDrawCallback(this);
        this.drawView.setSelectCallback(this);
        this.drawView.setMovableCallback(this);
        this.inProgress = true;
    }

    public void updateElementData(String localId, String remoteId) {
        // The id is replaced in the element layer and in the undo history, so later undo steps
        // refer to the new id.
        this.elementView.replaceElementId(localId, remoteId);
        UndoRedoManager.getInstance().replaceId(localId, remoteId);
    }

    public void addRotatedBitmap(Bitmap bitmap, final int angle, final boolean isGif) {
        // Tracked for recycling; isGif goes to setBitmap's second argument, where the other
        // callers pass true.
        this.bitmapCache.add(new SoftReference(bitmap));
        AnnotationView.this.backgroundView.setBitmap(bitmap, isGif, angle);
    }

    public void addSvgElement(String id, int elementType, String data) {
        Log.i("AnnotationView", "SVG CRUD: addSvg() called with: id = {}, elementType = {}, svgTag = {}", new
                Object[]{id, elementType, data});
        // Shown first, since a raw background in showBackground may have hidden the layer.
        this.elementView.setVisibility(VISIBLE);
        boolean newAdded = this.elementView.parseAndAddSvg(id, elementType, data);
        Log.i("AnnotationView", "addSvg: newAdded = {} id = {} svgTag = {}", new Object[]{newAdded, id, data});
        // Auto-selects only a newly added element whose type passes SignatureUtils.isQualityLevel
        // and is not 90, and only in mode 2.
        if (newAdded && SignatureUtils.isQualityLevel(elementType) && elementType != 90 && 2 == AnnotationStyle.getInstance().getMode()) {
            this.selectElementById(id);
        }

    }

    public void setComments(final List<CommentPosition> comments) {
        if (this.commentView != null) {
            // Posted, so the comments are shown on a later pass of the UI thread.
            this.post(new Runnable() {
                public void run() {
                    AnnotationView.this.commentView.showPositionComments(comments);
                }
            });
        }

    }

    /**
     * Unlike startAnnotation, this leaves inProgress and the movable callback as they were.
     */
    public void startCustomDraw(int panelHeight, int sampleNum, int hasStart, int styling, int custom) {
        this.drawView.setVisibility(VISIBLE);
        this.drawView.setDrawCallback(this);
        this.drawView.setSelectCallback(this);
        this.drawView.startSign(panelHeight, sampleNum, hasStart, styling, custom);
    }
}
