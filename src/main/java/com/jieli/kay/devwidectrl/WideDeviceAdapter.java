package com.jieli.kay.devwidectrl;

import com.jieli.kay.devwidectrl.heartBeat.NetHeartBeatMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices bound through the cloud server, kept in step with the heartbeat monitor, which is
 * given this same list.
 */
public class WideDeviceAdapter {
    private List<WideDevice> mWideDevicesList = new ArrayList<WideDevice>();
    private NetHeartBeatMonitor mHeartBeatMonitor;

    public WideDeviceAdapter(NetHeartBeatMonitor heartMonitor) {
        this.mHeartBeatMonitor = heartMonitor;
    }

    /**
     * This is the live list, not a copy. Changes made through it do not reach the heartbeat
     * monitor.
     */
    public List<WideDevice> getWideDevicesList() {
        return mWideDevicesList;
    }

    public void addWideDevice(WideDevice device) {
        mWideDevicesList.add(device);
        // After each add the monitor is given the whole list. Removal instead names the single
        // device.
        mHeartBeatMonitor.setDevList(mWideDevicesList);
    }

    public void removeWideDevice(WideDevice device) {
        mWideDevicesList.remove(device);
        mHeartBeatMonitor.removeDevice(device);
    }
}
