/*
 * Streams a file over a socket in chunks of up to 1460 bytes and reports progress through a
 * FastTrackListener. Callers set the socket, call prepare with the file path, and then call run;
 * prepare records the file length and opens the file for reading only if it exists. run sends
 * until the recorded length is used up and reports completion only when the remaining count
 * reaches exactly zero. It then closes the file and flushes the stream. The listener field is
 * static, so setting it on one instance affects every instance.
 */
package server;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class SendDataRunnable implements Runnable {
	private static String TAG = "SendDataRunnable";
	private boolean isStoped = false;
	private Socket socket;
	private int lens;
	private OutputStream mOutputStream = null;
	private InputStream mInputStream = null;
	private static SendDataRunnable mDataRunnable;
	private TcpServerListener mListener;
	private String ip;
	private int perBytes = 1460;
	private byte[] perBuffer = new byte[perBytes];

	private boolean isStopSendAudioData;
	private RandomAccessFile mRandomAccessFile;
	private File mFile;
	private long sendFileLen = 0;
	private long datalen = 0;
	private byte[] buffer = null;

	private static FastTrackListener mFastTrackListener;

	public static SendDataRunnable getInstence() {
		if (mDataRunnable == null) {
			mDataRunnable = new SendDataRunnable();
		}
		return mDataRunnable;
	}

	public void setBaseDataListener(TcpServerListener mListener) {
		this.mListener = mListener;
	}
	
	public void setFastTrackListener(FastTrackListener mListener) {
		mFastTrackListener = mListener;
	}


	public void setSocket(Socket socket) {
		this.socket = socket;
		try {
			mOutputStream = this.socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing file has a length of 0, so run sends nothing but still reports completion.
	 */
	public void prepare(String filePath) {
		mFile = new File(filePath);
		sendFileLen = mFile.length();
		isStopSendAudioData = false;

		if (mFile.exists()) {
			try {
				mRandomAccessFile = new RandomAccessFile(mFile, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		Log.e(TAG, "prepare  filePath = " + filePath);
		Log.e(TAG, "prepare  sendFileLen = " + sendFileLen);
	}

	public void run() {
		if (socket != null) {
			datalen = sendFileLen;
			// Loops until the file length is consumed; without an output stream or open file it
			// stops early.
			while (0 < datalen) {
				if (mOutputStream != null && mRandomAccessFile != null) {
					// The last partial chunk gets a buffer of exactly its size; for example, a
					// 3000-byte file is sent as 1460, 1460 and then an 80-byte buffer.
					if (datalen < perBytes) {
						buffer = new byte[(int) datalen];
					} else {
						buffer = perBuffer;
					}
					try {
						lens = mRandomAccessFile.read(buffer);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						mOutputStream.write(buffer);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					datalen -= lens;
					
					if (mFastTrackListener != null) {
						// The callback gets the total length and the remaining count; after the
						// first chunk of a 3000-byte file, remain is 1540.
						mFastTrackListener.OnPushFileProgress(sendFileLen, datalen);
					}
				} else {
					break;
				}
			}
			
			if (datalen == 0) {
				if (mFastTrackListener != null) {
					mFastTrackListener.OnPushFileFinished();
				}
			}
			
			try {
				// the file is never opened when it does not exist
				if (mRandomAccessFile != null) {
					mRandomAccessFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			close();
		}
	}

	public void close() {
		try {
			if (mOutputStream != null) {
				mOutputStream.flush();
				mOutputStream = null;
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException exception => " + e);
		}
	}
}
