package com.belrazo.testing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * A user's tap: it reaches only a view that shows on the 1080x1920 screen, laid out there with a
 * size and with something to see (its word, its picture or what it draws itself), and that is
 * enabled, and fails the test otherwise.
 */
public final class Tap {
    public static final Rect SCREEN = new Rect(0, 0, 1080, 1920);

    private Tap() {
    }

    /** Taps the view as a user would, if it is enabled; returns what performClick returns. */
    public static boolean tap(View view) {
        assertShows(view);
        assertTrue(name(view) + " is not enabled", view.isEnabled());
        return view.performClick();
    }

    /** Opens the screen's toolbar overflow with its More button and taps the row of the menu item with this id. */
    public static void tapOverflowItem(Activity screen, int id) {
        ArrayList<View> more = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(more, screen.getString(
                android.support.v7.appcompat.R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("the screen shows no More", more.size() > 0);
        tap(more.get(0));
        tapPopupItem(id);
    }

    /** Taps the row of the menu item with this id in the popup menu shown last, once its window has laid it out. */
    public static void tapPopupItem(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = content instanceof ListView ? (ListView) content : (ListView) content.findViewById(android.R.id.list);
        for (int i = 0; i < items.getChildCount(); i++) {
            int position = items.getFirstVisiblePosition() + i;
            if (((MenuItem) items.getItemAtPosition(position)).getItemId() == id) {
                assertShows(items.getChildAt(i));
                assertTrue("item " + id + " is not enabled", ((MenuItem) items.getItemAtPosition(position)).isEnabled());
                items.performItemClick(items.getChildAt(i), position, items.getItemIdAtPosition(position));
                return;
            }
        }
        fail("the popup shows no row of item " + id);
    }

    /** Fails unless the view is shown inside the screen with a size and something to see. */
    public static void assertShows(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = view.getRootView();
        if (root.isLayoutRequested()) {
            int width = root.getWidth() > 0 ? root.getWidth() : SCREEN.width();
            int height = root.getHeight() > 0 ? root.getHeight() : SCREEN.height();
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        String name = name(view);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        Rect visible = new Rect();
        assertTrue(name + " lies outside the screen",
                view.getGlobalVisibleRect(visible) && visible.intersect(SCREEN));
        assertTrue(name + " shows no word or picture", showsSomething(view));
    }

    /** Fails unless a view drawn over it, with its own background and taking its taps, hides the whole view from the user. */
    public static void assertCovered(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        Rect below = new Rect();
        Rect over = new Rect();
        view.getGlobalVisibleRect(below);
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View above = parent.getChildAt(i);
                if (above.isShown() && above.getBackground() != null && above.isClickable()
                        && above.getGlobalVisibleRect(over) && over.contains(below)) {
                    return;
                }
            }
        }
        fail(name(view) + " is not covered");
    }

    private static boolean showsSomething(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0)) {
                return true;
            }
            if (text.getParent() != null && text.getParent().getParent() instanceof android.support.design.widget.TextInputLayout
                    && ((android.support.design.widget.TextInputLayout) text.getParent().getParent()).getHint() != null) {
                return true; // a field in a TextInputLayout shows the layout's hint
            }
            for (Object drawable : text.getCompoundDrawables()) {
                if (drawable != null) {
                    return true;
                }
            }
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        if (view instanceof android.support.v7.widget.SwitchCompat
                && ((android.support.v7.widget.SwitchCompat) view).getThumbDrawable() != null) {
            return true; // a switch shows its thumb
        }
        for (Class<?> type = view.getClass(); !type.getName().startsWith("android."); type = type.getSuperclass()) {
            try {
                type.getDeclaredMethod("onDraw", Canvas.class);
                return true; // a view that draws what it shows itself, such as a colour swatch
            } catch (NoSuchMethodException drawsNothingOfItsOwn) {
                // its parent class may
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsSomething(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException unnamed) {
            return view.getClass().getSimpleName();
        }
    }
}
