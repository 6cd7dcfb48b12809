/*
 * A FrameLayout that hosts one in-place text editor over a TextShape. showEditor discards any
 * earlier editor and adds a new one at the shape's coordinates through layoutEditor. After 300 ms
 * it focuses the editor and asks for the soft keyboard, and in some modes it also opens the page
 * control's text style picker. Pressing Done writes the typed text into the shape and calls
 * drawCallback.onViewDetached(). hideEditor closes the keyboard, removes the editor and hides the
 * layer, while the touch, transform and undo methods are empty or return false.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.c.sign.SignatureUtils;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationGestureListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.PageViewCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableLayer;
import com.belrazo.binder.ui.annotation.pageview.widget.TextAnnotationEditor;
import com.belrazo.core.R;

import app.annotation.shape.SvgElement;
import app.annotation.shape.TextShape;

import java.util.List;

public class TextEditLayer extends FrameLayout implements TouchableLayer, UndoableLayer, TouchableLayer.TransformListener {

    /**
     * Must be set before showEditor: it is handed to the editor and called when Done is pressed.
     */
    private PageViewCallback drawCallback;
    /**
     * Replaced by each showEditor call; layoutEditor reads its position and size.
     */
    private TextShape textElement;
    private TextAnnotationEditor editText;
    private PageControl pageControl;

    public TextEditLayer(Context context) {
        super(context);
    }

    /**
     * Both editText and textElement are set together in showEditor, so a present editor implies a
     * shape. Margins are the shape's coordinates truncated to int; for example, x = 120.7 gives
     * leftMargin 120. Shapes that pass isQualityLevel also get top-left gravity and a fixed
     * height.
     */
    public void layoutEditor() {
        if (editText != null) {
            FrameLayout.LayoutParams lp1 =
                    (FrameLayout.LayoutParams) editText.getLayoutParams();
            lp1.leftMargin = (int) textElement.getX();
            lp1.topMargin = (int) textElement.getY();
            if (SignatureUtils.isQualityLevel(textElement.getSampleCount())) {
                editText.setGravity(Gravity.LEFT | Gravity.TOP);
                lp1.height = (int) textElement.getHeight();
            }
            editText.refreshText();
        }
    }

    /**
     * This method and the gesture methods below return false or do nothing, so this layer never
     * claims page gestures.
     */
    @Override
    public boolean onDragTouch(float lastX, float lastY, float currentX, float currentY) {
        return false;
    }

    @Override
    public boolean hitTest(float x, float y) {
        return false;
    }

    @Override
    public void setStartPoint(float x, float y) {

    }

    @Override
    public void onTouchEnd() {

    }

    @Override
    public boolean isVisibleAt(float x, float y) {
        return false;
    }

    @Override
    public void refreshPage() {

    }

    @Override
    public boolean handleAction(int resId) {
        return false;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        return false;
    }

    public void setDrawCallback(PageViewCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    /**
     * The listener is accepted and discarded.
     */
    public void setSelectCallback(AnnotationGestureListener selectCallback) {
    }

    public void showEditor(TextShape element) {
        // The layer takes focus before its children, so the old editor can be removed without
        // focus moving into it.
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        this.setDescendantFocusability(FrameLayout.FOCUS_BEFORE_DESCENDANTS);
        this.requestFocus();
        // Display the editor
        if (editText != null) {
            removeView(editText);
            editText = null;
        }
        textElement = element;
        editText = new TextAnnotationEditor(getContext(), element, drawCallback);
        editText.setBackgroundResource(android.R.color.transparent);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setMinWidth(10);
        // For shapes that pass isQualityLevel, the editor is single-line with white, vertically
        // centered text and is at least as wide as the shape. Mode 4 removes the background.
        if (SignatureUtils.isQualityLevel(element.getSampleCount())) {
            if (AnnotationStyle.getInstance().getMode() == 4) {
                editText.setBackgroundDrawable(null);
            } else {
                editText.setBackgroundResource(R.drawable.sign_localsigned_focus);
            }
            editText.setSingleLine(true);
            editText.setTextColor(Color.WHITE);
            editText.setMinWidth((int) element.getWidth());
            editText.setGravity(Gravity.CENTER_VERTICAL);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The text is written back only on Done. Other actions return false, so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    textElement.setText(editText.getText().toString());
                    drawCallback.onViewDetached();
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        // addView must come first, because layoutEditor reads the layout params that only exist
        // once the editor is attached.
        addView(editText, lp);
        layoutEditor();
        // Focus is dropped now and requested again after 300 ms, together with the cursor and the
        // soft keyboard.
        editText.clearFocus();
        this.clearFocus();
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                editText.setCursorVisible(true);
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);

        // Except in modes 2 and 4, the style picker opens at the shape's x and a y of 0, which
        // requires pageControl to be set.
        if (AnnotationStyle.getInstance().getMode() != 2 &&
                AnnotationStyle.getInstance().getMode() != 4) {
            pageControl.showTextStyleSelectView(element.toModel(), element.getX(),
                    0f);
        }
    }

    /**
     * The style picker is hidden only when an editor exists. The layer becomes GONE in every case,
     * and editText keeps its reference after removal.
     */
    public void hideEditor() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            removeView(editText);
            pageControl.hideTextStyleSelectView();
        }
        this.setVisibility(View.GONE);
    }

    /**
     * Transforms and all undo and redo calls are ignored by this layer.
     */
    @Override
    public void transformBounds(Matrix matrix) {

    }

    @Override
    public void revertElement(int type, SvgElement element) {

    }

    @Override
    public void applyElements(int type, List<SvgElement> svgElements) {

    }

    @Override
    public void applyElement(int type, SvgElement element) {

    }

    @Override
    public void revertElements(int type, List<SvgElement> svgElements) {

    }

}
