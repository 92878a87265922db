/*
 * Reads a socket's input stream on a background thread and hands each chunk to onDataListener. The
 * thread starts with the object and idles in 100 ms steps until addIns supplies a stream. It then
 * reads up to 5 KB per call, passes on a copy sized to the bytes read, and pauses 10 ms between
 * reads. End of stream is reported as onDataReceived(false, null) and ends the thread.
 */
package jieli.kay.devwlanctrl.threads;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import jieli.kay.devwlanctrl.debug.Jlog;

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

	public void releaseRcvThread() {
		// The flag is checked only between reads, so a thread blocked in read() exits only after
		// the next data, end of stream or error.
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
			byte[] buffer = new byte[5 * 1024];

			while (true) {
				if (isBreakRun)
					break;
				if (mInputStream == null) {
					SystemClock.sleep(100);
					continue;
				}
				try {
					lens = mInputStream.read(buffer);
				} catch (IOException e) {
					Jlog.e("ReceiveSocket", "IOException exception => " + e);
					lens = 0;
					if (mListener != null) {
						mListener.onDataReceived(false, null);
						isBreakRun = true;
					}
				}
				// lens is cleared after an exception, so a failed read delivers nothing; -1 at end
				// of stream reports the failure and stops the thread.
				if (lens > 0) {
					// A copy of exactly lens bytes is delivered because buffer is reused; a read
					// of 100 bytes gives a 100-byte array.
					byte[] temp = new byte[lens];
					System.arraycopy(buffer, 0, temp, 0, temp.length);
					if (mListener != null) {
						mListener.onDataReceived(true, temp);
					}
				} else if (lens < 0) {
					if (mListener != null) {
						mListener.onDataReceived(false, null);
					}
					isBreakRun = true;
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
