/*
 * Keeps one lazily created instance that drives a receive or send runnable over a socket the
 * caller supplies. Both start methods call run() directly, so they block the calling thread until
 * that transfer loop ends. sendBuf writes to the socket stored by startRcvRunnable, so that method
 * must be called first. stop2Runnable closes both runnables and drops the shared instance, so the
 * next getInstence builds a fresh one.
 */
package server;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

public class FastTrackDataSocket {

	private static FastTrackDataSocket mDataSocket;
	private RcvDataRunnable mRcvDataRunnable;
	private SendDataRunnable mSendDataRunnable;
	private static String TAG  = "FastTrackDataSocket";
	private Socket mSocket;

	private FastTrackListener mFastTrackListener;
	
	public static FastTrackDataSocket getInstence(){
		Log.e(TAG, "mDataSocket = "+mDataSocket);
		if(mDataSocket == null){
			mDataSocket = new FastTrackDataSocket();
		}
		return mDataSocket;
	}
	
	
	
	public void startRcvRunnable(Socket socket, TcpServerListener mDataListener){
		mSocket = socket;
		mRcvDataRunnable = new RcvDataRunnable();
		mRcvDataRunnable.setSocket(socket);
		mRcvDataRunnable.setBaseDataListener(mDataListener);
		mRcvDataRunnable.run();
	}
	
	public void startSendRunnable(Socket socket, TcpServerListener mDataListener, FastTrackListener mFastTrackListener, String filePath){
		mSendDataRunnable = new SendDataRunnable();
		mSendDataRunnable.setSocket(socket);
		mSendDataRunnable.setBaseDataListener(mDataListener);
		mSendDataRunnable.prepare(filePath);
		mSendDataRunnable.setFastTrackListener(mFastTrackListener);
		mSendDataRunnable.run();
	}
	
	/**
	 * Write errors are printed and swallowed, so the caller gets no sign that the write failed.
	 */
	public void sendBuf(byte[] buf){
		try {
			mSocket.getOutputStream().write(buf);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void stop2Runnable(){
		if(mRcvDataRunnable != null){
			mRcvDataRunnable.close();
			mRcvDataRunnable = null;
		}
		if(mSendDataRunnable != null){
			mSendDataRunnable.close();
			mSendDataRunnable = null;
		}
		if(mDataSocket != null){
			mDataSocket = null;
		}
	}
}
