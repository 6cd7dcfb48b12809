package com.belrazo.binder.service;

/**
 * Session and configuration values plus observer registration. For the setting getters, the caller
 * supplies the default value.
 */
public interface PreferenceStore {
    String getEndpoint();

    String getRegion();

    String getSessionId();

    String getToken();

    String getLocale();

    boolean isEnabled();

    int getIntSetting(String key, int defaultValue);

    String getStringSetting(String key, String defaultValue);

    void removeObserver(com.belrazo.binder.model.entity.EntityBase.EntityCallback observer);

    void addObserver(com.belrazo.binder.model.entity.EntityBase.EntityCallback observer);

    void setObserver(com.belrazo.binder.model.entity.EntityBase.EntityCallback observer);

    void notifyObservers(com.belrazo.binder.model.entity.EntityBase.EntityCallback observer);

    void cleanup();
}
