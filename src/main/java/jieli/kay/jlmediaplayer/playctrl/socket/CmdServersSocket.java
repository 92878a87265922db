/*
 * Singleton TCP listener on port 1234 for command clients. startServer stores the callback, binds
 * the port and starts a background accept loop. Each accepted connection gets its own started
 * CmdThread and is registered in CmdSocketManager under its host address with status Idle.
 * stopServer raises the stop flags, closes every client and the listening socket, and clears the
 * singleton so the next getInstance builds a new server.
 */
package jieli.kay.jlmediaplayer.playctrl.socket;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import jieli.kay.jlmediaplayer.playctrl.thread.CmdThread;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

public class CmdServersSocket implements IPlayersCommon{
	private final String	TAG = this.getClass().getSimpleName();
	private static CmdServersSocket socketServer = null;
	private ServerSocket serverSocket = null;
	/**
	 * Only stopServer sets these flags; the accept loop ends when either one is true.
	 */
	private boolean allThreadStop = false;
	private boolean stopFlag = false;
	private CmdSocketManager mCmdSocketManager; 
	public interface CmdClientDataCallBack {
		public void getClientData(Message msg ,Socket socket);
	}
	private CmdClientDataCallBack mCmdClientDataCallBack;
	public  synchronized static CmdServersSocket getInstance() {
		if (socketServer == null) {
			socketServer = new CmdServersSocket();
		}
		return socketServer;
	}
	public void startServer(CmdClientDataCallBack cmdClientDataCallBack)
	{
		mCmdClientDataCallBack = cmdClientDataCallBack;
		try {
			this.mCmdSocketManager = CmdSocketManager.getInstence();
			// If binding fails, the IOException is only printed, serverSocket stays null and no
			// accept thread is started.
			serverSocket = new ServerSocket(1234);		
			Log.d(TAG, "Create CmdServerSocket success!");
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
		if (mCmdSocketManager != null) {
			mCmdSocketManager.closeSocket();
		}
		if (serverSocket != null) {
			try {
				// Closing the listening socket makes a blocked accept throw. The loop catches that
				// exception, then sees the raised flags and exits.
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		socketServer = null;
	}
	private Runnable waitClientConnection = new Runnable() {
		public void run() {
			while (!stopFlag && !allThreadStop) {
				if (serverSocket != null) {
					try {
						Log.d(TAG, "cmd serverSocket waiting!");
						Socket mSocket = serverSocket.accept();

						//cmd thread manager
						CmdThread mCmdThread = new CmdThread(mSocket, mCmdClientDataCallBack);
						mCmdThread.start();

						Log.i(TAG, "cmd serverSocket accept:" + mSocket.getInetAddress().getHostAddress() + " port:" + mSocket.getPort());
						// The key is only the host address, so a second connection from the same
						// address overwrites the earlier socket, thread and status in the
						// manager's maps.
						mCmdSocketManager.putSocket(mSocket.getInetAddress().getHostAddress(), mSocket,mCmdThread,PlayStatus.Idle);
						SystemClock.sleep(50);	
						Log.i(TAG,"cmd Socket size:"+mCmdSocketManager.getClientNum());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					Log.e(TAG, "cmd serverSocket is null!");
				}
			}
			Log.e(TAG, "Wating Thread is exit! and stopFlag:" + stopFlag);
		}
	};
	public ServerSocket getServerSocket() {
		return serverSocket;
	}
}
