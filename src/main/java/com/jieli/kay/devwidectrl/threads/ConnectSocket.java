/*
 * Opens a TCP connection on a background thread and reports the outcome through SocketListener.
 * The two-argument constructor starts ConnectThread immediately, and the thread keeps looping
 * without connecting until setSocketListener supplies a listener. It then makes one connect
 * attempt with a 3-second timeout. Success hands the connected Socket to OnSocketConnected,
 * failure passes the exception to OnSocketDisconnected, and either way the loop ends.
 */
package com.jieli.kay.devwidectrl.threads;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectSocket {

    private ConnectThread mConnectThread;
    private SocketListener mSocketListener;

    public ConnectSocket() {
    }

    public ConnectSocket(String ip, int port) {
        mConnectThread = new ConnectThread(ip, port);
        mConnectThread.start();
    }

    public void setSocketListener(SocketListener mListener) {
        mSocketListener = mListener;
    }

    /**
     * Clearing the flag makes a thread still waiting for a listener exit; a connect already in
     * progress is not interrupted and can still call the listener.
     */
    public void releaseConnThread() {
        if (mConnectThread != null) {
            mConnectThread.isConnected = false;
            mConnectThread = null;
        }
    }

    public class ConnectThread extends Thread {
        private Socket mSocket;
        private String mIp;
        private int mPort;
        /**
         * The loop flag is cleared after one attempt or by releaseConnThread.
         */
        private boolean isConnected = true;

        private InetSocketAddress connectSocket;


        public ConnectThread(String ip, int port) {
            this.mIp = ip;
            this.mPort = port;
            mSocket = new Socket();
        }

        public void run() {
            while (isConnected) {
                if (mIp == null || mPort <= 0) {
                    continue;
                }

                // The address is created once and reused across passes; building InetSocketAddress
                // from a host name may resolve it.
                if (connectSocket == null) {
                    connectSocket = new InetSocketAddress(mIp, mPort);
                }
                try {

                    if (mSocket != null && !mSocket.isClosed() && mSocketListener != null
                            && connectSocket != null) {
                        mSocket.setKeepAlive(true);
                        mSocket.setTcpNoDelay(true);
                        Log.e("LAN ConnectSocket", " SOCKET :" + mSocket);

                        // Blocks for at most 3000 ms, and a timeout arrives as a
                        // SocketTimeoutException, which the IOException catch handles.
                        mSocket.connect(connectSocket, 3000);
                        if (mSocket.isConnected()) {
                            mSocketListener.OnSocketConnected(mSocket);
                            isConnected = false;
                            SystemClock.sleep(100);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("LAN ConnectSocket", "IOException exception connectSocket => " + e);
                    mSocketListener.OnSocketDisconnected(mSocket, e);
                    isConnected = false;
                }
            }

        }
    }

    /**
     * Both callbacks run on the connect thread, not on the caller's thread.
     */
    public interface SocketListener {
        void OnSocketConnected(Socket socket);

        void OnSocketDisconnected(Socket socket, IOException e);
    }
}
