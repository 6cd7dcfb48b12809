// Stand-in for a string-override library (not served) under the name the code uses: a(lang, key, value)
// stores an override for a string resource name, b() drops them all, and b(context) wraps a context
// whose resources answer those names with the stored text for the context's language and pass
// other strings to the context's own resources; with nothing stored they are its own resources.
package c.f.a.a;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

public class e_2 {
    private static final Map<String, Map<String, String>> strings = new HashMap<>();

    public static synchronized void a(String language, String key, String value) {
        Map<String, String> byKey = strings.get(language);
        if (byKey == null) {
            byKey = new HashMap<>();
            strings.put(language, byKey);
        }
        byKey.put(key, value);
    }

    public static synchronized void b() {
        strings.clear();
    }

    static synchronized boolean isEmpty() {
        return strings.isEmpty();
    }

    static synchronized String lookup(String language, String key) {
        Map<String, String> byKey = strings.get(language);
        return byKey == null ? null : byKey.get(key);
    }

    public static Context b(Context base) {
        return new ContextWrapper(base) {
            private Resources resources;

            @Override
            public Resources getResources() {
                if (isEmpty()) {
                    return super.getResources();
                }
                if (resources == null) {
                    resources = new OverridingResources(super.getResources());
                }
                return resources;
            }
        };
    }

    private static class OverridingResources extends Resources {
        private final Resources base;

        OverridingResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            this.base = base;
        }

        private String override(int id) {
            try {
                String language = getConfiguration().locale.getLanguage();
                return lookup(language, getResourceEntryName(id));
            } catch (NotFoundException e) {
                return null;
            }
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            String value = override(id);
            return value != null ? value : base.getText(id);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            String value = override(id);
            return value != null ? value : base.getString(id);
        }
    }
}
