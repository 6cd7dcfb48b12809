// Stand-in for the navigation component (not served): the controller of a NavHostFragment. It
// follows the navigation graph (an XML resource: <navigation app:startDestination> holding
// <fragment android:id android:name> destinations with <action android:id app:destination>):
// navigate takes the action of the destination on show (or a destination's own id) and puts that
// destination's fragment in the host's frame on the back stack; navigateUp goes back one step.
package androidx.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.Xml;

import com.belrazo.common.framework.R;

import org.xmlpull.v1.XmlPullParser;

public class NavController {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final Fragment host;
    private int startDestination;
    private final SparseArray<String> destinations = new SparseArray<>();
    private final SparseArray<SparseIntArray> actions = new SparseArray<>();

    public NavController(Fragment host, int graphId) {
        this.host = host;
        Context context = host.getContext();
        try (XmlResourceParser parser = context.getResources().getXml(graphId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int destination = 0;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("navigation".equals(parser.getName())) {
                    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavGraph);
                    startDestination = a.getResourceId(R.styleable.NavGraph_startDestination, 0);
                    a.recycle();
                } else if ("fragment".equals(parser.getName())) {
                    destination = parser.getAttributeResourceValue(ANDROID, "id", 0);
                    destinations.put(destination, parser.getAttributeValue(ANDROID, "name"));
                    actions.put(destination, new SparseIntArray());
                } else if ("action".equals(parser.getName())) {
                    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavAction);
                    actions.get(destination).put(parser.getAttributeResourceValue(ANDROID, "id", 0),
                            a.getResourceId(R.styleable.NavAction_destination, 0));
                    a.recycle();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read navigation graph "
                    + context.getResources().getResourceEntryName(graphId), e);
        }
    }

    /** Shows the graph's start destination in the host's frame. */
    public void showStart() {
        host.getChildFragmentManager().beginTransaction()
                .add(host.getId(), Fragment.instantiate(host.getContext(), destinations.get(startDestination)))
                .commit();
    }

    public void navigate(int resId) {
        navigate(resId, null);
    }

    public void navigate(int resId, Bundle args) {
        FragmentManager manager = host.getChildFragmentManager();
        Fragment current = manager.findFragmentById(host.getId());
        int destination = 0;
        for (int i = 0; current != null && i < destinations.size(); i++) {
            if (current.getClass().getName().equals(destinations.valueAt(i))) {
                destination = actions.get(destinations.keyAt(i)).get(resId);
            }
        }
        if (destination == 0 && destinations.get(resId) != null) {
            destination = resId;
        }
        if (destination == 0) {
            throw new IllegalArgumentException("navigation destination "
                    + host.getResources().getResourceEntryName(resId) + " is unknown to this NavController");
        }
        manager.beginTransaction()
                .replace(host.getId(), Fragment.instantiate(host.getContext(), destinations.get(destination), args))
                .addToBackStack(host.getResources().getResourceEntryName(resId))
                .commit();
    }

    public boolean navigateUp() {
        FragmentManager manager = host.getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }
}
