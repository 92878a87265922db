/*
 * Sends heartbeat packages to a shared device list on a repeating Handler timer and reports failed
 * sends to a registered listener. run() only schedules the first tick mDuration later. Each tick,
 * HeartBeatFuntion, checks devices under mDevicelistLocker and then reposts itself, so polling
 * continues while the Handler's looper runs. setDevList, removeDevice and the tick share that
 * lock.
 */
package jieli.kay.devwlanctrl.heartBeat;

import android.os.Handler;

import java.util.List;

import jieli.kay.devwlanctrl.DeviceFoo;

public class WlanHeartBeatMonitor extends Thread {

	private List<DeviceFoo> mDevList;
	private List<DeviceFoo> mOldDevList;
	private long mInitHeartBeatTimes = 3000; // unit:ms
	private long mDuration = 1000;// unit:ms

	private boolean packageCode;
	/**
	 * Idle gap after which a device is sent a heartbeat; the no-arg constructor leaves it 0.
	 */
	private long mHeartBeatTimes;
	private long NetHeartBeatTimes = 3000;// unit:ms
	private String TAG = "WlanHeartBeatMonitor";

	public Object mDevicelistLocker = new Object();
	private boolean VISTOR = true;
	/**
	 * Handler() binds to the Looper of the constructing thread, so ticks run there, not on this
	 * Thread.
	 */
	private Handler mHeartBeatHander = new Handler();
	private HeartBeatCallbackListener mHeartBeatCallbackListener;

	public WlanHeartBeatMonitor() {
	}

	public WlanHeartBeatMonitor(long time) {
		mHeartBeatTimes = time;
	}

	public void setDevList(List<DeviceFoo> mDevList) {
		synchronized (mDevicelistLocker) {
			this.mDevList = mDevList;
		}
	}

	public List<DeviceFoo> getDevList() {
		synchronized (mDevicelistLocker) {
			return this.mDevList;
		}
	}

	public void removeDevice(DeviceFoo dev) {
		synchronized (mDevicelistLocker) {
			if (mDevList != null && mDevList.size() > 0)
				mDevList.remove(dev);
		}
	}

	@Override
	public void run() {
		if (mHeartBeatHander != null)
			mHeartBeatHander.postDelayed(mHeartBeatRunnable, mDuration);
		super.run();
	}

	public Runnable mHeartBeatRunnable = new Runnable() {
		@Override
		public void run() {
			HeartBeatFuntion();
		}
	};

	private int times =  0;
	/***** 
	 * Parameter mDuration how often you send the heart-beat package
	 ***/
	public void HeartBeatFuntion() {
	 
		synchronized (mDevicelistLocker) {
			if (mDevList != null && mDevList.size() > 0) {
			 
				mOldDevList = mDevList;
				if (mOldDevList.size() != mDevList.size()
						&& mHeartBeatHander != null) {
					mHeartBeatHander.postDelayed(mHeartBeatRunnable, mDuration);
				}
				
				for (DeviceFoo devW : mDevList) { 
					// With mHeartBeatTimes 3000, a device last seen 3200 ms ago gets a package;
					// one seen 2500 ms ago is skipped.
					if ((System.currentTimeMillis() - devW.getHeartExistTime()) >= mHeartBeatTimes) {
						boolean isSuccess = devW.sendHeartBeatPackage();
						//when device's heart beat is stop
						if (isSuccess == false && mHeartBeatCallbackListener != null) 
							mHeartBeatCallbackListener.onWlanDeviceHeartBeatStop(devW);	
					} 
					if(mOldDevList.equals(mDevList)==false){
						break;
					}
				}  
			}
			// Reposting even when the list is null or empty keeps polling alive.
			if (mHeartBeatHander != null)
				mHeartBeatHander.postDelayed(mHeartBeatRunnable, mDuration);
		} 
	}

	public void registerListener(HeartBeatCallbackListener listener) {
		mHeartBeatCallbackListener = listener;
	}
}
