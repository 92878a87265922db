package com.jieli.toylib;

/**
 * Told by NativeManager, on its Handler's thread, when the command link to the toy comes up or
 * goes down. The server may be null when the native status callback carried none.
 */
public interface ManagerListener {
    /**
     * server can be null, so check it before use.
     */
    void onServerConnected(ServerNetInfo server);

    void onServerDisconnected(ServerNetInfo server);
}
