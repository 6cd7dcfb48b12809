/*
 * Layer type joining TouchableLayer touches with PageEventListener page events.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment;

import com.belrazo.binder.ui.annotation.pageview.event.PageEventListener;

public interface DrawableLayer extends TouchableLayer, PageEventListener {
}
