/*
 * Maps client host addresses to their sockets in a HashMap, so each address holds at most one
 * entry, and removing an entry closes its socket before dropping it.
 */
package server;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

public class TcpDataServerManager {
	private HashMap<String, Socket> clientIpLs;
	private static TcpDataServerManager mSocketManager;

	public TcpDataServerManager() {
		clientIpLs = new HashMap<String, Socket>();
	}
	
	public static TcpDataServerManager getInstence(){
		if(mSocketManager == null){
			mSocketManager = new TcpDataServerManager();
		}
		return mSocketManager;
	}

	public void addClient(String ip, Socket s) {
		clientIpLs.put(ip, s);
	}

	public int getClientCount() {
		return clientIpLs.size();
	}

	public Socket getClient(String ip){
		return clientIpLs.get(ip);
	}
	
	public void removeClient(String ip) {
		try {
			// The key must be present, because get returns null for a missing key; TcpDataServer
			// checks getClient before calling this.
			clientIpLs.get(ip).close();
		} catch (IOException e) {
			Log.e("manager", "REMOVE LAST CLIENT = " + ip);
		}
		clientIpLs.remove(ip);
	}
}
