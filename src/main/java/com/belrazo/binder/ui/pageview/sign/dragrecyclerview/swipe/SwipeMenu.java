package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a swiped row reveals, in the order they were added.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
