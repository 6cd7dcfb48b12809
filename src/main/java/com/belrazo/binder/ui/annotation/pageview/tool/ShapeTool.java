package com.belrazo.binder.ui.annotation.pageview.tool;

import app.annotation.shape.SvgElement;

/**
 * Parent of the tools that draw one new shape per press-drag-release.
 */
public abstract class ShapeTool<T extends SvgElement> extends BaseTool<T> {
}
