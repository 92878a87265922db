/*
 * Writes queued byte arrays to a socket's output stream, in order, on one background thread.
 * addBuf queues data under the mBufList lock and notifies. The thread waits while the queue is
 * empty, takes the head, writes and flushes it, and tells onDataListener whether the write
 * succeeded. Data is refused until addOuts has supplied a stream, and a failed write ends the
 * thread.
 */
package jieli.kay.devwlanctrl.threads;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class SendSocket{
	
	private SendDataThread mSendDataThread;
	private onDataListener mListener;
	private String TAG = "SendSocketBufThread";

	public SendSocket() {
		mSendDataThread = new SendDataThread();
		mSendDataThread.start();
	}

	public void setDataSendListener(onDataListener ls) {
		mListener = ls;
	}
	
	public void addOuts(Socket socket){
		if(mSendDataThread != null && socket != null){
			mSendDataThread.addOuts(socket);
		}
	}
	
	public void addBuf(byte[] value) {
		// The boolean from addData is dropped, so data passed before addOuts is not queued and the
		// caller is not told.
		mSendDataThread.addData(value);
	}
	

	/**
	 * Sets the flag and wakes a thread waiting on the empty queue so that it exits.
	 */
	public void releaseSendSocket() {
		if (mSendDataThread != null) {
			mSendDataThread.mBreakFlag  = true ;
			synchronized (mSendDataThread.mBufList) {
				mSendDataThread.mBufList.notify();
			}
			mSendDataThread = null;
		}
	}

	public interface onDataListener {
		void onDataSended(boolean isSend, byte[] data);
	}



	public class SendDataThread extends Thread {

		private ArrayList<byte[]> mBufList = null;
		private byte[]            buf;
		private OutputStream          os;
		private boolean               mBreakFlag = false;
		
		public SendDataThread() {
			if (mBufList == null) {
				mBufList = new ArrayList<byte[]>();
			}
		}

		public void addOuts(Socket socket){
			try {
				os = socket.getOutputStream();
			} catch (IOException e) {
			}
		}
		
		public boolean addData(byte[] value){
			this .buf = value ;
			if (os == null) {
				return false;
			} else {
				synchronized (mBufList) {
					mBufList.add(buf);
					mBufList.notify();
					return true;
				}
			}
		}

		public void removeLastBuf() {
			buf = mBufList.get(0);
			mBufList.remove(0);
		}

		@Override
		public void run() {
			while(true){
				byte[] buf = null;
				synchronized (mBufList) {
					if (mBufList.size() <= 0 && !mBreakFlag) {
						try {
							mBufList.wait();
						} catch (InterruptedException e) {
							if (mListener != null) {
								mListener.onDataSended(false, buf);
							}
						}
					}
					// The size is checked again because the wait can end through release or an
					// interrupt with nothing queued.
					if (mBufList.size() > 0) {
						buf = mBufList.get(0);
						mBufList.remove(0);
					}
				}
				// The flag is checked after the lock is released, so on release any data already
				// dequeued or still queued is left unsent.
				if(mBreakFlag) break ;
				if (os != null && buf != null) {
					try {
						os.write(buf);
						os.flush();

						if (mListener != null) {
							
							mListener.onDataSended(true, buf);
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (mListener != null) {
							mListener.onDataSended(false, buf);
						}
						// After a failed write, the flag stops the loop at its next pass, so later
						// data is never written.
						cancel();
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
						cancel();
					}
				}
			}
		}

		public void cancel() {
			mBreakFlag = true;
		}
		
	}

}
