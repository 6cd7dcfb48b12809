package com.belrazo.mepwl.setup;

import com.belrazo.mepwl.launch.SupportConfig;
import com.belrazo.sdk.LinkConfig;

/**
 * Builds the link configuration that the application sets up its stored or default domain with.
 */
public final class ClientOptionsFactory {

    private ClientOptionsFactory() {
    }

    public static LinkConfig create() {
        return SupportConfig.buildLinkConfig();
    }
}
