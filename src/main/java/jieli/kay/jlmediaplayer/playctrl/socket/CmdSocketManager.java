/*
 * Singleton registry of command clients, keyed by host address string, kept in four parallel maps:
 * socket, CmdThread, PlayStatus and client name. The command server adds an entry on each accept,
 * and SyncStatistics reads the client count and IP list. closeSocket tears everything down: it
 * closes the sockets, stops the threads, nulls two of the maps and clears the static instance.
 * After that, getInstence builds a fresh, empty manager, while callers holding the old one get -1,
 * null or no-ops. Every public method is synchronized on the instance.
 */
package jieli.kay.jlmediaplayer.playctrl.socket;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jieli.kay.jlmediaplayer.playctrl.thread.CmdThread;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

public class CmdSocketManager implements IPlayersCommon {

	private static CmdSocketManager mSocketManager = null;
	private final String TAG = getClass().getSimpleName();

	private HashMap<String, Socket> socketList = new HashMap<String, Socket>();
	private HashMap<String, CmdThread> mCmdThreadList = new HashMap<String, CmdThread>();
	private HashMap<String, PlayStatus> playStatusList = new HashMap<String, PlayStatus>();
	/**
	 * The remove and close methods clear only the first three maps, so a client's name stays here
	 * after its connection is gone.
	 */
	private HashMap<String, String> clientNameList = new HashMap<String, String>();
	
	public static CmdSocketManager getInstence() {
		if (mSocketManager == null) {
			mSocketManager = new CmdSocketManager();
		}

		return mSocketManager;
	}

	/**
	 * Returns false only after closeSocket has nulled the socket and thread maps; otherwise it
	 * always returns true.
	 */
	public synchronized boolean putSocket(String key, Socket socket, CmdThread cmdThread, PlayStatus playStatus) {
		boolean result = false;
		Log.d(TAG, "CmdSocketManager add client:" + key);
		if (socketList != null && mCmdThreadList != null && playStatusList != null) {
			addItem(key, socket, cmdThread, playStatus);
			result = true;
		}
		return result;
	}
	public synchronized void putClientName(String key, String name){
		if (clientNameList != null) {
			clientNameList.put(key, name);
		}
	}
	public synchronized String getClientName(String key){
		if (clientNameList != null) {
			if (clientNameList.get(key) != null) {
				return clientNameList.get(key);
			}
		}
		return null;
	}
	/**
	 * Null arguments are skipped and keep whatever the key already maps to. For example,
	 * putSocket(ip, s, null, Idle) updates the socket and status but keeps the previous thread.
	 */
	private void addItem(String key, Socket socket, CmdThread cmdThread, PlayStatus playStatus) {
		if (socket != null) {
			socketList.put(key, socket);
			Log.d(TAG, "addItem:" + socketList.size());
		}
		Log.d(TAG, "addItem:::" + socketList.size());
		if (cmdThread != null) {
			mCmdThreadList.put(key, cmdThread);
		}
		if (playStatus != null) {
			playStatusList.put(key, playStatus);
		}
	}

	private synchronized void removeItem(String key) {
		socketList.remove(key);
		mCmdThreadList.remove(key);
		playStatusList.remove(key);
		}

	/**
	 * The socket close and the thread stop share one try block, so if close throws, the thread is
	 * not stopped. The entries are still removed and true is returned.
	 */
	public synchronized boolean removeSocket(String key) {
		boolean result = false;
		Log.d(TAG, "Cmd ClientSocketManager remove client:" + key);
		if (socketList != null && mCmdThreadList != null && playStatusList != null) {
			try {
				if (socketList.get(key) != null) {
					socketList.get(key).close();
				}
				if (mCmdThreadList.get(key) != null) {
					mCmdThreadList.get(key).stopRunning(true);
					mCmdThreadList.get(key).interrupt();
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
			removeItem(key);
			result = true;
		}
		return result;
	}

	/**
	 * Stops and removes the thread first. If the socket close throws, this returns false and
	 * leaves the socket and status entries in place.
	 */
	public synchronized boolean closeClient(String key) {
		Log.d(TAG, "Cmd ClientSocketManager close Client:" + key);

		if (mCmdThreadList != null && mCmdThreadList.get(key) != null) {
			mCmdThreadList.get(key).stopRunning(true);
			mCmdThreadList.get(key).interrupt();
			mCmdThreadList.remove(key);
		}
		if (socketList != null && socketList.get(key) != null) {
			try {
				socketList.get(key).close();
				socketList.remove(key);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		if (playStatusList != null) {
			playStatusList.remove(key);
		}
		return true;
	}

	/**
	 * Interrupts and stops only threads that are still alive. clientNameList is left untouched,
	 * and playStatusList is cleared rather than nulled.
	 */
	public synchronized void closeSocket() {

		if (socketList != null && mCmdThreadList != null && playStatusList != null) {
			for (Map.Entry<String, Socket> map : socketList.entrySet())
				try {
					if (map.getValue() != null)
						map.getValue().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			for (Map.Entry<String, CmdThread> map : mCmdThreadList.entrySet())
				if (map.getValue() != null) {
					if (map.getValue().isAlive()) {
						map.getValue().interrupt();
						map.getValue().stopRunning(true);
					}
				}
			socketList = null;
			mCmdThreadList = null;
			mSocketManager = null;
			playStatusList.clear();;

		}
	}

	public synchronized Socket getSocket(String key) {
		// These also require the static instance, so on a manager torn down by closeSocket they
		// return null, or do nothing for setPlayStatus, until getInstence creates a new one.
		if (mSocketManager != null && socketList != null) {
			return socketList.get(key);
		}
		return null;
	}

	public synchronized CmdThread getThread(String key) {
		if (mCmdThreadList != null && mSocketManager != null) {
			return mCmdThreadList.get(key);
		}
		return null;
	}
	public synchronized int getClientNum() {

		// -1 means torn down, which callers can tell apart from 0, meaning no clients.
		if (socketList != null )
		return socketList.size();
		else
			return -1;
	}
	/**
	 * Returns a new list of the current keys, or null after closeSocket.
	 */
	public synchronized List<String> getSocketIPList() {
		List<String> socketiplist = null;
		socketiplist = new ArrayList<String>();
		if (socketList != null) {
			Log.d(TAG,"socketList="+socketList.size());

			for (Map.Entry<String, Socket> map : socketList.entrySet()){
				socketiplist.add(map.getKey());
			}
		} else
			socketiplist = null;
		return socketiplist;
	}
	public synchronized void setPlayStatus(String key, PlayStatus status) {
		if (playStatusList != null && mSocketManager != null)
			playStatusList.put(key, status);
	}

	public synchronized PlayStatus getPlayStatus(String key) {
		if (playStatusList != null && mSocketManager != null)
			return playStatusList.get(key);
		return null;
	}
}
