/*
 * Opens one TCP connection on a background thread and reports the outcome through SocketListener.
 * The two-argument constructor starts ConnectThread at once. The thread loops until a listener is
 * set, then makes one blocking connect attempt. It calls OnSocketConnected on success or
 * OnSocketDisconnected on IOException, and finishes either way. The no-argument constructor starts
 * nothing.
 */
package jieli.kay.devwlanctrl.threads;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import jieli.kay.devwlanctrl.debug.Jlog;

public class ConnectSocket {

	private ConnectThread		mConnectThread;

	public ConnectSocket() {
		
	}

	public ConnectSocket(String ip, int port) {
		mConnectThread = new ConnectThread(ip, port);
		mConnectThread.start();
	}

	public void setSocketListener(SocketListener ls){
		mSocketListener = ls;
	}
	
	public void releaseConnThread() {
		if (mConnectThread != null) {
			// Clearing the flag only stops the loop before a connect attempt; it does not
			// interrupt a connect that is already blocking.
			mConnectThread.isConnected = false;
			mConnectThread = null;
		}

	}

	private SocketListener		mSocketListener;

	public interface SocketListener {

		public void OnSocketConnected(final Socket socket);

		public void OnSocketDisconnected(final Socket socket, IOException e);
	}

	public class ConnectThread extends Thread {

		private Socket				mSocket;
		private boolean				isConnected	= true;

		private String				mIp;
		private int					mPort;

		private InetSocketAddress	connectSocket;

		public ConnectThread(String ip, int port) {
			this.mIp = ip;
			this.mPort = port;
			mSocket = new Socket();
		}

		public void run() {

			while (isConnected) {
				if (mIp != null && mPort > 0) {
					if (connectSocket == null) {
						connectSocket = new InetSocketAddress(mIp, mPort);
					}
					try {
						if (mSocket != null && !mSocket.isClosed() && mSocketListener != null && connectSocket != null) {
							mSocket.setKeepAlive(true);
							mSocket.setTcpNoDelay(true);
							// Linger on with a zero timeout makes close() reset the connection
							// instead of shutting it down gracefully.
							mSocket.setSoLinger(true, 0);
							mSocket.connect(connectSocket);
							if (mSocket.isConnected()) {
								mSocketListener.OnSocketConnected(mSocket);
								isConnected = false;
								SystemClock.sleep(100);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						Jlog.e("connectsocket", "IOException exception connectSocket => " + e);
						mSocketListener.OnSocketDisconnected(mSocket, e);
						isConnected = false;
						return;
					}

				}
			}
		}
	}

}
