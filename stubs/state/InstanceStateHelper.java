// Stand-in for Icepick's entry point under the name the code uses (see state.StateSaver).
package state;

import android.os.Bundle;

public class InstanceStateHelper {
    public static <T> void restore(T target, Bundle state) {
        StateSaver.restoreInstanceState(target, state);
    }

    public static <T> void save(T target, Bundle state) {
        StateSaver.saveInstanceState(target, state);
    }
}
