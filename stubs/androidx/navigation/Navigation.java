// Stand-in for the navigation component's entry points (see NavController).
package androidx.navigation;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.List;

public final class Navigation {
    public static NavController findNavController(View view) {
        FragmentActivity activity = activityOf(view.getContext());
        if (activity == null) {
            throw new IllegalStateException("View " + view + " is not in a FragmentActivity");
        }
        return new NavController(activity, fragmentOf(activity.getSupportFragmentManager().getFragments(), view));
    }

    public static View.OnClickListener createNavigateOnClickListener(final int resId) {
        return view -> findNavController(view).navigate(resId);
    }

    private static FragmentActivity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The innermost added fragment whose view holds the given view. */
    private static Fragment fragmentOf(List<Fragment> fragments, View view) {
        for (Fragment fragment : fragments) {
            if (fragment == null || !fragment.isAdded() || fragment.getView() == null) {
                continue;
            }
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v == fragment.getView()) {
                    Fragment inner = fragmentOf(fragment.getChildFragmentManager().getFragments(), view);
                    return inner != null ? inner : fragment;
                }
            }
        }
        return null;
    }
}
