/*
 * Edits a TextShape annotation in place. Its text, size, colours and typeface come from the shape.
 * Each text change is written back to the shape, which is resized to fit unless it is at the
 * signature quality level, and then the page callback is asked to re-render. Drawing makes an
 * optional stroke pass followed by a fill pass, the same way OutlinedTextView does, with extra
 * rules for signature-quality shapes.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import app.annotation.shape.TextBubble;
import app.annotation.shape.TextShape;
import com.belrazo.binder.c.sign.SignatureUtils;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.PageViewCallback;

public class TextAnnotationEditor extends EditText {

    private TextShape annotation;
    private PageViewCallback callback;

    public TextAnnotationEditor(Context context, TextShape annotation, PageViewCallback callback) {
        super(context);
        this.annotation = annotation;
        this.callback = callback;
        // The view is given a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setPadding(0, 0, 0, 0);
        setText(annotation.getText());
    }

    public void refreshText() {
        setTextColor(annotation.getFillColor());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, annotation.getFontSize());
        setTypeface(annotation.getTypeface());
        setText(annotation.getText());
        // The selection is posted to the message queue, so the cursor goes to the end of the new
        // text after the current pass.
        post(new Runnable() {
            @Override
            public void run() {
                setSelection(getText().length());
            }
        });
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The keyboard shows a Done action.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return super.onCreateInputConnection(outAttrs);
    }

    /**
     * draw text which has stroke or/and not for signature
     *
     * @param canvas the canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setTextSize(annotation.getFontSize());
        if (annotation.getStrokeColor() != null && annotation.getStrokeColor() != Integer.MIN_VALUE && annotation.getStrokeWidth() > 0) {
            // The font size is reset from the shape on every frame, before either pass.
            setTextColor(annotation.getStrokeColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(annotation.getStrokeWidth());
            super.onDraw(canvas);
        }
        setTextColor(annotation.getFillColor());

        // At the signature quality level, the fill turns transparent when the shared style's mode
        // is 4, leaving only the stroke pass visible. The gravity is also set to vertical centre.
        if (SignatureUtils.isQualityLevel(annotation.getSampleCount())) {
            if (AnnotationStyle.getInstance().getMode() == 4) {
                setTextColor(Color.TRANSPARENT);
            }
            setGravity(Gravity.CENTER_VERTICAL);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // This can run from the superclass constructor, before annotation and callback are
        // assigned, so the null check is needed.
        if (annotation != null) {
            if (!TextUtils.isEmpty(getText()) && !SignatureUtils.isQualityLevel(annotation.getSampleCount())) {
                // measure(0, 0) uses unspecified specs, giving the text's natural size. The shape
                // gets 50px of extra width.
                measure(0, 0);
                annotation.setWidth(getMeasuredWidth() + 50);
                annotation.setHeight(getMeasuredHeight());
            }
            String text2 = (getText() != null) ? getText().toString() : "";
            annotation.setText(text2);
            // A sample count of 90 means the shape is cast to TextBubble.
            if (annotation.getSampleCount() == 90) {
                ((TextBubble) annotation).syncLinkedBounds();
            }
            callback.onPageRendered();
        }
    }

}
