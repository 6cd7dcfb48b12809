package com.belrazo.mxtp;

/**
 * One edge server of a media session, added to TPConfig through addEdgeServer.
 */
public class EdgeServerInfo {
    public String avaiabilityZone;
    public String serverAddr;
    public int udpPort;
    public int tcpPort;

    @Override
    public String toString() {
        return "EdgeServerInfo={zone:" + avaiabilityZone + " serverAddr:" + serverAddr
                + " udpPort:" + udpPort + " tcpPort:" + tcpPort + "}";
    }
}
