package com.belrazo.binder.ui.annotation.pageview.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import app.annotation.shape.DrawableElement;
import app.annotation.shape.SignShape2;
import app.annotation.shape.SvgElement;

import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationGestureListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.PageViewCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Placing sign fields on a page: a checkbox field is square (a signature field, through the
 * viewer, is in SignDocumentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SignFieldToolTest {

    private final List<Object> menus = new ArrayList<>();
    private final List<SvgElement> tapped = new ArrayList<>();

    private SignFieldTool tool(int signType) {
        AnnotationStyle.getInstance().setMode(0);
        SignFieldTool tool = new SignFieldTool();
        tool.setSignType(signType);
        tool.setDrawCallback(new PageViewCallback() {
            public boolean isReady() { return true; }
            public void onPageRendered() { }
            public float getScale() { return 1f; }
            public void onViewAttached() { }
            public void onViewDetached() { }
        });
        tool.setPageControl((PageControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PageControl.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showSelectContextMenu")) menus.add(args[0]);
                    return null;
                }));
        tool.setSelectCallback(new AnnotationGestureListener() {
            public boolean onPointerDown(float pageX, float pageY) { return false; }
            public void onPointerMove(float pageX, float pageY) { }
            public void onShapeTapped(SvgElement element) { tapped.add(element); }
            public void onTextEntered(String edittingText) { }
            public void onRegionChanged(RectF rect) { }
            public boolean isDrawing() { return false; }
        });
        return tool;
    }

    @Test
    public void checkboxFieldIsSquareAtTheDroppedHeight() {
        SignFieldTool tool = tool(100);
        tool.createField(10, 20, 90, 30);

        DrawableElement box = (DrawableElement) tool.getCurrentSvgElement();
        assertTrue(box instanceof SignShape2);
        assertEquals(30f, box.getWidth(), 0f);
        assertEquals(30f, box.getHeight(), 0f);
        assertEquals("3.0", box.getAttributes().get("aspect_ratio"));
    }
}
