/*
 * Sends a device-search request over UDP and turns the replies into UI messages. The constructor
 * binds one socket to port 1920 and starts RcvUdpThread on it. searchDevice adds a SendUDPThread
 * on the same socket, which sends the request packet a set number of times. Received datagrams
 * whose first two bytes are 74 and 76 are posted to srDataHandler, which passes them to
 * ParserPacket. srRcvHandler is also given to ParserPacket and forwards result codes to
 * DispatchPlainttext or UpToUI. Both handlers run on the thread that built the server.
 */
package jieli.kay.devwlanctrl.searchDevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import jieli.kay.devwlanctrl.coder.BufChangeHex;
import jieli.kay.devwlanctrl.coder.ParserPacket;
import jieli.kay.devwlanctrl.coder.SendProtocal;
import jieli.kay.devwlanctrl.debug.Jlog;
import jieli.kay.devwlanctrl.message.DispatchPlainttext;
import jieli.kay.devwlanctrl.message.UpToUI;


public class UdpWlanServer {

	private DatagramPacket mRcvDatagramPacket;
	private InetAddress serveraddr;
	private DatagramSocket udpSocket;
	private byte message[] ;
	private DispatchPlainttext departMsg;
	private ParserPacket anlysSrConstruct;
	private Handler uClientHandler;
	private UpToUI toUI;
	private boolean debugEnabled = false ;
	private String TAG = "UdpWlanServer";
	
	public UdpWlanServer(Context context ,Handler iHandler ) {
		toUI = new UpToUI(iHandler,context);
		departMsg = new DispatchPlainttext(context,iHandler);
		anlysSrConstruct = new ParserPacket(srDataHandler, srRcvHandler);
		// initUDP must run before the receive thread is made, because the thread keeps the socket
		// reference it is given. The address and port fields are already set, since field
		// initializers run before the constructor body.
		initUDP();
		if(mRcvUdpThread == null){
			mRcvUdpThread = new RcvUdpThread(udpSocket);
			mRcvUdpThread.start();
		}

	}

	private void initUDP() {
		
		try{
			serveraddr = InetAddress.getByName(serverMulAddr);
		}catch(UnknownHostException e1){
		}
		try {
			if(udpSocket == null){
				udpSocket = new DatagramSocket(null);
				// Reuse only takes effect when set before bind, and it lets the bind succeed while
				// another socket holds port 1920.
				udpSocket.setReuseAddress(true);
                udpSocket.bind(new InetSocketAddress(PORT));
			}
			
		} catch (SocketException e) {
		}
		message = new byte[BUF_SIZE];
	}
	@SuppressLint("HandlerLeak")
	public Handler srRcvHandler = new Handler(){
	public void handleMessage(android.os.Message msg) {
		int tmpAnly = msg.what;
		byte[] new_revData = (byte[])msg.obj; 

		
		// Only what codes -15, 6 and 7 are acted on, and 6 and 7 differ only in the boolean passed
		// to sendBroadcastUIMessage.
		if (-15 == tmpAnly) {
			toUI.setMsgArg(8197, -1,
					"Rcv udp Packet error");
		} else if (6 == tmpAnly) {
			Jlog.d(TAG, "net =====6===== = "+ BufChangeHex.encodeHexStr(new_revData));
			departMsg.sendBroadcastUIMessage(false, new_revData);
			
		} else if (7 == tmpAnly) {
			Jlog.d(TAG, "net ====7===== = "+ BufChangeHex.encodeHexStr(new_revData));
			
			
			departMsg.sendBroadcastUIMessage(true, new_revData);
		}
	}
};
	@SuppressLint("HandlerLeak")
	public Handler srDataHandler = new Handler(){
		
	public void handleMessage(android.os.Message msg) {
		// Runs ParserPacket on this handler's thread rather than on the receive thread, for
		// datagrams that passed the two-byte check.
		if(msg.what == 1){
			anlysSrConstruct.checkValidPacket((byte[])msg.obj);
		}
	}		
};


	

	
	private String serverMulAddr = jieli.kay.devwlanctrl.WConstants.SERVER_IP;
	private int PORT = 1920;
	private static final int BUF_SIZE = 1024;	
	private SendUDPThread mSendUDPThread;
	private RcvUdpThread mRcvUdpThread;
	private SendProtocal sendpro = new SendProtocal();
	
	public void searchDevice(int times){
		if (udpSocket == null) {
			Jlog.e("TAG", "udpSocket===>NULL");
		}else{
			if(mRcvUdpThread == null){
				mRcvUdpThread = new RcvUdpThread(udpSocket);
				mRcvUdpThread.start();
			}
			if(mSendUDPThread == null){
				mSendUDPThread = new SendUDPThread(udpSocket, serverMulAddr, 1920);
				mSendUDPThread.start();
			}
			// The count is set before the stop flag is cleared, so the running loop never resumes
			// with the old, already spent count.
			mSendUDPThread.setSendTimes(times);
			mSendUDPThread.isStoped = false;
		}
		
	}
	public void stopDevice(){
		if (udpSocket != null && mRcvUdpThread != null && mSendUDPThread != null) {
			// This only pauses sending: the send thread stays alive and polls every 500 ms, and
			// receiving goes on.
			mSendUDPThread.isStoped = true ;
		}
	}
	
