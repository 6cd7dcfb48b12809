package com.belrazo.binder.ui.util;

/**
 * The conversation helpers under the name some callers use; ConversationUtils holds them.
 */
public class ConversationUtil extends ConversationUtils {
}
