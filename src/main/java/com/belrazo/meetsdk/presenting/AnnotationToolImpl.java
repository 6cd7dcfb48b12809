/*
 * Holds the current annotation tool state and passes each change to up to two listeners, a
 * new-style AnnotationTool.Listener and an older AnnotationController.AnnotationListener. Setters
 * for type, color and stroke width store the value and then report the tool type to both. The
 * enabled and editable setters report through the legacy listener's own callbacks and the new
 * listener's onChanged. Action methods such as commit, undo, setPoints and setText store nothing
 * and only forward to the new listener, so they do nothing while it is unset.
 */
package com.belrazo.meetsdk.presenting;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.AnnotationController;

public class AnnotationToolImpl implements AnnotationTool {
    private boolean editable;

    private boolean enabled;

    private ToolType toolType = ToolType.None;

    private int color;
    private int thickness;

    /**
     * The only receiver of the action callbacks such as commit, undo, setText and setPoints.
     */
    private Listener listener;
    /**
     * Receives the tool as a legacy type, so tools with no legacy counterpart reach it as None.
     */
    private AnnotationController.AnnotationListener toolListener;

    /**
     * Runs after type, color and width changes alike, so listeners get onToolTypeChanged even when
     * only color or width changed and must read getColor or getThickness themselves.
     */
    private void notifyChanged() {
        if (listener != null) {
            listener.onToolTypeChanged(this, toolType);
        }
        if (toolListener != null) {
            toolListener.onToolChanged(this, toLegacyType(toolType));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The value is stored before either listener runs, so isEnabled already returns it inside
        // the callbacks; setEditable follows the same order.
        this.enabled = enabled;
        if (toolListener != null) {
            toolListener.onEnabledChanged(this, enabled);
        }
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (toolListener != null) {
            toolListener.onEditableChanged(this, editable);
        }
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    @Override
    public void commit() {
        if (listener != null) {
            listener.onCommit();
        }
    }

    /**
     * Drops both listeners but keeps type, color, thickness and flags, so later calls still update
     * state without notifying anyone.
     */
    @Override
    public void cleanup() {
        this.listener = null;
        this.toolListener = null;
    }

    @Override
    public void undo() {
        if (listener != null) {
            listener.onUndo();
        }
    }

    @Override
    public ToolType getToolType() {
        return toolType;
    }

    @Override
    public int getThickness() {
        return thickness;
    }

    @Override
    public void delete() {
        if (listener != null) {
            listener.onDelete();
        }
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void setText(String text) {
        if (listener != null) {
            listener.onText(text);
        }
    }

    @Override
    public void redo() {
        if (listener != null) {
            listener.onRedo();
        }
    }

    @Override
    public void setBubbleTag(BubbleTagData bubbleTagData) {
        if (listener != null) {
            listener.onBubbleTag(bubbleTagData);
        }
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    /**
     * Stored as the value getThickness returns, then reported like a type change.
     */
    @Override
    public void setStrokeWidth(int thickness) {
        this.thickness = thickness;
        notifyChanged();
    }

    /**
     * ToolType values with no older counterpart map to Tool.None.
     */
    private AnnotationController.AnnotationTool toLegacyType(ToolType type) {
        switch (type) {
            case Handwriting:
                return AnnotationController.AnnotationTool.Handwriting;
            case Highlight:
                return AnnotationController.AnnotationTool.Highlight;
            case Line:
                return AnnotationController.AnnotationTool.Line;
            case Arrow:
                return AnnotationController.AnnotationTool.Arrow;
            case RoundRect:
                return AnnotationController.AnnotationTool.RoundRect;
            case Ellipse:
                return AnnotationController.AnnotationTool.Ellipse;
            case Eraser:
                return AnnotationController.AnnotationTool.Eraser;
            case LaserPointer:
                return AnnotationController.AnnotationTool.LaserPointer;
            case None:
                return AnnotationController.AnnotationTool.None;
            default:
                return AnnotationController.AnnotationTool.None;
        }
    }

    @Override
    public void setPoints(int[] points) {
        if (listener != null) {
            listener.onPoints(points);
        }
    }

    /**
     * Two overloads take different listener types and each replaces only its own slot; a bare null
     * argument needs a cast to compile.
     */
    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setToolType(ToolType type) {
        this.toolType = type;
        notifyChanged();
    }

    @Override
    public void setListener(AnnotationController.AnnotationListener listener) {
        this.toolListener = listener;
    }

    /**
     * Goes through setToolType, so legacy callers trigger the same notifications; a legacy value
     * fromLegacy does not name becomes None.
     */
    @Override
    public void setTool(AnnotationController.AnnotationTool tool) {
        setToolType(ToolType.fromLegacy(tool));
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        notifyChanged();
    }
}
