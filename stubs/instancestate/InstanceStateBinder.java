// Stand-in for Icepick's entry point under the name the code uses (see state.StateSaver).
package instancestate;

import android.os.Bundle;

public class InstanceStateBinder {
    public static <T> void restoreInstanceState(T target, Bundle bundle) {
        state.StateSaver.restoreInstanceState(target, bundle);
    }

    public static <T> void saveInstanceState(T target, Bundle bundle) {
        state.StateSaver.saveInstanceState(target, bundle);
    }
}
