/*
 * Supplies the app's identity, credentials, server URL, build version, channel and debug flag.
 */
package com.belrazo.binder.ui.app;

/**
 * Config Provider
 */

public interface ConfigProvider {

    String getAppId();

    String getAppKey();

    String getAppSecret();

    boolean isDebugMode();

    String getServerUrl();

    String getVersionName();

    int getVersionCode();

    String getChannel();
}
