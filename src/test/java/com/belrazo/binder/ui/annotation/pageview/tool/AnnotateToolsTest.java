package com.belrazo.binder.ui.annotation.pageview.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;

import app.annotation.shape.LineElement;
import app.annotation.shape.SvgElement;

import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.PageViewCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnotateToolsTest {

    private final List<String> calls = new ArrayList<>();
    private final List<SvgElement> reverted = new ArrayList<>();

    private final PageViewCallback page = new PageViewCallback() {
        public boolean isReady() { return true; }
        public void onPageRendered() { calls.add("rendered"); }
        public float getScale() { return 1f; }
        public void onViewAttached() { calls.add("attached"); }
        public void onViewDetached() { calls.add("detached"); }
    };

    private final UndoableLayer layer = new UndoableLayer() {
        public void revertElement(int type, SvgElement svgElement) { reverted.add(svgElement); }
        public void applyElement(int type, SvgElement newSvgElement) { calls.add("apply " + type); }
        public void revertElements(int type, List<SvgElement> svgElements) { }
        public void applyElements(int type, List<SvgElement> newSvgElements) { }
    };

    @Before
    public void setUp() {
        UndoRedoManager.getInstance().clearHistory();
        // no page's bounds: a viewer opened by an earlier test leaves its page's
        AnnotationStyle.getInstance().setBounds(null);
    }

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void lineIsDrawnInsideThePageOnly() {
        Tool tool = ToolFactory.create(com.belrazo.binder.ui.annotation.model.ToolType.Line);
        tool.setViewport(new RectF(0, 0, 500, 500));
        tool.setDrawCallback(page);

        tool.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        assertTrue(tool.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 50)).intercepted);
        tool.onTouchEvent(event(MotionEvent.ACTION_UP, 120, 60));

        LineElement line = (LineElement) tool.getCurrentSvgElement();
        assertEquals(10f, line.getX1(), 0f);
        assertEquals(10f, line.getY1(), 0f);
        assertEquals(120f, line.getX2(), 0f);
        assertEquals(60f, line.getY2(), 0f);
        assertTrue(calls.contains("detached"));

        Tool outside = ToolFactory.create(com.belrazo.binder.ui.annotation.model.ToolType.Line);
        outside.setViewport(new RectF(0, 0, 500, 500));
        assertFalse(outside.onTouchEvent(event(MotionEvent.ACTION_DOWN, 600, 600)).consumed);
        assertNull(outside.getCurrentSvgElement());
    }

    @Test
    public void movingASelectedShapeCanBeUndoneAndRedone() {
        LineElement line = new LineElement();
        line.setUniqueId("line-1");
        line.setX1(10);
        line.setY1(10);
        line.setX2(300);
        line.setY2(200);

        SelectTool select = new SelectTool();
        select.setViewport(new RectF(0, 0, 500, 500));
        select.setDrawCallback(page);
        select.setUndoLayer(layer);
        select.setElement(line);

        // press on the line's body, away from its end handles, and drag by (20, 10)
        select.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 105));
        select.onTouchEvent(event(MotionEvent.ACTION_MOVE, 170, 115));
        select.onTouchEvent(event(MotionEvent.ACTION_UP, 170, 115));

        LineElement moved = (LineElement) select.getCurrentSvgElement();
        assertEquals(30f, moved.getX1(), 0f);
        assertEquals(210f, moved.getY2(), 0f);

        UndoRedoManager undo = UndoRedoManager.getInstance();
        assertTrue(undo.canUndo());
        undo.undo();
        assertEquals(1, reverted.size());
        assertEquals(10f, ((LineElement) reverted.get(0)).getX1(), 0f);
        assertTrue(undo.canRedo());
        undo.redo();
        assertTrue(calls.contains("apply 2"));
        assertFalse(undo.canRedo());
    }
}
