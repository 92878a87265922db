/*
 * Keeps one shared registry that maps each client key to its Socket and its DataThread, so callers
 * can store, look up, count, list and shut down client connections. The two maps use the same keys
 * but are filled separately: addItem stores only non-null values, so a key can be present in one
 * map and absent from the other. Every public method is synchronized on the instance, so access to
 * both maps is serialized. closeAllClients closes and stops everything, clears both maps and nulls
 * the static instance, so the next getInstence call builds a fresh manager.
 */
package jieli.kay.jlmediaplayer.playctrl.socket;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jieli.kay.jlmediaplayer.playctrl.base.BaseThread;
import jieli.kay.jlmediaplayer.playctrl.thread.DataThread;

public class DataSocketManager {
    private final String TAG = getClass().getSimpleName();
    private static DataSocketManager mSocketManager = null;
    private HashMap<String, Socket> socketList;
    private HashMap<String, DataThread> threadList;

    /**
     * Creates the instance lazily on the first call, and again after closeAllClients has set the
     * static field to null.
     */
    public static DataSocketManager getInstence() {
        if (mSocketManager == null) {
            mSocketManager = new DataSocketManager();
        }
        return mSocketManager;
    }

    public DataSocketManager() {
        socketList = new HashMap<String, Socket>();
        threadList = new HashMap<String, DataThread>();
    }

    /**
     * The constructor creates both maps and no shown code sets them to null, so this returns true
     * even when the socket and thread are both null and nothing is stored.
     */
    public synchronized boolean putSocket(String key, Socket mSocket, DataThread thread) {
        boolean isAdd = false;
        Log.d(TAG, "DataSocketManager add client:" + key);
        if (socketList == null || threadList == null) {
            isAdd = false;
        } else {
            isAdd = true;
            addItem(key, mSocket, thread);
        }
        return isAdd;
    }

    /**
     * Storing an existing key replaces the earlier socket or thread without closing or stopping
     * it.
     */
    private synchronized void addItem(String key, Socket mSocket, DataThread thread) {
        Log.d(TAG, "addItem=");
        if (mSocket != null) {
            socketList.put(key, mSocket);
        }
        if (thread != null) {
            threadList.put(key, thread);
        }
    }

    /**
     * Stops the thread before closing the socket. The interrupt wakes the thread if it is sleeping
     * or waiting, so its loop can see the stop flag.
     */
    public synchronized void closeClient(String key) {
        if (threadList != null) {
            if (threadList.get(key) != null) {
                threadList.get(key).stopRunning(true);
                threadList.get(key).interrupt();
            }
            // Removing a key that is not present does nothing, so this is safe to call for unknown
            // clients.
            threadList.remove(key);
        }
        if (socketList != null) {
            try {
                if (socketList.get(key) != null) {
                    socketList.get(key).close();
                    // The entry is removed only after close succeeds; if close throws, the socket
                    // stays in the map.
                    socketList.remove(key);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike closeClient, this leaves the thread entry alone. It drops the socket key even when
     * close throws, and returns true whenever the map exists.
     */
    public synchronized boolean removeSocket(String key) {
        boolean result = false;
        Log.d(TAG, "DataSocketManager remove socket:" + key);
        if (socketList == null) {
            result = false;
        } else {
            try {
                if (socketList.get(key) != null) {
                    socketList.get(key).close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            socketList.remove(key);
            result = true;
        }
        return result;
    }

    /**
     * Closes all sockets before stopping the threads. Threads that have already finished are
     * skipped.
     */
    public synchronized void closeAllClients() {
        if (socketList != null && !socketList.isEmpty()) {
            Iterator<Entry<String, Socket>> iter_socket = socketList.entrySet().iterator();
            while (iter_socket.hasNext()) {
                Map.Entry<String, Socket> entry = (Entry<String, Socket>) iter_socket
                        .next();
                try {
                    if (entry.getValue() != null) {
                        entry.getValue().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (socketList != null && !threadList.isEmpty()) {
            Iterator<Entry<String, DataThread>> iter = threadList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DataThread> entry = (Entry<String, DataThread>) iter
                        .next();
                if (entry.getValue() != null && entry.getValue().isAlive()) {
                    entry.getValue().stopRunning(true);
                    entry.getValue().interrupt();
                }
            }
        }

        // After the maps are cleared and the static field is nulled, getSocket and getThread
        // return null even on an old reference to this instance.
        socketList.clear();
        threadList.clear();
        mSocketManager = null;
    }

    /**
     * Returns null for an unknown key, and also for any key once closeAllClients has nulled the
     * static instance.
     */
    public synchronized Socket getSocket(String key) {
        Socket mSocket = null;
        if (mSocketManager == null || socketList == null) {
            mSocket = null;
        } else {
            mSocket = socketList.get(key);
        }
        return mSocket;
    }

    public synchronized BaseThread getThread(String key) {
        BaseThread mThread = null;
        if (threadList == null || mSocketManager == null) {
            mThread = null;
        } else {
            mThread = threadList.get(key);
        }
        return mThread;
    }

    /**
     * Counts only socket entries, so threads stored without a socket are not counted. It returns
     * -1 only if the socket map is null.
     */
    public synchronized int getClientNum() {
        return socketList != null ? socketList.size() : -1;
    }

    /**
     * Returns the keys of the socket map in HashMap order, which is unspecified. It returns null
     * only when that map is null.
     */
    public synchronized List<String> getSocketIPList() {
        List<String> mIPList = new ArrayList<String>();
        if (socketList != null) {
            Iterator<Entry<String, Socket>> i_mSocket = socketList.entrySet()
                    .iterator();
            while (i_mSocket.hasNext()) {
                Map.Entry<String, Socket> entry = (Entry<String, Socket>) i_mSocket
                        .next();
                mIPList.add(entry.getKey());
            }
        } else {
            mIPList = null;
        }
        return mIPList;
    }
}
