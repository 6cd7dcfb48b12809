/*
 * Plain settings holder passed to BinderSdkApi.initialize, grouping domain endpoints, cache and
 * native library paths, feature switches and optional nested proxy and certificate settings.
 */
package com.belrazo.isdk;

public class BinderSdkConfig {
    public String appName;
    public String cachePath;
    public String nativeLibraryDir;
    public String domainWss;
    public String domainUrl;
    public boolean isCrossDCEnable;
    public String domainResourceURL_CN;
    public String domainResourceURL_US;
    public boolean isLongConnectionPushNotificationOff;
    public boolean isSubscriptionDataOff;
    public String domainEmail;
    public String language;

    public boolean hasProxy;

    public BinderSdkProxyConfig proxyConfig;
    public BinderSdkCertConfig certConfig;

    @Override
    public String toString() {
        // Prints every field except language. A missing proxyConfig or certConfig shows as n/a
        // rather than failing, and the text ends with a trailing comma and space. The certificate
        // part includes the full PEM string.
        return "appName=[" + appName + "]"
                + ", cachePath=[" + cachePath + "]"
                + ", nativeLibraryDir=[" + nativeLibraryDir + "]"
                + ", domainWss=[" + domainWss + "]"
                + ", domainUrl=[" + domainUrl + "]"
                + ", isCrossDCEnable=[" + isCrossDCEnable + "]"
                + ", domainResourceURL_CN=[" + domainResourceURL_CN + "]"
                + ", domainResourceURL_US=[" + domainResourceURL_US + "]"
                + ", isLongConnectionPushNotificationOff=[" + isLongConnectionPushNotificationOff + "]"
                + ", isSubscriptionDataOff=[" + isSubscriptionDataOff + "]"
                + ", domainEmail=[" + domainEmail + "]"
                + ", hasProxy=[" + hasProxy + "]"
                + ", proxyConfig=[" + (proxyConfig != null ? proxyConfig.toString() : "n/a") + "]"
                + ", certConfig=[" + (certConfig != null ? certConfig.toString() : "n/a") + "]" + ", ";

    }
}
