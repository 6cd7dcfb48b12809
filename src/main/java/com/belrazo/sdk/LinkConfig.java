package com.belrazo.sdk;

/**
 * Holds the certificate settings passed to link calls. Each field is copied into
 * BinderSdkCertConfig when the SDK is configured.
 */
public class LinkConfig {

    /**
     * The default is false, so an unset config does not change how bad certificates are handled.
     */
    private boolean ignoreBadCert;
    /**
     * This is copied as the PEM string of the cert config. It stays null until it is set.
     */
    private String certPublicKey;
    private String certOrganization;

    /**
     * Get certificate organization
     */
    public String getCertOrganization() {
        return certOrganization;
    }

    /**
     * get public key for certificate
     */
    public String getCertPublicKey() {
        return certPublicKey;
    }

    /**
     * return if ignore bad certificate
     */
    public boolean isIgnoreBadCert() {
        return ignoreBadCert;
    }

    /**
     * Set certificate organization.
     *
     * @param certOrganization - the public key organization
     */
    public void setCertOrganization(String certOrganization) {
        this.certOrganization = certOrganization;
    }

    /**
     * set public key for certificate.
     *
     * @param certPublicKey - the certificate public key for the app
     */
    public void setCertPublicKey(String certPublicKey) {
        this.certPublicKey = certPublicKey;
    }

    /**
     * set if ignore bad certificate
     *
     * @param ignoreBadCert - if ignore bad certificate yes or not
     */
    public void setIgnoreBadCert(boolean ignoreBadCert) {
        this.ignoreBadCert = ignoreBadCert;
    }
}
