// Stand-in for the navigation component (not served; no navigation graph is in the tree): navigate
// follows an action named "action_<from>_to_<destination>" by putting the destination fragment
// (the class <Destination> beside the current fragment) in the current fragment's container on the
// back stack; navigateUp goes back one step, or closes the activity at the first screen.
package androidx.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class NavController {
    private final FragmentActivity activity;
    private final Fragment current;

    NavController(FragmentActivity activity, Fragment current) {
        this.activity = activity;
        this.current = current;
    }

    public void navigate(int actionId) {
        navigate(actionId, null);
    }

    public void navigate(int actionId, Bundle args) {
        if (current == null || current.getView() == null || !(current.getView().getParent() instanceof View)) {
            throw new IllegalStateException("No fragment to navigate from");
        }
        String action = activity.getResources().getResourceEntryName(actionId);
        int split = action.lastIndexOf("_to_");
        if (split < 0) {
            throw new IllegalArgumentException("Unknown navigation action " + action);
        }
        String destination = action.substring(split + 4);
        String className = current.getClass().getPackage().getName() + "."
                + Character.toUpperCase(destination.charAt(0)) + destination.substring(1);
        Fragment fragment = Fragment.instantiate(activity, className, args);
        int containerId = ((View) current.getView().getParent()).getId();
        current.getFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(action)
                .commit();
    }

    public boolean navigateUp() {
        FragmentManager manager = current != null ? current.getFragmentManager() : activity.getSupportFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        activity.finish();
        return false;
    }
}
