package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.base.BaseView;

/**
 * Marker view type for the web clip presenter, adding nothing to BaseView.
 */
public interface WebClipView extends BaseView {
}
