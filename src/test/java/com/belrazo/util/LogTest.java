package com.belrazo.util;

import static org.junit.Assert.assertEquals;

import com.belrazo.mepwl.R;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.sdk.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private final List<String> lines = new ArrayList<>();

    private final Logger logger = new Logger() {
        public void d(String tag, String msg) { lines.add("d " + tag + " " + msg); }
        public void d(String tag, String msg, Throwable tr) { lines.add("d " + tag + " " + msg + " !"); }
        public void e(String tag, String msg) { lines.add("e " + tag + " " + msg); }
        public void e(String tag, String msg, Throwable tr) { lines.add("e " + tag + " " + msg + " !"); }
        public void i(String tag, String msg) { lines.add("i " + tag + " " + msg); }
        public void i(String tag, String msg, Throwable tr) { lines.add("i " + tag + " " + msg + " !"); }
        public void v(String tag, String msg) { lines.add("v " + tag + " " + msg); }
        public void v(String tag, String msg, Throwable tr) { lines.add("v " + tag + " " + msg + " !"); }
        public void w(String tag, String msg) { lines.add("w " + tag + " " + msg); }
        public void w(String tag, String msg, Throwable tr) { lines.add("w " + tag + " " + msg + " !"); }
    };

    @After
    public void tearDown() {
        Log.setLogger(null);
        Log.setLogLevel(400);
    }

    @Test
    public void appResourcesLoadOnTheAndroidHost() {
        assertEquals("Belrazo", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    @Test
    public void installedLoggerGetsFormattedLinesAtOrBelowTheLevel() {
        Log.setLogger(logger);
        Log.setLogLevel(400);
        Log.i("T", "user {} joined {}", "ann", 3);
        Log.d("T", "hidden {}", 1);
        Log.e("T", "boom", new RuntimeException());
        assertEquals(List.of("i T user ann joined 3", "e T boom !"), lines);
    }

    @Test
    public void nativeLinesGoToTheLoggerOrToLogcat() {
        Log.setLogger(logger);
        MXTracer.outputNativeLog("N", 3, "info");
        MXTracer.outputNativeLog("N", 1, "err");
        assertEquals(List.of("d N info", "e N err"), lines);

        Log.setLogger(null);
        ShadowLog.clear();
        MXTracer.outputNativeLog("N", 2, "warned");
        assertEquals("warned", ShadowLog.getLogsForTag("N").get(0).msg);
    }
}
