package com.belrazo.binder.ui.util;

/**
 * The avatar helpers under the name some callers use; AvatarUtils holds them.
 */
public class AvatarUtil extends AvatarUtils {
}
