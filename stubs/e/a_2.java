// Stand-in for Icepick's entry point under the name the code uses: a = restoreInstanceState,
// b = saveInstanceState (see state.StateSaver).
package e;

import android.os.Bundle;

public class a_2 {
    public static <T> void a(T target, Bundle bundle) {
        state.StateSaver.restoreInstanceState(target, bundle);
    }

    public static <T> void b(T target, Bundle bundle) {
        state.StateSaver.saveInstanceState(target, bundle);
    }
}
