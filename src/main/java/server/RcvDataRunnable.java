/*
 * Reads from a socket's input stream in chunks of up to 8 bytes and hands the first received chunk
 * to a TcpServerListener. setSocket must be called before run, because run reads from the stream
 * that setSocket caches. The loop ends at end of stream, on a read error, on an interrupt, after
 * close(), or right after data is delivered to a listener.
 */
package server;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class RcvDataRunnable implements Runnable {
	private static String TAG = "RcvDataRunnable";
	private boolean isStoped = false;
	private Socket socket;
	private int lens;
	private InputStream mInputStream = null;
	private static RcvDataRunnable mDataRunnable;
	private TcpServerListener mListener;
	private String ip;
	int i = 0;

	public static RcvDataRunnable getInstance() {
		if (mDataRunnable == null) {
			mDataRunnable = new RcvDataRunnable();
		}
		return mDataRunnable;
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
		try {
			mInputStream = this.socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setBaseDataListener(TcpServerListener mListener) {
		this.mListener = mListener;
	}

	public void run() {
		byte[] buffer = new byte[8];

		while (!this.isStoped && !this.isStoped) {
			try {
				lens = mInputStream.read(buffer);
			} catch (IOException e) {
				Log.e(TAG, "IOException exception => " + e);
				this.isStoped = true;
			}
			
			// A read of -1 at end of stream ends the loop.
			if (lens < 0) {
				this.isStoped = true;
			}
			if (lens > 0) {
				// Only the bytes actually read are copied, so a 3-byte read delivers a 3-byte
				// array and not the whole 8-byte buffer.
				byte[] temp = new byte[lens];
				System.arraycopy(buffer, 0, temp, 0, temp.length);
				if (this.mListener != null) {
					this.mListener.onDataReceived(this.ip, this.socket, temp);
					this.isStoped = true;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				this.isStoped = true;
			}
		}
	}

	public void close() {
		// Closing the socket's stream also makes a read blocked in run throw, which ends the loop.
		this.isStoped = true;
		try {
			if (mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException exception => " + e);
		}
	}
}
