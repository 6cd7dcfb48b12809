/*
 * Holds the TLS certificate settings nested in BinderSdkConfig, and toString prints all three
 * fields, the PEM text included.
 */
package com.belrazo.isdk;

public class BinderSdkCertConfig {
    public String certOrgnization;
    public String sslPemstring;
    public boolean ignorBadCert;

    @Override
    public String toString() {
        return "certOrgnization=[" + certOrgnization + "]"
                + ", sslPemstring=["
                + sslPemstring + "]"
                + ", IgnorBadCert=[" + ignorBadCert + "]";
    }
}
