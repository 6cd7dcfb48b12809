package com.belrazo.sdk.appearance.impl;

import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.model.Appearance;

/**
 * Holds one appearance for the chat screens and one for the meet screens.
 */
public class AppearanceManagerImpl implements AppearanceManager {
    private final Appearance chatAppearance = new Appearance();
    private final Appearance meetAppearance = new Appearance();

    @Override
    public Appearance getChatAppearance() {
        return chatAppearance;
    }

    @Override
    public Appearance getMeetAppearance() {
        return meetAppearance;
    }
}
