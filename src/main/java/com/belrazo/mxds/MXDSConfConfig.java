package com.belrazo.mxds;

import com.belrazo.mxtp.TPConfig;

/**
 * Settings of one screen share: its id, whether this side starts it, and the transport settings.
 */
public class MXDSConfConfig {
    public String dsId;
    public boolean isStartDS;
    public TPConfig tpConfig = new TPConfig();

    @Override
    public String toString() {
        return "MXDSConfConfig={dsId:" + dsId + " isStartDS:" + isStartDS + " " + tpConfig + "}";
    }
}
