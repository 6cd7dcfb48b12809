package com.belrazo.meetsdk.presenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.AnnotationController;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AnnotationToolImplTest {

    private static class Recorder implements AnnotationTool.Listener, AnnotationController.AnnotationListener {
        final List<String> events = new ArrayList<>();
        boolean enabledSeen;

        @Override public void onToolTypeChanged(AnnotationTool tool, AnnotationTool.ToolType toolType) { events.add("type:" + toolType); }
        @Override public void onPoints(int[] points) { events.add("points"); }
        @Override public void onText(String text) { events.add("text:" + text); }
        @Override public void onBubbleTag(BubbleTagData bubbleTagData) { }
        @Override public void onChanged(AnnotationTool tool) { events.add("changed"); }
        @Override public void onDelete() { }
        @Override public void onCommit() { events.add("commit"); }
        @Override public void onCancel() { }
        @Override public void onUndo() { events.add("undo"); }
        @Override public void onRedo() { }

        @Override
        public void onToolChanged(AnnotationController controller, AnnotationController.AnnotationTool tool) {
            events.add("legacy:" + tool);
        }

        @Override
        public void onEnabledChanged(AnnotationController controller, boolean enable) {
            enabledSeen = controller.isEnabled() == enable;
        }

        @Override
        public void onEditableChanged(AnnotationController controller, boolean editable) { }
    }

    /** The presenter picks a tool and a stroke; both listeners hear it, each in its own terms. */
    @Test
    public void toolAndStrokeReachBothListeners() {
        AnnotationToolImpl tool = new AnnotationToolImpl();
        Recorder r = new Recorder();
        tool.setListener((AnnotationTool.Listener) r);
        tool.setListener((AnnotationController.AnnotationListener) r);

        tool.setTool(AnnotationController.AnnotationTool.Highlight);
        assertEquals(AnnotationTool.ToolType.Highlight, tool.getToolType());
        assertEquals("type:Highlight", r.events.get(0));
        assertEquals("legacy:Highlight", r.events.get(1));

        // A tool with no older counterpart reaches the older listener as None.
        r.events.clear();
        tool.setToolType(AnnotationTool.ToolType.Text);
        assertEquals("legacy:None", r.events.get(1));

        tool.setStrokeWidth(6);
        tool.setColor(0xff0000);
        assertEquals(6, tool.getThickness());
        assertEquals(0xff0000, tool.getColor());

        tool.setEnabled(true);
        assertTrue(r.enabledSeen);
    }

    /** After cleanup the state is still kept but nobody is told any more. */
    @Test
    public void cleanupSilencesListeners() {
        AnnotationToolImpl tool = new AnnotationToolImpl();
        Recorder r = new Recorder();
        tool.setListener((AnnotationTool.Listener) r);
        tool.undo();
        tool.commit();
        assertEquals(2, r.events.size());

        tool.cleanup();
        tool.setToolType(AnnotationTool.ToolType.Eraser);
        tool.undo();
        assertEquals(2, r.events.size());
        assertEquals(AnnotationTool.ToolType.Eraser, tool.getToolType());
    }
}
