package jieli.kay.devwlanctrl.threads;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import jieli.kay.devwlanctrl.debug.Jlog;

/**
 * One background thread reads from whatever socket stream addIns last supplied.
 */
public class ReceiveSocket {

	private onDataListener mListener;
	private RecviveDataThread mRecviveDataThread = new RecviveDataThread();
	private String TAG = "RcvSocketBufThread";

	public ReceiveSocket() {
		mRecviveDataThread.start();
	}

	public void setDataRcvListener(onDataListener ls) {
		mListener = ls;
	}

	public void addIns(Socket dSocket) {
		if (mRecviveDataThread != null && dSocket != null) {
			mRecviveDataThread.addIns(dSocket);
		}
	}

	/**
	 * The flag is checked only between reads, so the thread exits after the current blocking read
	 * returns.
	 */
	public void releaseRcvThread() {
		if (mRecviveDataThread != null) {
			mRecviveDataThread.isBreakRun = true;
			mRecviveDataThread = null;
		}
	}

	public interface onDataListener {
		void onDataReceived(boolean isRcving, byte[] data);
	}

	public class RecviveDataThread extends Thread {
		private InputStream mInputStream;
		private int lens;
		public boolean isBreakRun = false;

		public boolean addIns(Socket dSocket) {

			if (dSocket != null) {
				try {
					mInputStream = dSocket.getInputStream();
				} catch (IOException e) {
				}
			} else {
				return false;
			}
			return true;
		}

		@Override
		public void run() {
			// Each read delivers at most 5 KB; the stream is not reframed, so one callback may
			// hold part of a message or several.
			byte[] buffer = new byte[5 * 1024];

			while (true) {
				if (mInputStream == null) {
					SystemClock.sleep(100);
					continue;
				}
				if (isBreakRun)
					break;
				try {
					lens = mInputStream.read(buffer);
				} catch (IOException e) {
					Jlog.e("ReceiveSocket", "IOException exception => " + e);
					// isBreakRun is set only when a listener exists, so without one a failed
					// stream keeps throwing in a loop.
					if (mListener != null) {
						mListener.onDataReceived(false, null);
						isBreakRun = true;
					}
				}
				// lens keeps its old value after an exception, so a failed read can re-deliver the
				// previous buffer; reads under 24 bytes, including -1 at end of stream, are
				// dropped.
				if (lens >= 24) {
					byte[] temp = new byte[lens];
					System.arraycopy(buffer, 0, temp, 0, temp.length);
					if (mListener != null) {
						mListener.onDataReceived(true, temp);
					}
				}


				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					isBreakRun = true;
				}
			}
		}
	}
}
