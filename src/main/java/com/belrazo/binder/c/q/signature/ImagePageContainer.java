/*
 * Hosts one image page for signing. An AnnotationView draws the background, SVG elements and
 * position comments, an ActionLayer overlays progress, and a play button starts media. A
 * PageElementPresenter is created at construction, and after onDetachedFromWindow cleans it up and
 * clears it, onAttachedToWindow creates a new one. On each attach the presenter receives the page
 * entity, the context and this view as its data sink. The page entity comes from the view tag: a
 * Page2 directly, or a BoardFile's first page. Most SignatureView callbacks forward to the
 * annotation view or the page control, and touch handling checks the global AnnotationStyle mode
 * to decide whether edits consume events.
 */
package com.belrazo.binder.c.q.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.annotation.view.AnnotationView2;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.PositionCommentLayout;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.util.List;

/**
 * element is the inherited current page. It is filled in onAttachedToWindow and read by
 * refreshSignatures and long-press handling, so both expect the view to have been attached with a
 * page tag.
 */
public class ImagePageContainer extends AnnotationView2 implements SignatureView, View.OnClickListener {

    private static final String TAG = ImagePageContainer.class.getSimpleName();

    private ActionLayer actionLayer;
    protected AnnotationView annotationView;
    private ImageButton playButton;
    private ImagePageControl pagePresenter;

    /**
     * Kept from the constructor so each new presenter created on attach can receive it.
     */
    private Context context;
    /**
     * On by default. When false, long presses no longer place a position comment.
     */
    private boolean positionCommentEnabled = true;

    public ImagePageContainer(Context context) {
        super(context);
        initViews(context);
    }

    public boolean isEditable() {
        return true;
    }

    public void clearPositionComment() {
        if (annotationView != null) {
            // Moves the comment marker to (-1, -1). Long presses only accept points strictly
            // inside the page, so this is never a valid placement.
            annotationView.positionCommentAt(-1, -1);
        }
    }

    @Override
    public void setProgress(int progress, int total) {
        if (actionLayer != null) {
            actionLayer.setProgress(progress, total);
        }
    }

    @Override
    public void addSignature(PageElement e) {
        // Single additions go through the page control; the list variant below draws SVG tags
        // directly.
        pageControl.addNote(e);
    }

    @Override
    public void addSignatures(List<PageElement> elements) {
        for (PageElement e : elements) {
            annotationView.addSvgElement(e.getId(), e.getSvgTagType(), e.getSvgTag());
        }
    }

    @Override
    public void refreshSignatures() {
        Log.i(TAG, "width==" + element.getWidth() + " ,height==" + element.getHeight());
        // Non-positive sizes fall back to 1024, so a 0 x 800 page gets a 1024 x 800 bitmap. At 4
        // bytes per ARGB_8888 pixel, a 1024 x 1024 fallback takes 4 MiB.
        int width = (int) element.getWidth() > 0 ? (int) element.getWidth() : 1024;
        int height = (int) element.getHeight() > 0 ? (int) element.getHeight() : 1024;
        Bitmap b = Bitmap.createBitmap((width), height, Bitmap.Config.ARGB_8888);
        // Filled with opaque white so the blank backdrop is not transparent.
        b.eraseColor(0xFFFFFFFF);
        annotationView.addBackgroundBitmap(b);
    }

    @Override
    public void showSignatures(List<PageElement> elements) {
        // Each id is deleted before it is added again, so redrawing an existing element replaces
        // it instead of duplicating it.
        for (PageElement e : elements) {
            annotationView.deleteSvg(e.getId());
            annotationView.addSvgElement(e.getId(), e.getSvgTagType(), e.getSvgTag());
        }
    }

    @Override
    public void replaceSignatures(List<PageElement> elements) {
        for (PageElement e : elements) {
            annotationView.deleteSvg(e.getId());
        }
    }

    @Override
    public void deselectElement(String id) {
        annotationView.setElementResource(id);
    }

    @Override
    public void clearSelection() {
        pageControl.commitEdits();
    }

    @Override
    public void onAnnotationCleared() {
        annotationView.clearAnnotations();
    }

    @Override
    public String getCurrentElementId() {
        if (annotationView != null) {
            return annotationView.getCurrentElementId();
        }
        // Falls back to the base class when the layout has no annotation view.
        return super.getCurrentElementId();
    }

    @Override
    public void clearSignatures() {
        pageControl.clearAll();
    }

    @Override
    public void clearSelection2() {
        annotationView.deleteCurrentElement();
    }

