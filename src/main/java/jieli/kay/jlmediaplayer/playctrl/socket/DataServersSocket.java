/*
 * Singleton TCP listener on port 5678 for data connections, started and stopped like the command
 * server. For each accepted connection it first drops any socket already registered for the same
 * host address. It then registers the new socket with DataSocketManager, together with a new
 * DataThread unless one is still registered for that address. Finally it passes a Message with
 * what 3 and the socket to the callback on the accept thread. stopServer closes all clients
 * through closeAllClients, then the listening socket, and clears the singleton.
 */
package jieli.kay.jlmediaplayer.playctrl.socket;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import jieli.kay.jlmediaplayer.playctrl.thread.DataThread;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

public class DataServersSocket implements IPlayersCommon{
	private final String	TAG = this.getClass().getSimpleName();
	private static DataServersSocket socketServer = null;
	private ServerSocket serverSocket = null;
	private boolean allThreadStop = false;
	private boolean stopFlag = false;
	private DataSocketManager mDataSocketManager; 
	public interface DataClientDataCallBack {
		public void getClientData(Message msg ,Socket socket);
	}
	private DataClientDataCallBack mDataClientDataCallBack;
	public  synchronized static DataServersSocket getInstance() {
		if (socketServer == null) {
			socketServer = new DataServersSocket();
		}
		return socketServer;
	}
	public void startServer(DataClientDataCallBack dataClientDataCallBack)
	{
		mDataClientDataCallBack = dataClientDataCallBack;
		try {
			this.mDataSocketManager = DataSocketManager.getInstence();
			serverSocket = new ServerSocket(5678);		
			Log.d(TAG, "Create DataServerSocket success!");
			new Thread(waitClientConnection).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void stopServer()
	{
		stopFlag=true;
		allThreadStop=true;
		clear();
	}
	private void clear()
	{
		if (mDataSocketManager != null) {
			mDataSocketManager.closeAllClients();
		}
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		socketServer = null;
	}
	
	/**
	 * Acts only when a socket is already registered for the key. It logs that socket's remote port
	 * before asking the manager to remove it.
	 */
	private void removeExist(String key) {
		if (mDataSocketManager.getSocket(key) != null) {
			Log.w(TAG, "removeExist! " + key + ", result="
					+ mDataSocketManager.getSocket(key).getPort());
			mDataSocketManager.removeSocket(key);
		}
	}
	
	private Runnable waitClientConnection = new Runnable() {
		public void run() {
			while (!stopFlag && !allThreadStop) {
				if (serverSocket != null) {
					try {
						Log.d(TAG, "DataServerSocket waiting...");
						Socket mSocket = serverSocket.accept();
						String ipString = mSocket.getInetAddress().getHostAddress();

						Log.v(TAG,"!!!!!!!!!!!!Data serverSocket accept new socket:"+mSocket.toString());

						removeExist(ipString);

						// The new socket goes in with a null thread only when a thread is still
						// registered for the address after removeExist. Otherwise a DataThread is
						// built for this socket; this method does not call start() on it.
						if (mDataSocketManager.getThread(ipString) != null) {
							Log.d(TAG, "socket exist."+ipString+" getPort="+mSocket.getPort());
							mDataSocketManager.putSocket(ipString, mSocket, null);
						} else {
							DataThread mDataThread = new DataThread(mSocket, mDataClientDataCallBack);
							mDataSocketManager.putSocket(ipString, mSocket, mDataThread);
						}
						
						// The callback runs synchronously on the accept thread, so the next accept
						// waits until it returns.
						Message msg = Message.obtain();
						msg.what = 3;
						mDataClientDataCallBack.getClientData(msg, mSocket);

						Log.i(TAG,"Data Socket size:"+mDataSocketManager.getClientNum());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					Log.e(TAG, "data serverSocket is null!");
				}
				
			}
			Log.e(TAG, "Wating Thread is exit! and stopFlag:" + stopFlag);
		}
	};
	public ServerSocket getServerSocket() {
		return serverSocket;
	}
}
