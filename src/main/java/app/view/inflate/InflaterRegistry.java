/*
 * Keeps inflate hooks keyed by view class. For a view, it runs in registration order every hook
 * whose class the view is an instance of, passing each hook the result of the previous one; a hook
 * registered twice runs twice.
 */
package app.view.inflate;

import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class InflaterRegistry {
    interface ViewInflateHook {
        Class<? extends View> getViewClass();

        View inflate(View view, AttributeSet attrs);
    }

    private List<Pair<Class<? extends View>, ViewInflateHook>> hooks = new ArrayList<>();

    void register(ViewInflateHook hook) {
        hooks.add(new Pair<>(hook.getViewClass(), hook));
    }

    View inflate(View view, AttributeSet attrs) {
        if (view == null) {
            return null;
        }

        View result = view;
        for (Pair<Class<? extends View>, ViewInflateHook> pair : hooks) {
            // Matching is tested against the original view, not against a replacement that an
            // earlier hook returned.
            if (!pair.first.isInstance(view)) {
                continue;
            }

            result = pair.second.inflate(result, attrs);
        }

        return result;
    }
}