    @Override
    public void setMembers(List<CommentPosition> positionComments) {
        Log.i(TAG, "showPositionComments() called with: positionComments = {}", positionComments);
        annotationView.setComments(positionComments);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_image_page;
    }

    @Override
    public void enterNoneMode() {
        // The annotation view is detached before the base class changes mode.
        annotationView.onViewDetached();
        super.enterNoneMode();
    }

    @Override
    public void hideProgress() {
        if (actionLayer != null) {
            actionLayer.hide();
        }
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
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Non-null on the first attach from the constructor; null again after a detach, so a fresh
        // presenter is made and wired to the annotation view.
        if (pagePresenter == null) {
            pagePresenter = new PageElementPresenter();
            annotationView.setModelCallback(pagePresenter);
        }
        Object tag = super.getTag();
        if (tag instanceof Page2) {
            element = (Page2) tag;
        } else if (tag instanceof BoardFile) {
            element = ((BoardFile) tag).getFirstPage();
        }
        if (element != null) {
            // The presenter is nulled in onDetachedFromWindow and recreated above on reattach.
            pagePresenter.setPageEntity(element);
        }
        // The page size is set only once a page entity is known.
        if (annotationView != null && null != element) {
            annotationView.setPageSize(element.getWidth(), element.getHeight());
        }
        pagePresenter.setContext(context);
        pagePresenter.setData(this);
        // isEditable always returns true here, so media is prepared on every attach.
        if (isEditable()) {
            pagePresenter.prepareMedia();
        }
    }

