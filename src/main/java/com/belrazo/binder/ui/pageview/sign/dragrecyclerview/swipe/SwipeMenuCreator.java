package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipe;

/**
 * Fills the menu that a swiped row reveals.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu menu);
}
