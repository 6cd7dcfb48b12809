package com.belrazo.sdk.common;

import android.net.Uri;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.ConfigProvider;
import com.belrazo.binder.ui.app.ProviderHolder;
import com.belrazo.isdk.util.StringUtil;

import org.apache.commons.lang3.StringUtils;

public class SDKBizServerFactory implements ProviderHolder {
    private final String fallbackUrl;
    private final String socketFallbackUrl;
    private final String baseUrl;
    private ServerConfigProvider provider;

    public SDKBizServerFactory(String baseUrl) {
        this.baseUrl = baseUrl;
        fallbackUrl = null;
        socketFallbackUrl = null;
    }

    public SDKBizServerFactory(String fallbackUrl, String socketFallbackUrl) {
        this.baseUrl = null;
        this.fallbackUrl = fallbackUrl;
        this.socketFallbackUrl = socketFallbackUrl;
    }

    @Override
    public ConfigProvider getProvider() {
        // Checked again inside the lock so that two racing first calls do not both build a
        // provider.
        if (provider == null) {
            synchronized (ServerConfigProvider.class) {
                if (provider == null) {
                    provider = new ServerConfigProvider();
                }
            }
        }
        return provider;
    }

    private class ServerConfigProvider implements ConfigProvider {
        @Override
        public String getAppId() {
            if (!StringUtils.isEmpty(baseUrl)) {
                if (baseUrl.startsWith("https://")) {
                    return baseUrl;
                }
                return "https://" + baseUrl;
            }
            return fallbackUrl;
        }

        @Override
        public String getAppKey() {
            String name = BinderSdkController.getInstance().getServerHost();
            // Uses the fixed label when the controller reports no server host.
            return StringUtil.isNullOrEmpty(name) ? "Messaging SDK" : name;
        }

        @Override
        public String getAppSecret() {
            // Returns the base as given, without any scheme; otherwise it returns the host parsed
            // out of the fallback URL, and a fixed default host when neither yields one.
            if (!StringUtils.isEmpty(baseUrl)) {
                return baseUrl;
            } else if (!StringUtils.isEmpty(fallbackUrl)) {
                Uri uri = Uri.parse(fallbackUrl);
                if (!StringUtils.isEmpty(uri.getHost())) {
                    return uri.getHost();
                }
            }
            return "vendorme.example";
        }

        @Override
        public String getServerUrl() {
            if (!StringUtils.isEmpty(baseUrl)) {
                if (baseUrl.startsWith("https://")) {
                    return baseUrl.replaceFirst("https://", "wss://");
                }
                return "wss://" + baseUrl;
            }
            return socketFallbackUrl;
        }

        @Override
        public String getVersionName() {
            // True when either the base or the fallback is non-empty and ends with one particular
            // domain suffix; the double negation reads as that. getChannel uses the same test to
            // pick its endpoint.
            if (!(StringUtils.isEmpty(baseUrl) || !baseUrl.endsWith("partner.example")) ||
                    !(StringUtils.isEmpty(fallbackUrl) || !fallbackUrl.endsWith("partner.example"))) {
                return "https://rscn.partner.example";
            }
            return "https://rscn.vendor.example";
        }

        @Override
        public String getChannel() {
            if (!(StringUtils.isEmpty(baseUrl) || !baseUrl.endsWith("partner.example")) ||
                    !(StringUtils.isEmpty(fallbackUrl) || !fallbackUrl.endsWith("partner.example"))) {
                return "https://rsc.partner.example";
            }
            return "https://rsc.vendor.example";
        }

        @Override
        public boolean isDebugMode() {
            return false;
        }

        @Override
        public int getVersionCode() {
            return 201106;
        }
    }
}
