/*
 * Listener for the events that Camera2Manager passes on: written file paths and server start or
 * stop.
 */
package com.jieli.juson.libtoycamera;

public interface ICamera2Manager {
    public void onFileWrote(String cPath);
    public void onServerStart();
    public void onServerStop();
}
