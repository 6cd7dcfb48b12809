package com.belrazo.binder.service;

/**
 * The org's branding settings, logo paths and logo downloads. For the setting getters, the caller
 * supplies the default value.
 */
public interface PreferenceStore {
    String getRecordWaterMarkPath();

    String getWhitePoweredByLogoPath();

    String getMainWhiteSquareLogoPath();

    String getMainColorRectangleLogoPath();

    String getBinderCoverPath();

    boolean isBelrazoLogoHidden();

    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    void downloadBinderCover(com.belrazo.binder.model.entity.EntityBase.EntityCallback observer);

    void downloadMainWhiteSquareLogo(com.belrazo.binder.model.entity.EntityBase.EntityCallback observer);

    void downloadMainColorRectangleLogo(com.belrazo.binder.model.entity.EntityBase.EntityCallback observer);

    void downloadWhitePoweredByLogo(com.belrazo.binder.model.entity.EntityBase.EntityCallback observer);

    void cleanup();
}
