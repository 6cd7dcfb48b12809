/*
 * Base for tools that report themselves as groupable, fixing isGroupable to true.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import app.annotation.shape.SvgElement;

public abstract class GroupTool<T extends SvgElement> extends BaseTool<T> {
    @Override
    public boolean isGroupable() {
        return true;
    }
}