    @Override
    public void onClick(View view) {
        // Starts media and hides the play button. setSigningEnabled can make it visible again.
        if (view.getId() == R.id.btn_play) {
            onStart();
            playButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is detached before cleanup. Clearing the field makes onStart do nothing
        // until the next attach creates a new presenter.
        if (pagePresenter != null) {
            pagePresenter.detachListener();
            pagePresenter.cleanup();
            pagePresenter = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The action layer covers the whole view in local coordinates, so l=100, r=500 gives it a
        // width of 400.
        actionLayer.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onLongPressed(MotionEvent event) {
        // Position comments are placed only in mode 0.
        if (AnnotationStyle.getInstance().getMode() != 0) {
            return;
        }

        if (annotationView != null && positionCommentEnabled) {
            // The touch point is mapped through the page matrix (forward, not reversed) into page
            // coordinates before the bounds check.
            float[] m = new float[]{event.getX(), event.getY()};
            annotationView.mapPointsThroughMatrix(m, false);
            long pageW = element.getWidth(), pageH = element.getHeight();
            // Width and height swap on pages rotated by 90 or 270 degrees
            if (element.getRotate() % 180 != 0) {
                pageW = element.getHeight();
                pageH = element.getWidth();
            }
            // Edges are excluded. For example, a 600 x 800 page rotated 90 degrees is checked
            // against 800 x 600, and x must lie strictly between 0 and 800.
            if (m[0] > 0 && m[0] < pageW && m[1] > 0 && m[1] < pageH) {
                annotationView.positionCommentAt(m[0], m[1]);
                // The viewport follows the newly placed comment.
                pageControl.moveViewport(m[0], m[1]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The laser pointer bypasses the annotation view and uses the base touch handling.
        if (annotationTool == ToolType.LaserPointer) {
            return super.onTouchEvent(event);
        }
        if (annotationView != null) {
            boolean handled = annotationView.dispatchTouch(event);
            // An event the annotation view handled is consumed only while canUndo holds.
            if (canUndo() && handled) {
                return true;
            }
        }
        // In mode 0 with undo history, events are swallowed even when the annotation view did not
        // handle them.
        if (canUndo() && AnnotationStyle.getInstance().getMode() == 0) {
            return true;
        }
        return super.onTouchEvent(event);

    }

    @Override
    public boolean canUndo() {
        // In mode 0, undo needs only undo history. In other modes, a field held or picked is being
        // edited, with or without history (a field just dropped is not in it until it is saved).
        return (AnnotationStyle.getInstance().getMode() == 0) ?
                annotationView.isUndoable() : annotationView.hasSelectedElements();
    }

    @Override
    public boolean canRedo() {
        return annotationView.hasSelectedElements();
    }

    @Override
    public boolean hasSelection() {
        return annotationView.isBackgroundEditable();
    }

    @Override
    public void setAnnotationTool(ToolType annotationTool) {
        super.setAnnotationTool(annotationTool);
        // The laser pointer is not passed on as a draw tool, because the base view handles it.
        if (annotationTool != ToolType.LaserPointer) {
            annotationView.setShapeDrawTool(annotationTool);
        }
    }

    @Override
    protected void applyTransform(float[] p, boolean reverse) {
        annotationView.mapPointsThroughMatrix(p, reverse);
    }

    @Override
    public void setColor(int color) {
        annotationView.setColor(color);
    }

    @Override
    public void setPageControl(PageControl pageControl) {
        Log.w("ImagePageContainer", "setPageControl pageControl=" + pageControl);
        super.setPageControl(pageControl);
        annotationView.setPageControl(pageControl);
    }

    @Override
    public void setSelectionEnabled(boolean enableSelection) {
        super.setSelectionEnabled(enableSelection);
        annotationView.startAnnotation(ToolType.Sign);
    }

    public void setPositionCommentDragListener(PositionCommentLayout.PositionCommentDragListener listener) {
        if (annotationView != null) {
            annotationView.setPositionCommentDragListener(listener);
        }
    }

    @Override
    public void setPositionCommentEnable(boolean enable) {
        positionCommentEnabled = enable;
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
    public void setTextTagData(TextStyleData data) {
        annotationView.setTextTagData(data);
    }

    @Override
    public void showProgress() {
        if (actionLayer != null) {
            actionLayer.show();
        }
    }

    @Override
    public void setSigningEnabled(boolean enable) {
        if (playButton != null) {
            // The play button's visibility follows the enable flag.
            if (!enable) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        if (annotationView != null) {
            annotationView.endBackgroundEdit();
        }
    }

    @Override
    public void onStart() {
        // Does nothing while detached, because the presenter is null between detach and the next
        // attach.
        if (pagePresenter != null) {
            pagePresenter.playMedia();
        }
    }

    @Override
    public void enterPanMode() {
        super.enterPanMode();
        annotationView.startAnnotation(ToolType.Sign);
    }

    @Override
    public void onDestroyView() {
        annotationView.startAnnotation(ToolType.None);
    }

    @Override
    public void onTextEdited(String text) {
        if (annotationView != null) {
            annotationView.selectElementById(text);
        }
    }

    @Override
    public void setMessage(String path) {
        annotationView.setBackgroundImage(path);
    }

    @Override
    public void updateSignature(String oldId, String newId) {
        Log.i(TAG, "idMap called with: oldId = {}, newId = {}", oldId, newId);
        annotationView.updateElementData(oldId, newId);
    }

    @Override
    public void selectElement(String id) {
        annotationView.removeDrawElement(id);
    }

    @Override
    public void loadSignatureImage(String url, int size, boolean selected, boolean backgroundEditable) {
        if (isEditable()) {
            annotationView.showBackground(url, size, selected, backgroundEditable);
        }
    }

    @Override
    public boolean isSigningEnabled() {
        ConnectivityManager manager =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network reports CONNECTED; with no active network the result is
        // false.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    @Override
    public void onSaveCompleted(Callback<Void> callback) {
        annotationView.saveAnnotation(callback);
    }

    @Override
    public void reset(boolean clearAnnotation) {
        // Annotation is stopped before the base reset runs.
        annotationView.stopAnnotation(clearAnnotation);
        super.reset(clearAnnotation);
    }

    @Override
    public void onPageMeasured(int left, int top, int width, int height, int orientation) {
        annotationView.startCustomDraw(left, top, width, height, orientation);
    }

    @Override
    public void removeSignature(String elementId) {
        if (annotationView != null) {
            annotationView.loadResourceForElement(elementId);
        }
    }

    @Override
    public void onBubbleTagSelected(BubbleTagData tag) {
        annotationView.onAudioBubbleSaved(tag);
    }

    @Override
    public void removeSignatures(List<PageElement> elements) {
        for (PageElement e : elements) {
            annotationView.addSvgElement(e.getId(), e.getSvgTagType(), e.getSvgTag());
        }
    }

    private void initViews(Context context) {
        // Force dark is disabled on Android 10 and later so the system dark theme does not invert
        // page colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
        this.context = context;
        actionLayer = findViewById(R.id.top);
        annotationView = findViewById(R.id.annotation_view);

        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        // The first presenter is made here. onAttachedToWindow creates another only after a detach
        // has cleared this one.
        PageElementPresenter pagePresenter = new PageElementPresenter();
        this.pagePresenter = pagePresenter;
        annotationView.setModelCallback(pagePresenter);
    }
}
