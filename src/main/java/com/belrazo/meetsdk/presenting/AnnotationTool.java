/*
 * Defines an annotation tool that keeps its type, color, thickness and enabled and editable flags
 * and passes drawing actions to a Listener, on top of the older AnnotationController API. ToolType
 * is the current set of tools, and fromLegacy maps the older AnnotationController.AnnotationTool
 * values onto it so both APIs can drive one tool.
 */
package com.belrazo.meetsdk.presenting;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.AnnotationController;

public interface AnnotationTool extends AnnotationController {
    void setListener(Listener listener);

    void setToolType(ToolType type);

    void setEnabled(boolean enabled);

    void setEditable(boolean editable);

    void commit();

    void cleanup();

    void undo();

    ToolType getToolType();

    int getThickness();

    void delete();

    int getColor();

    void cancel();

    void redo();

    /**
     * AnnotationToolImpl calls onToolTypeChanged for type, color and width changes, onChanged for
     * the enabled and editable flags, and each other callback from the action method with the
     * matching name.
     */
    interface Listener {
        void onToolTypeChanged(com.belrazo.meetsdk.presenting.AnnotationTool tool, ToolType toolType);

        void onPoints(int[] points);

        void onText(String text);

        void onBubbleTag(BubbleTagData bubbleTagData);

        void onChanged(com.belrazo.meetsdk.presenting.AnnotationTool tool);

        void onDelete();

        void onCommit();

        void onCancel();

        void onUndo();

        void onRedo();
    }

    void setText(String text);

    void setPoints(int[] points);

    /**
     * Only None and the eight drawing tools from Handwriting to LaserPointer take part in the
     * legacy conversions; toLegacyType turns every later constant into the legacy None.
     */
    enum ToolType {
        None,
        Handwriting,
        Highlight,
        Arrow,
        Line,
        RoundRect,
        Ellipse,
        Eraser,
        LaserPointer,

        Select,
        Write,
        FilledRect,
        FilledEllipse,

        Text,
        Image,
        Signature,
        VoiceTag,
        TextTag,

        AudioBubble,
        Cut,

        UserPointer;

        /**
         * Package-private and used by setTool in AnnotationToolImpl; each of the nine named legacy
         * values maps to the constant of the same name.
         */
        static ToolType fromLegacy(AnnotationController.AnnotationTool tool) {
            switch (tool) {
                case Handwriting:
                    return ToolType.Handwriting;
                case Highlight:
                    return ToolType.Highlight;
                case Line:
                    return ToolType.Line;
                case Arrow:
                    return ToolType.Arrow;
                case RoundRect:
                    return ToolType.RoundRect;
                case Eraser:
                    return ToolType.Eraser;
                case LaserPointer:
                    return ToolType.LaserPointer;
                case None:
                    return ToolType.None;
                case Ellipse:
                    return ToolType.Ellipse;
                default:
                    // Any other legacy tool maps to None
                    return ToolType.None;
            }
        }
    }

    void setBubbleTag(BubbleTagData bubbleTagData);
}
