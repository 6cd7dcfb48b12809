// Stand-in for the Radaee PDF library's reader notifications: nobody listens here.
package com.radaee.util;

public class RadaeePluginCallback {
    private static final RadaeePluginCallback instance = new RadaeePluginCallback();

    public static RadaeePluginCallback getInstance() {
        return instance;
    }

    public void willShowReader() {
    }

    public void didShowReader() {
    }

    public void willCloseReader() {
    }

    public void didCloseReader() {
    }
}
