// Stand-in for ShortcutBadger's entry point under the name the code uses: b(context) = removeCount.
package me.leolin.shortcutbadger;

import android.content.Context;

public class c_2 {
    public static boolean b(Context context) {
        return ShortcutBadger.removeCount(context);
    }
}
