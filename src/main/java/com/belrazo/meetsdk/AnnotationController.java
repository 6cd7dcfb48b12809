package com.belrazo.meetsdk;

/**
 * Interface to draw annotations on renderers.
 *
 * You can use this interface to get current state of annotation,
 * to set annotation tool, color or width of stroke
 */
public interface AnnotationController {

    /**
     * The drawing tools.
     */
    enum AnnotationTool {
        /**
         * None means no drawing tool is selected.
         */
        None,
        Handwriting,
        Highlight,
        Arrow,
        Line,
        RoundRect,
        Ellipse,
        Eraser,
        LaserPointer,
    }

    /**
     * To set the width of stroke.
     *
     * @param width The width of stroke.
     * */
    void setStrokeWidth(int width);

    /**
     * To set the color of stroke.
     *
     * @param color The Color of the shape outline intended to draw.
     * */
    void setColor(int color);

    /**
     * Select the drawing tool.
     *
     * @param tool The drawing tool intended to set.
     * @see AnnotationTool
     * @see #setListener(AnnotationListener)
     */
    void setTool(AnnotationTool tool);

    /**
     * Returns whether the element is enabled.
     */
    boolean isEnabled();

    /**
     * Returns whether the AnnotationController is capable of annotation.
     *
     * @see AnnotationController#setTool(AnnotationTool)
     */
    boolean isEditable();

    /**
     * Set the AnnotationController event listener.
     *
     * @param listener the AnnotationController event listener
     * @see AnnotationController#setTool(AnnotationTool)
     */
    void setListener(AnnotationListener listener);

    /**
     * The listener class to handle {@link AnnotationController AnnotationController} events.
     */
    interface AnnotationListener {

        /**
         * The method is invoked by SDK to notify the drawing tool has been changed
         *
         * @param annotationController The AnnotationController which tool has been changed.
         */
        void onToolChanged(AnnotationController annotationController, AnnotationTool tool);

        /**
         * The method is invoked by SDK to notify the state of enabled change.
         *
         * @param annotationController  The AnnotationController which enabled state change.
         */
        void onEnabledChanged(AnnotationController annotationController, boolean enable);

        /**
         * The method is invoked by SDK to notify the state of editable change.
         *
         * @param annotationController  The AnnotationController which editable state change.
         */
        void onEditableChanged(AnnotationController annotationController, boolean editable);
    }

}
