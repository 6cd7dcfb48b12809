// Stand-in for commons-lang3's StringUtils checks under the name the code uses; each member hands on to it.
package lib.common.text.lang.util;

import org.apache.commons.lang3.StringUtils;

public class StringChecks {
    public static boolean isEmpty(CharSequence cs) {
        return StringUtils.isEmpty(cs);
    }
}
