/*
 * Finds the system HTTP proxy for a configured URL and attaches login credentials kept in
 * MeetRuntimeManager, with the password stored AES-encrypted as hex. init must run first to set
 * the URL and key seed. reload then drops the current proxy, detects a new one and loads its
 * stored credentials. saveCredentials and clearCredentials act on whatever proxy reload found.
 * Entries are keyed by the proxy's host and port, so each proxy keeps its own user and password.
 */
package com.belrazo.meetsdk.proxy;

import android.text.TextUtils;

import com.belrazo.mxtp.NetworkProxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Proxy configuration holder.
 */
public class ConfigHolder {

    private static ConfigHolder instance = null;
    private String url;
    private NetworkProxy proxy;
    private String keySeed;

    private ConfigHolder() {
    }

    /**
     * Build key for encrypt|decrypt
     *
     * @return Key
     */
    private String buildKey() {
        StringBuilder sBuilder = new StringBuilder();
        // The key is a seven-character prefix, the seed and the digits "16", so a seven-byte seed
        // gives the 16-byte key AES needs. A null seed is appended as "null".
        sBuilder.append("Belrazo").append(keySeed).append(16);
        return sBuilder.toString();
    }

    public static ConfigHolder getInstance() {
        if (instance == null) {
            instance = new ConfigHolder();
        }
        return instance;
    }

    /**
     * Build iv for encrypt|decrypt
     *
     * @return IV
     */
    private String buildIv() {
        StringBuilder sBuilder = new StringBuilder();
        // The IV literals add nine characters around the seed before the whole string is reversed,
        // so a 16-byte IV again needs a seven-byte seed.
        sBuilder.append("@a_").append(keySeed).append("_2013@");
        return sBuilder.reverse().toString();
    }

    // find system proxy for the url
    private void detectSystemProxy() {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // A malformed URL is swallowed by the catch below and leaves proxy null. Only the
            // first HTTP entry with a socket address is taken; DIRECT and SOCKS entries are
            // skipped.
            List<Proxy> proxies = ProxySelector.getDefault().select(new URI(url));
            for (int i = 0; proxies != null && i < proxies.size(); i++) {
                Proxy proxy = proxies.get(i);
                if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
                    this.proxy = new NetworkProxy();
                    InetSocketAddress isa = (InetSocketAddress) proxy.address();
                    this.proxy.proxy = isa.getHostName();
                    this.proxy.port = isa.getPort();
                    // A detected proxy starts unauthenticated and HTTP-only; loadCredentials may
                    // then switch authorization on.
                    this.proxy.authorization = false;
                    this.proxy.httpEnabled = true;
                    this.proxy.httpsEnabled = false;
                    this.proxy.socket5Enabled = false;
                    break;
                }
            }
        } catch (URISyntaxException ignored) {
        }
    }

    // load the stored credentials of the detected proxy
    private void loadCredentials() {
        NetworkProxy proxy = this.proxy;
        if (proxy == null) {
            return;
        }
        final String key = this.proxy.proxy + ":" + this.proxy.port;
        String userKey = key + "_user:";
        String user = MeetRuntimeManager.getInstance().readKey(userKey, null);
        String passKey = key + "_pass:";
        String pass = MeetRuntimeManager.getInstance().readKey(passKey, null);
        if (userKey != null && pass != null) {
            this.proxy.name = user;
            this.proxy.authorization = true;
            // An empty password was stored without encryption, so it is used directly rather than
            // passed to decrypt, which throws on empty input.
            if (pass.isEmpty()) {
                this.proxy.pass = pass;
                return;
            }
            try {
                AesCipher aesCipher = new AesCipher(buildKey(), buildIv());
                byte[] result = aesCipher.decrypt(pass);
                // trim removes the padding spaces added on encryption; it also strips any trailing
                // spaces that were part of the original password.
                this.proxy.pass = new String(result).trim();
            } catch (Exception e) {
                // When decryption fails, the proxy falls back to unauthenticated in memory, but
                // the stored entries are left in place.
                e.printStackTrace();
                this.proxy.name = null;
                this.proxy.pass = null;
                this.proxy.authorization = false;
            }
        }
    }

    /**
     * @param url     The url to select a system proxy for.
     * @param keySeed Key seed.
     */
    public void init(final String url, final String keySeed) {
        this.url = url;
        this.keySeed = keySeed;
    }

    /**
     * Save credentials.
     *
     * @param name Credential name.
     * @param pass Credential content.
     */
    public void saveCredentials(final String name, final String pass) {
        // Nothing is stored if either value is null, and storeCredentials also does nothing when
        // no proxy has been detected.
        if (name != null && pass != null) {
            storeCredentials(name, pass);
        }
    }

    /**
     * Reload configuration
     */
    public void reload() {
        // Clearing first means that if the system no longer reports a proxy, the previous one is
        // not kept.
        proxy = null;
        detectSystemProxy();
        loadCredentials();
    }

    public NetworkProxy getProxy() {
        return proxy;
    }

    /**
     * Clear credentials.
     */
    public void clearCredentials() {
        NetworkProxy proxy = this.proxy;
        if (proxy == null) {
            return;
        }
        final String key = this.proxy.proxy + ":" + this.proxy.port;
        String userKey = key + "_user:";
        String passKey = key + "_pass:";
        // Only the entries for the currently detected host and port are removed.
        MeetRuntimeManager.getInstance().deleteKey(userKey);
        MeetRuntimeManager.getInstance().deleteKey(passKey);
        this.proxy.name = null;
        this.proxy.pass = null;
        this.proxy.authorization = false;
    }

    /**
     * Store credentials.
     *
     * @param name Credential name.
     * @param pass Credential content.
     */
    private void storeCredentials(final String name, final String pass) {
        if (name != null && pass != null) {
            if (this.proxy == null) {
                return;
            }
            final String key = this.proxy.proxy + ":" + this.proxy.port;
            String userKey = key + "_user:";
            String passKey = key + "_pass:";
            MeetRuntimeManager.getInstance().writeKey(userKey, name);
            // The in-memory fields hold the plaintext and are set before encryption, so they stay
            // set even when encryption or the password write fails.
            this.proxy.name = name;
            this.proxy.pass = pass;
            this.proxy.authorization = true;
            try {
                // An empty password is written as-is, which matches the empty check in
                // loadCredentials.
                if(pass.isEmpty()){
                    MeetRuntimeManager.getInstance().writeKey(passKey, pass);
                    return;
                }
                AesCipher aesCipher = new AesCipher(buildKey(), buildIv());
                byte[] encrypt = aesCipher.encrypt(this.proxy.pass);
                String result = AesCipher.bytesToHex(encrypt);
                MeetRuntimeManager.getInstance().writeKey(passKey, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
