/*
 * Declares updating one branding property of an organization, plus cleanup.
 */
package com.belrazo.binder.service;

public interface BrandingUpdater {

    void updateBrandingSettings(String propertyKey, String propertyValue, String file, String orgId, Callback<Void> callback);
    void cleanup();
}
