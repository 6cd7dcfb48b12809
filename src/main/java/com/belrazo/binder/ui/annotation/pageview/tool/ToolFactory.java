/*
 * Maps a ToolType to a newly constructed tool, so each call returns a fresh tool with its own
 * state.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import com.belrazo.binder.ui.annotation.model.ToolType;

public class ToolFactory {

    public static Tool create(ToolType toolType) {
        Tool ret = null;
        // A ToolType value without a case leaves ret null, and a null toolType throws
        // NullPointerException when the switch runs.
        switch (toolType) {
            case Select:
                ret = new SelectTool();
                break;
            case Points:
                ret = new PointsTool();
                break;
            case Line:
                ret = new LineTool();
                break;
            case ArrowLine:
                ret = new ArrowLineTool();
                break;
            case Rect:
                ret = new RectTool();
                break;
            case Ellipse:
                ret = new OvalTool();
                break;
            case Highlight:
                ret = new HighlightTool();
                break;
            case Text:
                ret = new TextTool();
                break;
            case Eraser:
                ret = new EraserTool();
                break;
            case Image:
                ret = new ImageTool();
                break;
            case Sign:
                ret = new SignFieldTool();
                break;
            case Signature:
                ret = new SignatureStampTool();
                break;
           case AudioBubble:
                ret = new AudioBubbleTool();
                break;
        }
        return ret;
    }
}
