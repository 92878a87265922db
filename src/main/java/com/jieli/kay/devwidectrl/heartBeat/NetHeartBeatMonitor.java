/*
 * Checks a shared device list once per second and tries to keep each device online. A device
 * silent for more than three seconds is sent a heartbeat packet, and the registered listener is
 * told it stopped if that send fails or its send count is above two. The check is a Runnable
 * posted on mHeartBeatHander that re-posts itself at the end of each pass. Once run() has posted
 * the first one, the loop therefore continues on the handler's looper, not on this thread, with
 * every list access guarded by mDevicelistLocker.
 */
package com.jieli.kay.devwidectrl.heartBeat;

import android.os.Handler;

import com.jieli.kay.devwidectrl.WideDevice;

import java.util.Iterator;
import java.util.List;

/**
 * 使设备保持上线或离线状态的心跳包
 * @Description:(心跳监听类)
 */
public class NetHeartBeatMonitor extends Thread {
	/**
	 * Times in milliseconds: mDuration is the delay between passes, and NetHeartBeatTimes is the
	 * silence after which a device is probed.
	 */
	private long mInitHeartBeatTimes=3000, mDuration=1000, NetHeartBeatTimes = 3000;
	private long mHeartBeatTimes;
	private List<WideDevice> mDevList;
	private List<WideDevice> mOldDevList;
	private String TAG = NetHeartBeatMonitor.class.getSimpleName();
	private boolean packageCode;
	/**
	 * Guards mDevList; setDevList, getDevList, removeDevice and HeartBeatFunction all take it.
	 */
	public Object mDevicelistLocker = new Object();
	private boolean VISTOR = true;
	private HeartBeatCallbackListener mHeartBeatCallbackListener;
	/**
	 * new Handler() binds to the Looper of the thread that constructs the monitor, so the posted
	 * checks run there. Constructing the monitor on a thread without a Looper throws.
	 */
	private Handler mHeartBeatHander = new Handler();
	public Runnable mHeartBeatRunnable = new Runnable() {
		@Override
		public void run() {
			HeartBeatFunction();
		}
	};

	public void setDevList(List<WideDevice> devlist) {
		synchronized (mDevicelistLocker) {
			this.mDevList = devlist;
		}
	}

	/**
	 * Returns the same list object that was set, not a copy.
	 */
	public List<WideDevice> getDevList() {
		synchronized (mDevicelistLocker) {
			return mDevList;
		}
	}

	private int times = 0;
	public NetHeartBeatMonitor(){}
	public NetHeartBeatMonitor(long time) {
		this.mHeartBeatTimes = time;
	}

	/**
	 * Removes by equals, and does nothing when the list is null or empty.
	 */
	public void removeDevice(WideDevice device) {
		synchronized (mDevicelistLocker) {
			if (null != mDevList && mDevList.size() > 0) {
				mDevList.remove(device);
			}
		}
	}

	@Override
	public void run() {
		// Only schedules the first pass after mDuration. The thread ends right after this, and
		// later passes come from the handler re-posting itself.
		if (mHeartBeatHander != null) {
			mHeartBeatHander.postDelayed(mHeartBeatRunnable, mDuration);
		}
		super.run();
	}

	/**
	 * Holds the lock for the whole pass, so setDevList and removeDevice wait for it to end, and
	 * the listener is called while the lock is held.
	 */
	public  void HeartBeatFunction() {
		synchronized (mDevicelistLocker) {
			if (null != mDevList && mDevList != null && mDevList != null) {
				if (mDevList.size() > 0)
				{
					mOldDevList = mDevList;
					if (mOldDevList.size() != mDevList.size()) {
						if (mHeartBeatHander != null) {
							mHeartBeatHander.postDelayed(mHeartBeatRunnable,mDuration);
						}
					}
					Iterator<WideDevice> iterator = mDevList.iterator();
					while (iterator.hasNext())
					{
						WideDevice devW = iterator.next();
						// Example: last heartbeat at 10000 and now 13500 gives a gap of 3500 >
						// 3000, so a packet is sent; at 12900 the gap is 2900 and the device is
						// skipped.
						if (System.currentTimeMillis() - devW.getNetHeartBeatTime() > NetHeartBeatTimes) 
						{
							boolean success = devW.sendNetHeartBeatPackage(devW.getVersion(),devW.getUsername(),devW.getUuid());
							// Reports the device when this send failed or its send count is
							// already 3 or more. This pass does not remove it from the list, so a
							// later pass can report it again.
							if ((devW.getSendPacketTimes() > 2) || !success) {
								if (mHeartBeatCallbackListener != null) {
									mHeartBeatCallbackListener.onNetDeviceHeartBeatStop(devW);
								}
							}
						}
						// stop once the device list has been replaced
						if (!mOldDevList.equals(mDevList)) {
							break;
						}
					}
				}
			}
			// Re-posted on every pass, even when the list is null or empty, so the checks keep
			// running one second apart.
			if (mHeartBeatHander != null) {
				mHeartBeatHander.postDelayed(mHeartBeatRunnable, mDuration);
			}
		}
	}

	public void registerListener(HeartBeatCallbackListener mHeartBeatCallbackListener) {
		this.mHeartBeatCallbackListener = mHeartBeatCallbackListener;
	}
}
