// Stand-in for the navigation component's entry points (see NavController): a view's controller
// is that of the NavHostFragment whose frame holds the view.
package androidx.navigation;

import android.view.View;

public final class Navigation {
    public static NavController findNavController(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getTag() instanceof NavController) {
                return (NavController) v.getTag();
            }
        }
        throw new IllegalStateException("View " + view + " does not have a NavController set");
    }

    public static View.OnClickListener createNavigateOnClickListener(final int resId) {
        return view -> findNavController(view).navigate(resId);
    }
}
