/*
 * Shows a page's annotation shapes as an Android view and keeps them in step with an annotation
 * model and an undo history. Shapes are held in page coordinates in a ShapeList. transformBounds
 * records the display matrix, and onDraw draws screen-space copies that it caches by id for hit
 * tests and rectangle selection. Edits go to the AnnotationService with callbacks that restore or
 * hide the shape on error, and they push UndoableActions unless the UndoRedoManager is replaying;
 * applyElement and revertElement replay those actions. Shapes coming from the model arrive as SVG
 * text through parseAndAddSvg, which matches them to pending adds by label.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.View;

import app.annotation.shape.AudioShape;
import app.annotation.shape.BubbleGroup;
import app.annotation.shape.DrawableElement;
import app.annotation.shape.GroupShape;
import app.annotation.shape.PathShape;
import app.annotation.shape.ShapeList;
import app.annotation.shape.SvgElement;
import app.annotation.shape.TextShape;
import app.svg.parser.SvgParser;

import com.belrazo.binder.c.sign.SignatureUtils;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationGestureListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationService;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableLayer;
import com.belrazo.core.audio.AudioPlayer;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class SvgLayer extends View implements TextLayer, TouchableLayer.TransformListener, UndoableLayer {
    private static final String TAG = "SvgLayer";
    /**
     * Current display transform taken from the matrix in transformBounds; onDraw, findElementAt
     * and getElementById use it to move page-space shapes to screen space.
     */
    private float scale;
    private float translateX;
    private float translateY;
    /**
     * Inverse of the display transform, also set in transformBounds; unapplyMatrix uses it. All
     * three stay 0 until the first transformBounds call.
     */
    private float inverseScale;
    private float inverseTranslateX;
    private float inverseTranslateY;
    private Matrix displayMatrix;
    private Context context;
    private AnnotationService modelCallback;

    private PageControl pageControl;
    private AnnotationGestureListener selectCallback;
    /**
     * Last shape found by removeElement, possibly null. parseAndAddSvg copies its hidden flag to a
     * re-parsed shape with the same id, so a shape that comes back keeps its hidden state.
     */
    private SvgElement deletedElement;

    /**
     * Model shapes in page coordinates. Index order is draw order, and findElementAt searches it
     * from the end, so the last shape is the topmost.
     */
    private ShapeList elementContainer = new ShapeList();
    /**
     * Screen-space copies made by onDraw, one per id, paired with elementMap. A shape appears here
     * only after it has been drawn once, so hitTest, hasAudioBubble and findElementsInRect see
     * only drawn shapes. As a copy-on-write list, it can be iterated while removals happen.
     */
    private List<SvgElement> elementList = new CopyOnWriteArrayList<>();
    private Map<String, SvgElement> elementMap = new HashMap<>();
    /**
     * Maps a shape's label to the id it had when added locally, so parseAndAddSvg can recognise
     * the same shape when the model returns it, possibly under a new id.
     */
    private Map<String, String> uniqueIdMap = new HashMap<>();

    public SvgLayer(Context context) {
        super(context);
        this.context = context;
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Runs on every construction; the style is a shared singleton, so each new layer writes
        // these values again.
        setUpStyle(context);
    }

    /** What the fields draw with from the style: the app's resources, the screen's density, each kind's label and the handle's picture file (written once). */
    private static void setUpStyle(Context context) {
        // Each setter below takes a resource string or a density value; the setter names do not
        // match what is passed, and the style reads the values back by these names.
        AnnotationStyle style = AnnotationStyle.getInstance();
        style.setResources(context.getResources());
        style.setOpacity(context.getResources().getDisplayMetrics().density);
        style.setShapeName(context.getString(R.string.sign_field_signature));
        style.setFontColorName(context.getString(R.string.sign_field_initials));
        style.setLineStyle(context.getString(R.string.sign_field_date));
        style.setFontName(context.getString(R.string.sign_field_text));
        style.setTextValue(context.getString(R.string.sign_field_checkbox));
        // The picture is decoded from a drawable and written as PNG into the cache directory only
        // when the file is missing, so later layers reuse it.
        File handle = new File(context.getCacheDir(), "field_handle.png");
        if (!handle.exists()) {
            try (FileOutputStream out = new FileOutputStream(handle)) {
                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_close).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e(TAG, "handle picture not written", e);
            }
        }
        // The path is set even when writing failed, so the style may point at a file that does not
        // exist.
        style.setAlign(handle.getPath());
    }

    /**
     * Scans only the drawn copies, so an audio bubble that was never drawn is not counted.
     */
    private boolean hasAudioBubble() {
        for (SvgElement svgElement : elementList) {
            if (svgElement.getAnnotationType() == ToolType.AudioBubble) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only in modes 1, 2 and 4 does the delete control follow whether the gesture listener reports
     * drawing; in other modes the control is left as it is. Both pageControl and selectCallback
     * must be set first.
     */
    private void syncPageControl() {
        if (AnnotationStyle.getInstance().getMode() == 1
                || AnnotationStyle.getInstance().getMode() == 2
                || AnnotationStyle.getInstance().getMode() == 4) {
            pageControl.setDeleteEnabled(selectCallback.isDrawing());
        }
    }

    public float getScale() {
        return scale;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The shared player is released only when a drawn audio bubble exists, which ends any
        // playback started from isVisibleAt.
        if (hasAudioBubble()) {
            AudioPlayer.getInstance(context).release();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For each renderable model shape, the first pass makes a copy, moves it to screen space,
        // draws it and caches it by id. Later passes refresh that cached copy from the model with
        // copyFrom and apply the transform again, so the copies always follow the latest scale and
        // translation.
        for (SvgElement element : elementContainer.getShapes()) {
            if (element.isRenderable()) {
                if (!elementMap.containsKey(element.getUniqueId())) {
                    SvgElement newElement = element.copy();
                    newElement.setScale(scale);
                    newElement.moveBy(translateX, translateY, false);
                    newElement.drawShape(canvas);
                    elementMap.put(element.getUniqueId(), newElement);
                    elementList.add(newElement);
                } else {
                    SvgElement oldElement = elementMap.get(element.getUniqueId());
                    oldElement.copyFrom(element);
                    oldElement.setScale(scale);
                    oldElement.moveBy(translateX, translateY, false);
                    oldElement.drawShape(canvas);
                }
            }
        }
    }

    public void setModelCallback(AnnotationService callback) {
        this.modelCallback = callback;
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void setSelectCallback(AnnotationGestureListener selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public boolean hitTest(float pageX, float pageY) {
        // Matches against the screen-space copies in list order, and the first match wins. Only
        // Image and AudioBubble shapes count as hits; other shapes under the point are ignored.
        for (final SvgElement svgElement : elementList) {
            if (svgElement.containsPoint(pageX, pageY)) {
                if (svgElement.getAnnotationType() == ToolType.Image
                        || svgElement.getAnnotationType() == ToolType.AudioBubble) {
                    selectCallback.onShapeTapped(svgElement);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isVisibleAt(float pageX, float pageY) {
        // Despite its name, this acts on a tap. It toggles audio playback for the topmost audio
        // bubble at the point, or shows a text tag's text.
        BubbleGroup bubbleTag = (BubbleGroup) findElementAt(pageX, pageY, ToolType.AudioBubble);
        if (bubbleTag != null) {
            final RectF bounds = bubbleTag.getBounds();
            AudioShape audioShape = (AudioShape) bubbleTag.findChild(AudioShape.class);
            // Playback is offered only when the audio child has a local path and that file exists;
            // otherwise the text branch below is tried.
            if (audioShape != null && audioShape.getLocalPath() != null && new File(audioShape.getLocalPath()).exists()) {
                // If anything is playing, the player is released and the indicator hidden, even
                // when the sound came from a different bubble; otherwise this bubble's file starts
                // playing.
                if (AudioPlayer.getInstance(context).isPlaying()) {
                    AudioPlayer.getInstance(context).release();
                    pageControl.showBubblePlayIndicator(false, bounds);
                } else {
                    try {
                        AudioPlayer.getInstance(context).setCallback(new AudioPlayer.PlaybackCallback() {
                            @Override
                            public void onProgress(float currentTime, float duration) {
                                // The indicator is shown again on each progress tick and hidden on
                                // completion, both placed at the bubble's screen bounds captured
                                // above.
                                pageControl.showBubblePlayIndicator(true, bounds);
                            }

                            @Override
                            public void onCompletion() {
                                pageControl.showBubblePlayIndicator(false, bounds);
                            }

                            @Override
                            public void onStop() {

                            }
                        });
                        AudioPlayer.getInstance(context).play(audioShape.getLocalPath());
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "onSingleTapConfirmed", e);
                    }
                }
                // Returns true only when the audio path was handled; the text branch always
                // returns false.
                return true;
            }
            TextShape textElement = (TextShape) bubbleTag.findChild(TextShape.class);
            if (textElement != null) {
                BubbleTagData tagData = bubbleTag.getTagData();
                // Text is shown only for tags whose data marks them as neither bubble nor voice.
                // It is centred on the bubble's bounds with the text shape's colours, size, stroke
                // and the tag's typeface.
                if (!tagData.isBubble && !tagData.isVoice) {
                    pageControl.showBubbleText(
                            textElement.getText(),
                            bounds.centerX(),
                            bounds.centerY(),
                            textElement.getFillColor(),
                            textElement.getFontSize(),
                            textElement.getStrokeColor(),
                            textElement.getStrokeWidth(),
                            tagData.getTypeface());
                }
            }
        }
        return false;
    }

    @Override
    public void refreshPage() {
        // Marks every model shape as selected; onTouchEnd clears the selection again.
        elementContainer.setAllSelected(true);
    }

    public void removeElementById(String uniqueId) {
        // Removal from the UI side, so removeElement also asks the model to delete the annotation.
        removeElement(uniqueId, false);
    }

    /**
     * Used by undo and redo of an update. It swaps the stored shape for the given one at the index
     * where indexOf finds it through equals. There is no model call, and nothing happens if the
     * shape is absent.
     */
    private void replaceElement(SvgElement svgElement) {
        int index = elementContainer.getShapes().indexOf(svgElement);
        if (index != -1) {
            elementContainer.getShapes().set(index, svgElement);
            invalidate();
        }
    }


    public void addElement(SvgElement svgElement) {
        Log.d(TAG, "addSvg() called with: svgElement = [" + svgElement + "], tag = " + svgElement.getLabel());
        addElementWithCallback(svgElement, null);
    }

    /**
     * Handles two cases. A shape equal to one already held replaces it and is sent through
     * createAnnotation. A new shape is appended, remembered by label, recorded for undo and sent
     * through updateAnnotation. On error the first case restores a backup and the second hides the
     * shape.
     */
    public void addElementWithCallback(final SvgElement svgElement, final Callback<Void> callback) {
        Log.i(TAG, "addSvg() called with: svgElement = {}, callback = {}", svgElement, callback);

        // For shapes whose sample count passes SignatureUtils.isQualityLevel, the closed flag is
        // stored in the style under the shape's id.
        if (SignatureUtils.isQualityLevel(svgElement.getSampleCount())) {
            AnnotationStyle.getInstance().putBoolOption(svgElement.getUniqueId(), svgElement.isClosed());
        }

        // Closed shapes with sample count 60 or 70 must be DrawableElements here, or the cast
        // fails.
        if (svgElement.isClosed() && (svgElement.getSampleCount() == 70 || svgElement.getSampleCount() == 60)) {
            ((DrawableElement) svgElement).onUpdated();
        }

        final int index = elementContainer.getShapes().indexOf(svgElement);
        if (index != -1) {
            // Get a backup and update page view
            final SvgElement backup = elementContainer.getShapes().get(index).copy();
            Callback<Void> stateCallback = new Callback<Void>() {

                @Override
                public void onCompleted(Void data) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    syncPageControl();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                    // An error with code 400 is passed to the caller but leaves the new shape in
                    // place without resyncing the page control; other codes roll back and unhide
                    // the backup.
                    if (errorCode == 400) {
                        return;
                    }
                    elementContainer.getShapes().set(index, backup);
                    setElementHidden(backup.getUniqueId(), false);
                    invalidate();
                    syncPageControl();

                }
            };
            elementContainer.getShapes().set(index, svgElement);
            setElementHidden(svgElement.getUniqueId(), false);
            // When the shape reports validation errors, its attachment ids and local file paths
            // are gathered and sent with it; otherwise both lists are sent as null.
            if (svgElement.hasValidationErrors()) {
                ArrayList<String> attachmentIds = new ArrayList<>();
                ArrayList<String> localPaths = new ArrayList<>();
                svgElement.collectFiles(attachmentIds, localPaths);
                modelCallback.createAnnotation(svgElement.getUniqueId(), svgElement.getLabel(), svgElement.getSampleCount(), attachmentIds, localPaths, stateCallback);
            } else {
                // forbidden to update annotation if it is a blank text annotation
                if (svgElement.getSampleCount() == 90) {
                    TextShape textElement = (TextShape) svgElement;
                    // Text that is non-empty but only whitespace, for example "  ", is cleared to
                    // null and the method returns. No model call is made, the caller's callback is
                    // never invoked, and the shape stays replaced in the container.
                    if (!TextUtils.isEmpty(textElement.getText()) && TextUtils.isEmpty(textElement.getText().trim())) {
                        textElement.setText(null);
                        invalidate();
                        return;
                    }
                }

                modelCallback.createAnnotation(svgElement.getUniqueId(), svgElement.getLabel(), svgElement.getSampleCount(), null, null, stateCallback);
            }
            invalidate();
        } else {
            elementContainer.add(svgElement);

            String tag = svgElement.getLabel();
            // Records label to id so that, when the model sends this SVG back, parseAndAddSvg can
            // match it and replace the local id.
            uniqueIdMap.put(tag, svgElement.getUniqueId());

            // The add is recorded for undo with two separate copies, so later edits to the live
            // shape do not change the history; it is skipped while an undo or redo is replaying.
            if (!UndoRedoManager.getInstance().isPerforming) {
                UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 0, svgElement.copy(), svgElement.copy()));
            }


            Callback<Void> addCallback = new Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    syncPageControl();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                    // Hide the element upon error.
                    setElementHidden(svgElement.getUniqueId(), true);
                    invalidate();
                    syncPageControl();
                }
            };
            if (svgElement.hasValidationErrors()) {
                ArrayList<String> attachmentIds = new ArrayList<>();
                ArrayList<String> localPaths = new ArrayList<>();
                svgElement.collectFiles(attachmentIds, localPaths);
                modelCallback.updateAnnotation(svgElement.getUniqueId(), tag, svgElement.getSampleCount(), attachmentIds, localPaths, addCallback);
            } else {
                modelCallback.updateAnnotation(svgElement.getUniqueId(), tag, svgElement.getSampleCount(), null, null, addCallback);
            }
            invalidate();
        }
    }

    @Override
    public boolean onDragTouch(float pageX, float pageY, float deltaPageX, float deltaPageY) {
        return false;
    }

    @Override
    public boolean handleAction(int action) {
        return false;
    }

    @Override
    public void onTouchEnd() {
        elementContainer.setAllSelected(false);
    }

    @Override
    public void setStartPoint(float pageX, float pageY) {
    }

    /**
     * Retrieve values of matrix to an array
     *
     * @return values
     */
    private float[] matrixValues(Matrix matrix) {
        // Android matrices give nine values in row-major order; index 0 is the x scale and
        // MTRANS_X and MTRANS_Y are the translation.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        return false;
    }

    /**
     * Removes the shape with the given id from the model list and the drawn caches. When fromModel
     * is false, it also asks the model to delete it and records an undo action. Ids the model does
     * not report as downloaded are ignored entirely, including their cached copies.
     */
    public void removeElement(String uniqueId, final boolean fromModel) {
        if (!modelCallback.isDownloaded(uniqueId)) {
            Log.d(TAG, "removeSvg() called with: id = [" + uniqueId + "], not created by myself, ignore...");
            return;
        }

        Log.d(TAG, "removeSvg() called with: id = [" + uniqueId + "], isFromModel = [" + fromModel + "]");
        ShapeList shapeGroup = elementContainer;
        if (shapeGroup != null) {
            final SvgElement removeElement = findElementById(shapeGroup.getShapes(), uniqueId);
            // Stored even when no shape matched, which clears the previous value to null.
            deletedElement = removeElement;
            if (removeElement != null) {
                // Any playing audio is stopped before removal, whichever shape it belongs to, and
                // the indicator is hidden at the removed shape's bounds.
                if (AudioPlayer.getInstance(context).isPlaying()) {
                    AudioPlayer.getInstance(context).release();
                    pageControl.showBubblePlayIndicator(false, removeElement.getBounds());
                }


                // The index is taken before removal so that a failed model delete can reinsert the
                // shape at its old position.
                final int index = elementContainer.getShapes().indexOf(removeElement);
                elementContainer.getShapes().remove(removeElement);

                if (!fromModel) {
                    modelCallback.removeAnnotation(uniqueId, removeElement.getSampleCount(), new Callback<Void>() {
                        @Override
                        public void onCompleted(Void data) {
                            syncPageControl();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            syncPageControl();
                            // A failed delete puts the shape back and unhides it, except for error
                            // code 404, where the removal stands.
                            if (index != -1 && errorCode != 404) {
                                try {
                                    elementContainer.getShapes().add(index, removeElement);
                                    setElementHidden(removeElement.getUniqueId(), false);
                                    invalidate();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }

                // Removals that come from the model or from undo replay are not recorded, so only
                // user deletes can be undone.
                if (!UndoRedoManager.getInstance().isPerforming && !fromModel) {
                    UndoRedoManager.getInstance().pushUndo(
                            new UndoableAction(this, 1, removeElement, removeElement));
                }
            }
        }

        // The drawn copy and its map entry are dropped even when the shape was not in the
        // container, so onDraw no longer keeps a stale copy for this id.
        SvgElement svgElement = findElementById(elementList, uniqueId);
        if (svgElement != null) {
            elementList.remove(svgElement);
        }

        elementMap.remove(uniqueId);
        invalidate();
    }

    public void removeElements(List<String> list) {
        // The shapes are collected before removal, since removeElementById takes them out of the
        // container.
        List<SvgElement> undoElements = new ArrayList<>(list.size());
        for (SvgElement element : elementContainer.getShapes()) {
            if (list.contains(element.getUniqueId())) {
                undoElements.add(element);
            }
        }

        // The flag stops each single removal from pushing its own undo action, so the whole batch
        // is recorded once as one list action below.
        UndoRedoManager.getInstance().isPerforming = true;
        for (String id : list) {
            removeElementById(id);
        }
        UndoRedoManager.getInstance().isPerforming = false;

        UndoRedoManager.getInstance().pushUndo(
                new UndoableAction(this, 1, undoElements, undoElements));
    }

    /**
     * Only shapes already held, matched through equals, are replaced and sent to the model, with
     * no completion callback. Shapes not present are ignored. The replaced ones are then unhidden
     * in one call, which records a single undo action.
     */
    public void addElements(List<SvgElement> list) {
        Log.d(TAG, "addSvg() called with: svgElements = [" + list + "]");
        List<String> uniqueIdList = new ArrayList<>();
        List<SvgElement> pageElements = new ArrayList<>();
        for (SvgElement svgElement : list) {
            int index = elementContainer.getShapes().indexOf(svgElement);
            if (index != -1) {
                elementContainer.getShapes().set(index, svgElement);
                uniqueIdList.add(svgElement.getUniqueId());
                pageElements.add(svgElement);
            }
        }

        for (SvgElement svgElement : pageElements) {
            if (svgElement.hasValidationErrors()) {
                ArrayList<String> attachmentIds = new ArrayList<>();
                ArrayList<String> localPaths = new ArrayList<>();
                svgElement.collectFiles(attachmentIds, localPaths);
                modelCallback.createAnnotation(svgElement.getUniqueId(), svgElement.getLabel(), svgElement.getSampleCount(), attachmentIds, localPaths, null);
            } else {
                modelCallback.createAnnotation(svgElement.getUniqueId(), svgElement.getLabel(), svgElement.getSampleCount(), null, null, null);
            }
        }
        setHiddenByIds(uniqueIdList, false);
    }

    /**
     * Sets the flag directly on the given objects, which may be copies rather than the held
     * shapes, then records one list action with op 3 for hide and op 4 for unhide unless
     * replaying.
     */
    public void setElementsHidden(List<SvgElement> result, boolean hidden) {
        for (SvgElement svgElement : result) {
            svgElement.setHidden(hidden);
        }
        if (!UndoRedoManager.getInstance().isPerforming) {
            UndoRedoManager.getInstance().pushUndo(
                    new UndoableAction(this, hidden ? 3 : 4, result, result));
        }
        invalidate();
    }

    /**
     * Turns a screen-space shape back into page space in place, using the inverse values from the
     * last transformBounds. Before that call the inverse scale is 0.
     */
    public void unapplyMatrix(SvgElement svgElement) {
        Log.d(TAG, "unapplyMatrix() called with: svgElement = [" + svgElement + "]");
        svgElement.setScale(inverseScale);
        svgElement.moveBy(inverseTranslateX, inverseTranslateY, false);
    }

    /**
     * Returns a rebuilt screen-space copy of the first shape with this id, or null if none
     * matches; the stored shape is not changed. A null id throws NullPointerException.
     */
    public SvgElement getElementById(String uniqueId) {
        for (SvgElement svgElement : elementContainer.getShapes()) {
            if (uniqueId.equals(svgElement.getUniqueId())) {
                SvgElement element = svgElement.copy();
                element.rebuildPath();
                Log.i("jordan","getElementById: original svg tag = "+element.getLabel());
                Log.i("jordan","getElementById: scale = {}, tx = {}, ty = {}",scale,translateX,translateY);
                element.setScale(scale);
                element.moveBy(translateX, translateY, false);
                return element;
            }
        }
        return null;
    }

    /**
     * Adds the shapes parsed from one SVG string under the given id. It returns true when the
     * string matched a label recorded by a local add, meaning the model has echoed that shape
     * back.
     */
    public boolean parseAndAddSvg(String uniqueId, int sampleCount, String content) {
        Log.d(TAG, "addSvg() called with: uniqueId = [" + uniqueId + "], elementType = [" + sampleCount + "], svgTag = [" + content + "]");
        boolean reopen = false;

        if (uniqueIdMap.containsKey(content)) {
            String originalId = uniqueIdMap.get(content);
            // If original id is not same with new id, but has same tag, replace original id
            // totally.
            if (AnnotationStyle.getInstance().getMode() != 4 || sampleCount != 60 && sampleCount != 70) {
                Log.d(TAG, "Detect svg uniqueId changed from " + originalId + " to " + uniqueId);
                replaceElementId(originalId, uniqueId);
            }
            UndoRedoManager.getInstance().replaceId(originalId, uniqueId);
            uniqueIdMap.remove(content);
            reopen = true;
        }
        // A shape already held under this id (a field listed as added, then handed over again once
        // assigned) gives way to the one parsed here, so it is held once.
        elementContainer.getShapes().remove(findElementById(elementContainer.getShapes(), uniqueId));

        try {
            ShapeList svgElements = SvgParser.parseString(content);
            for (SvgElement element : svgElements.getShapes()) {
                // Groups whose name starts with one of these prefixes are replaced by their
                // snapshot before any conversion by sample count.
                if (element instanceof GroupShape && !TextUtils.isEmpty(element.getName())) {
                    if (element.getName().startsWith("audioBubble") ||
                            element.getName().startsWith("audioTag") ||
                            element.getName().startsWith("textTag")) {
                        element = ((GroupShape) element).snapshot();
                    }
                }

                // Each sample count maps to one conversion, and the cast assumes the parsed shape
                // has the matching class; other counts keep the parsed shape as it is.
                if (sampleCount == 30) {
                    element = ((DrawableElement) element).convertToNote();
                }
                if (sampleCount == 10) {
                    element = ((PathShape) element).snapshot();
                }
                if (sampleCount == 60) {
                    element = ((DrawableElement) element).convertToStamp();
                }
                if (sampleCount == 70) {
                    element = ((DrawableElement) element).convertToShape();
                }
                if (sampleCount == 100) {
                    element = ((DrawableElement) element).toCheckboxElement();
                }
                if (sampleCount == 80) {
                    element = ((TextShape) element).toTextAttributes();
                }
                if (sampleCount == 90) {
                    element = ((TextShape) element).toTextBox();
                }

                // Every shape parsed from one string gets the same id, so a string with several
                // top-level shapes yields several shapes sharing an id.
                element.setUniqueId(uniqueId);

                if (deletedElement != null) {
                    if (deletedElement.getUniqueId().equals(uniqueId)) {
                        Log.d(TAG, "mDeleteElement==hidden" + deletedElement.isHidden());
                        element.setHidden(deletedElement.isHidden());
                        deletedElement = null;
                    }
                }


                elementContainer.add(element);

                element.setPageView(modelCallback);
                // completeAll finishes loading the shape's data through the model callback; the
                // view is redrawn on success, and errors are ignored.
                element.completeAll(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        invalidate();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
            }
        } catch (XmlPullParserException e) {
            // On a parse error the shapes added before the failure stay in the container, and the
            // reopen result is still returned.
            Log.e(TAG, "addSvg", e);
        } catch (IOException e) {
            Log.e(TAG, "addSvg", e);
        }

        return reopen;
    }

    /**
     * Empties the model list and both drawn caches; the label map and undo history are left as
     * they are.
     */
    public void clearElements() {
        if (elementContainer != null) {
            elementContainer.getShapes().clear();
        }
        elementList.clear();
        elementMap.clear();

        invalidate();
    }

    /**
     * Acts on the first shape with this id and records op 3 for hide or op 4 for unhide with the
     * same object as before and after. If no id matches, it only redraws.
     */
    public void setElementHidden(String uniqueId, boolean hidden) {
        Log.d(TAG, "hideSvg() called with: id = [" + uniqueId + "], hidden = [" + hidden + "]");
        for (SvgElement element : elementContainer.getShapes()) {
            if (element.getUniqueId().equals(uniqueId)) {

                element.setHidden(hidden);
                if (!UndoRedoManager.getInstance().isPerforming) {
                    UndoRedoManager.getInstance().pushUndo(
                            new UndoableAction(this,
                                    hidden ? 3 : 4,
                                    element,
                                    element));
                }
                break;
            }
        }
        invalidate();
    }


    /**
     * Every held shape whose id is in the list is changed. One list action is recorded unless
     * replaying, even when no id matched.
     */
    public void setHiddenByIds(List<String> uniqueIdList, boolean hidden) {
        Log.d(TAG, "hideSvg() called with: ids = [" + uniqueIdList + "], hidden = [" + hidden + "]");
        List<SvgElement> pageElements = new ArrayList<>(uniqueIdList.size());

        for (SvgElement element : elementContainer.getShapes()) {
            if (uniqueIdList.contains(element.getUniqueId())) {
                pageElements.add(element);
                element.setHidden(hidden);
            }
        }
        if (!UndoRedoManager.getInstance().isPerforming) {
            UndoRedoManager.getInstance().pushUndo(
                    new UndoableAction(this,
                            hidden ? 3 : 4,
                            pageElements,
                            pageElements));
        }
        invalidate();
    }

    /**
     * Find element by element overlapping coords
     *
     * @param screenX x position in screen
     * @param screenY y position in screen
     * @return element at this position
     */
    public SvgElement findElementAt(float screenX, float screenY, ToolType toolType) {
        // Walks from the last shape to the first, so the topmost match is returned. Each candidate
        // is a rebuilt screen-space copy, and the returned copy is not the held shape.
        for (int i = elementContainer.getShapes().size() - 1; i >= 0; i--) {
            SvgElement element = elementContainer.getShapes().get(i).copy();
            element.setScale(scale);
            element.moveBy(translateX, translateY, false);
            element.rebuildPath();
            // Extend the sign hit area to the right by its aspect ratio
            if (toolType == ToolType.Sign && element.getSampleCount() == 100 && AnnotationStyle.getInstance().getMode() == 1) {
                RectF rectF = element.getBounds();
                // Use 3 as default ratio
                float aspectRatio = 3;
                if (element.getAttributes() != null && element.getAttributes().containsKey("aspect_ratio")) {
                    // The ratio comes from the shape's aspect_ratio attribute when present; a
                    // value that is not a number throws NumberFormatException.
                    aspectRatio = Float.parseFloat(element.getAttributes().get("aspect_ratio"));
                }
                float width = (rectF.right - rectF.left) * aspectRatio;
                if (screenX > rectF.right && screenX <= rectF.left + width) {
                    screenX = rectF.right - 1f;
                }
            }

            if (element.containsPoint(screenX, screenY)) {
                if (toolType == ToolType.AudioBubble) {
                    if (toolType != element.getAnnotationType()) {
                        continue;
                    }

                }

                // Sign tool only hits sign elements
                if (toolType == ToolType.Sign) {
                    // With the Sign tool, only shapes passing SignatureUtils.isQualityLevel are
                    // hit. In mode 2, a shape is hit only if its entity equals the selected
                    // entity, and no shape is hit when none is selected.
                    if (!SignatureUtils.isQualityLevel(element.getSampleCount())) {
                        continue;
                    }

                    if (SignatureUtils.isQualityLevel(element.getSampleCount())
                            && AnnotationStyle.getInstance().getMode() == 2) {
                        // Only accept the selected entity in this mode
                        if (AnnotationStyle.getInstance().getSelectedEntity() == null ||
                                !AnnotationStyle.getInstance().getEntity(element.getUniqueId()).equals(AnnotationStyle.getInstance().getSelectedEntity())) {
                            continue;
                        }
                    }
                }

                // Hardcode type to check if we use select tool to check or not
                if (toolType != ToolType.Select && toolType != ToolType.Eraser && toolType != element.getAnnotationType()) {
                    if (AnnotationStyle.getInstance().getMode() != 1) {
                        continue;
                    }
                }
                return element;
            }
        }
        return null;
    }

    /**
     * Find all elements in bounds
     *
     * @param pageBounds relative page bounds
     * @return elements that intersect input bounds, or null if the tool is not Select
     */
    public List<SvgElement> findElementsInRect(RectF pageBounds, ToolType toolType) {
        // Tests the drawn screen-space copies, so the rectangle must be in the same coordinates,
        // and shapes never drawn are not found. Returns copies, not the cached shapes.
        if (toolType != ToolType.Select) {
            return null;
        }

        List<SvgElement> results = new ArrayList<>();
        for (SvgElement svgElement : elementList) {
            svgElement.rebuildPath();
            RectF elementBound = svgElement.getBounds();
            if (elementBound.intersect(pageBounds)) {
                results.add(svgElement.copy());
            }
        }
        return results;
    }

    /**
     * Re-sends a held shape by removing it and adding the same object again. When the removal was
     * skipped because the model has not downloaded the id, addElement finds the shape still
     * present and takes its replace path. The pager is refreshed either way.
     */
    public void refreshElement(String uniqueId) {
        SvgElement svgElement = null;
        for (SvgElement element : elementContainer.getShapes()) {
            if (element.getUniqueId().equals(uniqueId)) {
                svgElement = element;
                break;
            }
        }
        if (svgElement != null) {
            removeElementById(uniqueId);
            addElement(svgElement);
        }

        pageControl.refreshPager();
    }

    public void replaceElementId(String originId, String newId) {
        // The new id is not used here. The shape under the old id is dropped without a model call
        // or undo entry, and parseAndAddSvg then adds the parsed shape under the new id.
        removeElement(originId, true);
    }

    @Override
    public void transformBounds(Matrix matrix) {
        Log.d(TAG, "onDisplayMatrixChanged() called with: displayMatrix = [" + matrix + "]");
        displayMatrix = matrix;
        float[] values = matrixValues(matrix);
        // The x scale stands for both axes. It is also stored in the shared style, so other code
        // reading the style's scale follows this layer's zoom.
        scale = values[0];
        AnnotationStyle.getInstance().setScale(scale);
        translateX = values[Matrix.MTRANS_X];
        translateY = values[Matrix.MTRANS_Y];


        // For example, a scale of 2 with a translation of 10 inverts to a scale of 0.5 with a
        // translation of -5, which is what unapplyMatrix applies.
        Matrix inverse = new Matrix();
        if (displayMatrix != null) {
            displayMatrix.invert(inverse);
            float[] inverseValues = matrixValues(inverse);
            inverseScale = inverseValues[0];
            inverseTranslateX = inverseValues[Matrix.MTRANS_X];
            inverseTranslateY = inverseValues[Matrix.MTRANS_Y];
        }
        invalidate();
    }

    @Override
    public void applyElements(int op, List<SvgElement> list) {
        // List actions handle only ops 3 and 4; the others are logged and ignored.
        switch (op) {
            case 0:
            case 1:
            case 2:
                // Add, remove and update are not supported for list operations
                Log.w(TAG, "Can't support list operation for ADD / REMOVE / UPDATE");
                break;

            case 3:
                setElementsHidden(list, false);
                break;
            case 4:
                setElementsHidden(list, true);
                break;
        }
    }

    @Override
    public void applyElement(int op, SvgElement element) {
        // Replays one recorded action: the op codes are 0 add, 1 remove, 2 update, 3 hide and 4
        // unhide, as pushed elsewhere in this class. The add passes a copy so the history keeps
        // its own object.
        switch (op) {
            case 0:
                // Add
                addElement(element.copy());
                break;
            case 1:
                // Remove
                removeElementById(element.getUniqueId());
                break;
            case 3:
                // Hide
                setElementHidden(element.getUniqueId(), true);
                break;
            case 4:
                // Unhide
                setElementHidden(element.getUniqueId(), false);
                break;
            case 2:
                // Update
                replaceElement(element);
                break;

        }
    }

    @Override
    public void revertElement(int op, SvgElement element) {
        // Undoes an action by doing the opposite op. A reverted update puts back the shape passed
        // in, which the caller supplies from the action's stored state.
        switch (op) {
            case 0:
                // Revert add
                removeElementById(element.getUniqueId());
                break;
            case 1:
                // Revert remove
                addElement(element.copy());
                break;
            case 3:
                // Revert hide
                setElementHidden(element.getUniqueId(), false);
                break;
            case 4:
                // Revert unhide
                setElementHidden(element.getUniqueId(), true);
                break;
            case 2:
                // Revert update
                replaceElement(element);
                break;

        }
    }

    @Override
    public void revertElements(int op, List<SvgElement> list) {
        // As in applyElements, only ops 3 and 4 are handled for lists, with the hidden flag set
        // the other way round.
        switch (op) {
            case 0:
            case 1:
            case 2:
                // Add, remove and update are not supported for list operations
                Log.w(TAG, "Can't support list operation for ADD / REMOVE / UPDATE");
                break;

            case 3:
                setElementsHidden(list, true);
                break;
            case 4:
                setElementsHidden(list, false);
                break;
        }
    }

    private SvgElement findElementById(List<SvgElement> list, String uniqueId) {
        // An empty or null id matches nothing. Otherwise the first shape whose id is equal is
        // returned.
        if (TextUtils.isEmpty(uniqueId)) {
            return null;
        }

        for (SvgElement element : list) {
            if (uniqueId.equals(element.getUniqueId())) {
                return element;
            }
        }
        return null;
    }

    public void requestElementData(final String id, final Callback<String> callback) {
        SvgElement element = null;
        // There is no break, so when several shapes share an id, the last one is used. When none
        // matches, the callback is never invoked.
        for (SvgElement e : elementContainer.getShapes()) {
            if (id.equals(e.getUniqueId())) {
                element = e;
            }
        }
        if (element != null) {
            element.setPageView(modelCallback);
            final SvgElement target = element;

            // After completeAll, the caller gets the file path for a DrawableElement and null for
            // other shapes; load errors are passed on as they are.
            element.completeAll(new Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    invalidate();
                    if (callback != null) {
                        if (target instanceof DrawableElement) {
                            callback.onCompleted(((DrawableElement) target).getFilePath());
                        } else {
                            callback.onCompleted(null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
        }
    }
}
