package com.belrazo.isdk;

/**
 * Plain holder for the proxy that the core connects through; setProxyConfig hands the fields to
 * the core by position.
 */
public class BinderSdkProxyConfig {
    public String proxy;
    public int port;
    public String name;
    public String pass;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;
    public boolean authentication;
    public boolean isSuccessed;
    public int tryCounts;

    @Override
    public String toString() {
        return "proxy=[" + proxy + "]"
                + ", port=[" + port + "]"
                + ", httpEnabled=[" + httpEnabled + "]"
                + ", httpsEnabled=[" + httpsEnabled + "]"
                + ", socket5Enabled=[" + socket5Enabled + "]"
                + ", authentication=[" + authentication + "]";
    }
}
