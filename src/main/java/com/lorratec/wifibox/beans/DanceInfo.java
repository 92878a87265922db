/*
 * Plain holder pairing a dance track's name with a DeviceFile_2, a visibility flag and a long
 * sculst value. Each field is read and written through its own getter and setter, with no checks
 * or defaults.
 */
package com.lorratec.wifibox.beans;

import DeviceFile.DeviceFile_2;

public class DanceInfo {
    /**
     * 舞曲名称
     */
    private String name;
    /**
     * 设备文件
     */
    private DeviceFile_2 deviceFile;
    private boolean isVisble;
    private long sculst;

    public long getSculst() {
        return sculst;
    }

    public void setSculst(long sculst) {
        this.sculst = sculst;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DeviceFile_2 getDeviceFile() {
        return deviceFile;
    }

    public void setDeviceFile(DeviceFile_2 deviceFile) {
        this.deviceFile = deviceFile;
    }

    public boolean isVisble() {
        return isVisble;
    }

    public void setIsVisble(boolean isVisble) {
        this.isVisble = isVisble;
    }
}
