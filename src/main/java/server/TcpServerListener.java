/*
 * Callbacks for received data and for clients joining or leaving the server.
 */
package server;

import java.net.Socket;

public interface TcpServerListener {
	
	public void onDataReceived(String userId, Socket socket, byte[] src);
	public void onClientAdded(String id, Socket socket);
	public void onClientRemoved(String hostAddress, Socket socket);
	
	
}
