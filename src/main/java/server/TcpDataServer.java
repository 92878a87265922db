/*
 * Accepts TCP connections on a background thread and records each client socket under its host
 * address in a TcpDataServerManager. startServer opens the listening socket and starts that
 * thread. Each accepted socket replaces and closes any earlier socket from the same address, and
 * the listener is then told through onClientAdded. stopServer sets both stop flags and calls
 * clear, which drops the manager and closes the listening socket so that a blocked accept returns.
 */
package server;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpDataServer {

	private int DATA_PORT = 4545;
	private boolean stopFlag = false;
	private boolean allThreadStop = false;
	
	private static final String TAG = "TcpDataServer";
	private ServerSocket serverSocket;
	private TcpServerListener listener;
	public Object mManagerLocker = new Object();
	public static TcpDataServer mTcpDataServer = null;
	private TcpDataServerManager mManager;

	/****** new Thread ********/

	private Runnable waitClientConnection = new Runnable() {
		public void run() {

			while (!stopFlag && !allThreadStop) {

				if (serverSocket != null) {
					try {
						Log.d(TAG, "DataServerSocket waiting...");
						Socket socket = serverSocket.accept();
						String key = socket.getInetAddress().getHostAddress();
						Log.d(TAG, "!!!!!!!!!!!!Data serverSocket accept new socket:\n" + socket.toString());
						
						synchronized (mManagerLocker) {
							if (mManager == null) {
								// The continue goes back to the loop check, so once the server is
								// stopped the thread exits without notifying the listener.
								socket.close();
								continue;
							}
							// removeClient closes the old socket before the new one is stored, so
							// one address maps to at most one socket.
							if(mManager.getClient(key) != null){
								mManager.removeClient(key);
							}
							mManager.addClient(key, socket); // 保存Socket对象
						}

						// 只有每次Socket返回后才调用成功，返回一次调用一次
						listener.onClientAdded(key, socket);
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else
					Log.e(TAG, "data serverSocket is null!");
			}
			Log.e(TAG, "Wating Thread is exit! and stopFlag:" + stopFlag);
		}

	};

	/************************* method ***********************/

	public TcpDataServer(TcpServerListener listener) {
		mManager = new TcpDataServerManager();
		this.listener = listener;
	}
	
	public static synchronized TcpDataServer getInstance(TcpServerListener listener) {
		if (mTcpDataServer == null) {
			mTcpDataServer = new TcpDataServer(listener);
		}
		return mTcpDataServer;
	}
	
	private void clear() {
		// mManager becomes null, so an accept completing after this closes its socket
		// in the accept thread.
		synchronized (mManagerLocker) {
			mManager = null;
		}
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Clearing the static field lets getInstance build a new server, with a new manager, after
		// a stop.
		mTcpDataServer = null;
	}

	public void startServer(int port) {
		try {
			serverSocket = new ServerSocket(port);
			Log.d(TAG, "Create DataServerSocket success!");
			new Thread(waitClientConnection).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopServer() {
		Log.e(TAG, "STOP DATA SERVER !");
		stopFlag = true;
		allThreadStop = true;
		clear();
	}
}
