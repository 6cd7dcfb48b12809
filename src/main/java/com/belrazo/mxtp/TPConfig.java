/*
 * Holds the settings a client needs to reach a meeting server, such as IDs, address, URL, token,
 * ports and zone, plus a list of edge servers capped at 16 entries.
 */
package com.belrazo.mxtp;

import java.util.ArrayList;

public class TPConfig {
    static final int MAX_EDGE_SERVER_COUNT = 16;
    public String     fingerprint;
    public String     meetId;
    public String     rosterId;
    public String     serverAddr;
    public String     serverUrl;
    public String     token;
    public int        tcpPort;
    public int        udpPort;
    public String     zone;

    public ArrayList<EdgeServerInfo> mEdgeServers = new ArrayList<EdgeServerInfo>();
    
    public boolean  addEdgeServer(EdgeServerInfo server) {
        // With 16 servers already held, the new server is not added and false is returned. Code
        // that writes to the public list directly is not held to this cap.
        if(mEdgeServers.size()>=MAX_EDGE_SERVER_COUNT)
            return false;
        
        mEdgeServers.add(server);
        return true;
    }
    public String toString() {
        return "TPConfig ={MeetId:" + meetId
                +" serverAddr:"+ serverAddr + "][serverUrl=" + serverUrl + "] [tcpPort="
                + tcpPort + "] [udpPort=" + udpPort + "]";
    }
}
