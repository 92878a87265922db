/*
 * Holds an address, a port and a type that is UDP, TCP or UNKNOW.
 */
package com.jieli.toylib;

public class NetworkInfo {
    public final static int UDP = 0;
    public final static int TCP = 1;
    public final static int UNKNOW = -1;

    public String ip;
    public int port;
    public int netType;

    public NetworkInfo(String ip, int port, int netType) {
        this.ip = ip;
        this.port = port;
        this.netType = netType;
    }
}
