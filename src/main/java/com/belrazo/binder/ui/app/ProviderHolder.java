/*
 * Gives access to the ConfigProvider that supplies app configuration values.
 */
package com.belrazo.binder.ui.app;

public interface ProviderHolder {
    ConfigProvider getProvider();
}
