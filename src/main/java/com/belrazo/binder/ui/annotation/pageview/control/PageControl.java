/*
 * A contract for a page view. It declares commands for loading state, panning and zoom, tool and
 * pen settings, pads and menus, and adding, selecting, removing and saving annotations. It also
 * declares queries such as isEditing, hasAnnotation, formatDate, the branding color and the
 * signature and initials paths. It holds no state and fixes no call order; both are left to
 * whatever implements it.
 */
package com.belrazo.binder.ui.annotation.pageview.control;

import android.graphics.RectF;
import android.graphics.Typeface;

import app.annotation.shape.SvgElement;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.model.TextStyleData;

import java.util.Date;

/**
 * Operations the page presenter asks the page view to perform.
 */
public interface PageControl {

    void showLoading();

    void hideLoading();

    void moveViewport(float dx, float dy);

    void setZoomEnabled(boolean enabled);

    void addMarker(CommentPosition position);

    void editAudioBubble(BubbleTagData tagData);

    boolean isEditing();

    /**
     * Undo, redo and delete each receive only an enabled flag, so the caller decides whether they
     * are available.
     */
    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);

    /**
     * Both colors are boxed Integer, so callers may pass null; what null means is left to the
     * implementation.
     */
    void showBubbleText(String text, float x, float y, Integer fontColor, float fontSize,
            Integer glowColor, float glowRadius, Typeface font);

    void removeAnnotation(String pageId);

    void showTextStyleSelectView(TextStyleData styleData, float x, float y);

    boolean hasAnnotation(String pageId);

    void clearAll();

    void commitEdits();

    void setShapeDrawTool(ToolType tag);

    void setPenColorAndWidth(Integer color, float width);

    void openInitialsPad();

    void hideSelectContextMenu();

    void showSelectContextMenu(RectF rectF, ToolType toolType, boolean anchor);

    void refreshPager();

    void openSignaturePad();

    void hideTextStyleSelectView();

    /**
     * fileSize is a long, so sizes beyond the int range can be passed without overflow.
     */
    void addFileAnnotation(String data, String type, String fileName, long fileSize,
            String origThumbPath, String smallThumbPath);

    void showBubblePlayIndicator(boolean enabled, RectF cropRect);

    void addMediaRange(String s, long start, long end);

    void addNote(PageElement element);

    void saveAnnotations();

    void showStampOverlay(SvgElement element);

    void onPageContentChanged();

    void selectAnnotation(BoardFile bf);

    String formatDate(Date time);

    int getBrandingColor();

    String getSignaturePath();

    String getInitialsPath();

    void createAudioBubble(BubbleTagData bubbleTagData);

    void requestImageFromGallery();

    void showControls();

    void hideControls();

    void setDeleteEnabled(boolean enabled);
}
