// Stand-in for Icepick's runtime (not served): the base of the generated X$$Icepick classes and the
// bundle helper they use; every key gets the generated class's prefix.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public class Injector {
    public static class Object<T> {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    public static class Helper {
        private final String prefix;

        public Helper(String prefix) {
            this.prefix = prefix;
        }

        public int a(Bundle state, String key) {
            return state.getInt(prefix + key);
        }

        public <P extends Parcelable> P b(Bundle state, String key) {
            return state.getParcelable(prefix + key);
        }

        public Serializable c(Bundle state, String key) {
            return state.getSerializable(prefix + key);
        }

        public String d(Bundle state, String key) {
            return state.getString(prefix + key);
        }

        public void a(Bundle state, String key, int value) {
            state.putInt(prefix + key, value);
        }

        public void a(Bundle state, String key, Parcelable value) {
            state.putParcelable(prefix + key, value);
        }

        public void a(Bundle state, String key, Serializable value) {
            state.putSerializable(prefix + key, value);
        }

        public void a(Bundle state, String key, String value) {
            state.putString(prefix + key, value);
        }
    }
}
