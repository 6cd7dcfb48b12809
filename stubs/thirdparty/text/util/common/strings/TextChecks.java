// Stand-in for commons-lang3's StringUtils checks under the name the code uses; each member hands on to it.
package thirdparty.text.util.common.strings;

import org.apache.commons.lang3.StringUtils;

public class TextChecks {
    public static boolean isEmpty(CharSequence cs) {
        return StringUtils.isEmpty(cs);
    }
}
