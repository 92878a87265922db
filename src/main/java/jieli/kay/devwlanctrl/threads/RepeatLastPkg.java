/*
 * Watches a single stored package and reports it as overdue through onStorePkgListener. A thread
 * started by the constructor wakes every 100 ms. Under a lock shared with setRepeatClass, it calls
 * onRepeatFailed when the package's refresh time is at least the repeat interval old, which is
 * 3000 ms unless another value is given.
 */
package jieli.kay.devwlanctrl.threads;

import jieli.kay.devwlanctrl.db.data.StorePkg;

public class RepeatLastPkg {


	private RepeatPkgThread mRepeatPkgThread;
	private onStorePkgListener mRepeatPkgListener;
	private Object mLocker = new Object();

	public RepeatLastPkg() {
		mRepeatPkgThread = new RepeatPkgThread();
		mRepeatPkgThread.start();
	}
	
	public RepeatLastPkg(long mRepeatPkgtime) {
		mRepeatPkgThread = new RepeatPkgThread(mRepeatPkgtime);
		mRepeatPkgThread.start();
		mRepeatPkgThread.setRepeatPkgTime(mRepeatPkgtime);
	}
	
	/**
	 * Set this before storing a package, because the check calls the listener without a null test.
	 */
	public void setOnRepeatPkgListener(onStorePkgListener ls) {
		mRepeatPkgListener = ls;
	}
	
	public void setRepeatPkgtime(long time) {
		mRepeatPkgThread.setRepeatPkgTime(time);
	}
	
	public void setRepeatClass(StorePkg mStorePkg) {
		mRepeatPkgThread.setRepeatPkg(mStorePkg);
	}


	public interface onStorePkgListener {

		void onRepeatSuccessed(StorePkg Pkg, int repeatTime);

		void onRepeatFailed(StorePkg Pkg, int repeatTime);

	}

	public class RepeatPkgThread extends Thread {

		private StorePkg pkg;
		private long initRepeatTime = 3 * 1000;
		private int failedtt;
		private int repeatTime;
		private String TAG = "RepeatPkgThread";
		private boolean isRun = true;
		private Object obj = new Object();

		public RepeatPkgThread() {
		}
		public RepeatPkgThread(long time) {
			initRepeatTime = time;
		}

		public void setRepeatPkgTime(long time) {
			initRepeatTime = time;
		}

		public void setRepeatPkg(StorePkg mStorePkg) {
			synchronized (obj) {
				pkg = mStorePkg;
			}
		}


		public void run() {
			while (isRun) {
					synchronized (obj) {
						if (pkg != null) {
							// The check repeats on every tick. With a refresh time of 10000 and a
							// 3000 ms interval, it fires on each tick from 13000 on, until the
							// package is replaced or its refresh time moves.
							if ((System.currentTimeMillis() - pkg.getRefreshTime()) >= initRepeatTime) {
								repeatTime = pkg.getRepeatTime();
								mRepeatPkgListener.onRepeatFailed(pkg, repeatTime++);

							}
						}

					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						isRun = false;
					}
				}
		}

	}

}
