// Stand-in for the anet network library's ALog: writes to the Android log.
package anet.channel.util;

import android.util.Log;

import java.util.Arrays;

public class ALog {
    public static void e(String tag, String msg, String seq, Object... kvs) {
        Log.e(tag, "[seq:" + seq + "] " + msg + " " + Arrays.toString(kvs));
    }
}