	public void release(){
		if(udpSocket != null){
			// Closing the socket first makes a receive() blocked in RcvUdpThread throw, and the
			// thread then exits because isClosed() is true. The flags alone would not wake it.
			udpSocket.close();
			udpSocket = null;
		}
		if(mRcvUdpThread != null){
			mRcvUdpThread.isRcving = false;
			mRcvUdpThread = null;
		}
		if(mSendUDPThread != null){
			mSendUDPThread.isSending = false ;
			mSendUDPThread.isStoped  = true ;
			mSendUDPThread = null;
		}
		
	}

	/**
	 * Sends the prebuilt request once per pass, 50 ms apart. isStoped only pauses the thread, and
	 * isSending ends it.
	 */
	private class SendUDPThread extends Thread{
		
		private byte[] search_device_udp_Pkg ;
		private DatagramSocket mSocket;
		private DatagramPacket askDevInfoPack ;
		private boolean isStoped = false;
		public boolean isSending = true;
		public int times = 1 ;
		
		public SendUDPThread(DatagramSocket mSocket, String addr, int port) {
			this.mSocket = mSocket;
			search_device_udp_Pkg = sendpro.proUdpASK((byte)1);
			try {
				askDevInfoPack = new DatagramPacket(search_device_udp_Pkg, search_device_udp_Pkg.length,InetAddress.getByName(addr), port);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		
		public void setSendTimes(int times){
			this.times = times ;
		}
		@Override
		public void run() {
			while (isSending) {
				if (isStoped) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					continue;
				}
				Jlog.d(TAG, "UDP SEND ");
				if (askDevInfoPack != null) {
					try {
						mSocket.send(askDevInfoPack);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The check runs before the decrement, so a count of 3 sends on passes with times
				// 3, 2 and 1, then pauses with times at 0.
				if(times == 1){
					isStoped = true ;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				times--;
			}
		}
	}
	
	/**
	 * Loops on receive(), copies each datagram and routes it by its first two bytes. A datagram
	 * with other bytes is reported as an error and skips the 100 ms pause.
	 */
	private class RcvUdpThread extends Thread {

		private DatagramPacket mRcvDatagramPacket;
		private DatagramSocket mSocket;
		private byte[] message;

		private boolean isStoped = false;
		private boolean isRcving ;
		private int retryLimit = 10;
		private int receiveCount = 0;

		public RcvUdpThread(DatagramSocket socket) {

			isRcving = true;
			mSocket = socket;
			message = new byte[1024];
		}

		@Override
		public void run() {
			while (isRcving) {
				// A fresh packet each pass restores the full 1024-byte capacity, because receive()
				// shrinks a packet's length to the size of the last datagram.
				mRcvDatagramPacket = new DatagramPacket(message, message.length);
				Jlog.e(TAG, "==RcvUdpThread=="+"A=========");
				if (mSocket == null && mRcvDatagramPacket == null ) {
					Jlog.e(TAG, "==mRcvDatagramPacket==null");
					break;
				}
				if (isStoped) {
					Jlog.e(TAG, "==mRcvDatagramPacket"+" isStoped");
					SystemClock.sleep(100);
					break;
				}
				
				if (mRcvDatagramPacket != null && mRcvDatagramPacket.getLength() < 0) {
					Jlog.e(TAG, "==mRcvDatagramPacket"+" len"+mRcvDatagramPacket.getLength());
					continue;
				}
				
					try {
						mSocket.receive(mRcvDatagramPacket);
					} catch (IOException e1) {
						e1.printStackTrace();
						if (mSocket.isClosed()) {
							break;
						}
						continue;
					}
				
				// Only reached after a successful receive, so the length is that of the reply.
				int msgLen = mRcvDatagramPacket.getLength();
				// The copy is needed because message is reused, and the next receive overwrites it
				// while the handler may still be reading.
				byte[] recbuffer = new byte[msgLen];
				System.arraycopy(mRcvDatagramPacket.getData(), 0, recbuffer, 0,msgLen);
				Jlog.e(TAG, "UDP Rev :\n" + BufChangeHex.encodeHexStr(recbuffer)+"\n");
				toUI.setMsgArg(39321, 4444, BufChangeHex.encodeHexStr(recbuffer));
				if (recbuffer.length >= 2 && recbuffer[0] == 74 && recbuffer[1] == 76) {
					if (anlysSrConstruct != null) {
						
						toUI.sendMsgToHandler(srDataHandler, 1, 0, recbuffer);
					} else {

						break;
					}
				} else {


					toUI.setMsgArg(8197, -2,"rcv udp error packet ! please send again");
					continue;
				}
				if (mRcvDatagramPacket != null) {
					mRcvDatagramPacket = null;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}	

}
