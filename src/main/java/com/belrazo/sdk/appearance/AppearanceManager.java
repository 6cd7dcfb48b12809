package com.belrazo.sdk.appearance;

import com.belrazo.sdk.appearance.model.Appearance;

/**
 * The appearance of the chat screens and of the meet screens.
 */
public interface AppearanceManager {

    Appearance getChatAppearance();

    Appearance getMeetAppearance();
}
