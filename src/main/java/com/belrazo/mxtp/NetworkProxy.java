package com.belrazo.mxtp;

/**
 * Proxy settings handed to the media engines when they join; toString gives the host, which the
 * proxy dialog shows beside the port.
 */
public class NetworkProxy {
    public String proxy;
    public int port;
    public String name;
    public String pass;
    public boolean authorization;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;

    @Override
    public String toString() {
        return proxy;
    }
}
