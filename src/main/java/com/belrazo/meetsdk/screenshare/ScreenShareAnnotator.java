package com.belrazo.meetsdk.screenshare;

import com.belrazo.meetsdk.presenting.AnnotationTool;

/**
 * Interface of the Meet Annotator.
 */
public interface ScreenShareAnnotator {
    /**
     * Set the current Annotation type.
     *
     * @param type - Annotation type to set
     */
    void setAnnotationType(AnnotationTool.ToolType type);

    /**
     * Set the annotation color.
     *
     * @param color - Color of the annotation
     */
    void setColor2(int color);

    /**
     * Set the annotation stroke width.
     *
     * @param strokeWidth - Stroke width of the annotation
     */
    void setStrokeWidth(float strokeWidth);

    /**
     * Enable the annotator.
     */
    void start();

    /**
     * Disable the annotator.
     */
    void stop();

    /**
     * Undo last annotation
     */
    void undo();

    /**
     * Redo last annotation
     */
    void redo();
}
