// Stand-in for commons-lang3's StringUtils under the name the code uses; each member hands on to it.
package d.a.a.a.a;

import org.apache.commons.lang3.StringUtils;

public class e_2 {
    public static boolean a(CharSequence cs) {
        return StringUtils.isEmpty(cs);
    }

    public static boolean b(CharSequence cs) {
        return StringUtils.isNotEmpty(cs);
    }

    public static boolean a(CharSequence str, CharSequence searchStr) {
        return StringUtils.containsIgnoreCase(str, searchStr);
    }

    public static boolean b(CharSequence cs1, CharSequence cs2) {
        return StringUtils.equals(cs1, cs2);
    }

    public static String a(Iterable<?> iterable, String separator) {
        return StringUtils.join(iterable, separator);
    }

    public static String a(Object[] array, String separator) {
        return StringUtils.join(array, separator);
    }
}
