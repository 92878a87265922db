/*
 * Keeps one TCP command link to a device open. ConnectSocket opens the socket, then ReceiveSocket
 * and SendSocket are bound to it, and this class takes their callbacks. Buffers that arrive
 * starting with "JL" are posted to mRcvAllHanlder, which passes them to ParserPacket; ParserPacket
 * is given both handlers, and mRcvHandler acts on the packet type found in msg.what. Sent packets
 * of type 3 or 19 are kept in RepeatLastPkg for resending until a type 2 reply with the same sid
 * cancels them, or until their failure count passes FAILED_SENT_BUF_TIMES. Connection changes are
 * reported to the UI helper and to the device-status handler.
 */
package jieli.kay.devwlanctrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

import jieli.kay.devwlanctrl.coder.BufChangeHex;
import jieli.kay.devwlanctrl.coder.DeviceData;
import jieli.kay.devwlanctrl.coder.ParserPacket;
import jieli.kay.devwlanctrl.coder.ReceiveProtocal;
import jieli.kay.devwlanctrl.coder.SendProtocal;
import jieli.kay.devwlanctrl.db.data.OrmLiteDbOP;
import jieli.kay.devwlanctrl.db.data.StorePkg;
import jieli.kay.devwlanctrl.message.UpToUI;
import jieli.kay.devwlanctrl.threads.ConnectSocket;
import jieli.kay.devwlanctrl.threads.ReceiveSocket;
import jieli.kay.devwlanctrl.threads.RepeatLastPkg;
import jieli.kay.devwlanctrl.threads.SendSocket;

public class WlanTcpCmdClient implements ConnectSocket.SocketListener, SendSocket.onDataListener,
		ReceiveSocket.onDataListener, RepeatLastPkg.onStorePkgListener {

	/**
	 * These are sent as arg1 in status messages to the UI helper and to devConnectedHandler.
	 */
	private int CONNECT_SOCKET = 3, DISCONN_SOCKET = 4;
	private boolean DBG = false;
	private boolean isConnected;// 连接状态
	private String TAG = "WlanTcpCmdClient";
	/**
	 * Counts type 4 packets sent since the last heartbeat refresh; from the third one on,
	 * sendWlanData returns false until refreshHeartBeatTime resets it to 0.
	 */
	private int existSendPkg = 0;// 即将要发送的数据
	/**
	 * Retry limit: storeRepeatTimes stops resending once failedTimes is above 2, so failure counts
	 * 0 to 2 are still resent.
	 */
	private int FAILED_SENT_BUF_TIMES = 2;

	/**
	 * Packet type of the last sent packet, taken from the top byte of its sid.
	 */
	private int comfirmSid;

	private DeviceFoo mJDevice;// 设备对象
	private ConnectSocket mConnectSocketThread;// 连接socket线程
	private SendSocket mSendBufSo;// 发送动作
	private Socket dSocket;// socket
	private ReceiveSocket mRcvBufSo;// 接收数据相关
	private rcvSendThread recSend;
	private ArrayList<StorePkg> storePkglist;

	private RepeatLastPkg mRepeatLastPkg;
	/**
	 * A single reused holder, so only one pending retransmission is tracked; each storeLastBaos
	 * call overwrites it.
	 */
	private StorePkg mStorePkg;

	private UpToUI toUI;

	private OrmLiteDbOP operate;

	private InputStream ins;
	private OutputStream outs;

	private String d_ip;
	private int d_port;
	private String d_name;
	private String d_uuid;
	private int d_version;

	private SendProtocal sendpro;
	private ParserPacket anlys;
	private ReceiveProtocal rc;
	private Handler devConnectedHandler;
	private int lens;

	@SuppressLint("HandlerLeak")
	public Handler mRcvAllHanlder = new Handler() {
		// msg.what 1 comes from rcvSendThread, and the raw buffer goes to the parser for
		// validation.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (anlys != null) {
					anlys.checkValidPacket((byte[]) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler mRcvHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what is the packet type; -15 reports a packet length error to the UI.
			int tmpAnly = msg.what;
			byte[] new_revData = (byte[]) msg.obj;
			if (-15 == tmpAnly) {
				toUI.setMsgArg(8197, -1, "Packets len  error");
			} else if (2 == tmpAnly) {
				refreshHeartBeatTime();
				cancleSendLastBuf(new_revData);
			} else if (9 == tmpAnly && new_revData[21] == 9) {
				// Data tag 9 (bytes 20-21) carries an error code; other type 9 packets are data.
				refreshHeartBeatTime();
				sendComfirmBaos(new_revData);
				// Bytes 24 to 27 hold the error code, so at least 28 bytes are needed before it is
				// sent to the UI as hex.
				if (new_revData != null && new_revData.length >= 28) {
					byte[] errorInfo = new byte[4];
					System.arraycopy(new_revData, 24, errorInfo, 0, 4);
					toUI.setMsgArg(8197, -2, sendpro.byteToHexString(errorInfo));
				}
			} else if (3 == tmpAnly) {
				// Types 3 and 19 are both acknowledged and passed to the device; they differ only
				// in the boolean flag given to receiveJData.
				refreshHeartBeatTime();
				sendComfirmBaos(new_revData);
				if (mJDevice != null) {
					mJDevice.receiveJData(new_revData, d_uuid, false);
				}
			} else if (19 == tmpAnly) {
				refreshHeartBeatTime();
				sendComfirmBaos(new_revData);
				if (mJDevice != null) {
					mJDevice.receiveJData(new_revData, d_uuid, true);
				}
			} else if (9 == tmpAnly) {
				// Type 9 without the error tag, and type 25, go to the device with no confirm
				// packet sent back.
				refreshHeartBeatTime();
				if (mJDevice != null) {
					mJDevice.receiveJData(new_revData, d_uuid, false);
				}
			} else if (25 == tmpAnly) {
				refreshHeartBeatTime();
				if (mJDevice != null) {
					mJDevice.receiveJData(new_revData, d_uuid, true);
				}
			} else if (5 == tmpAnly) {
				refreshHeartBeatTime();
			} else if (4 == tmpAnly) {
				// Type 4 is acknowledged but carries nothing to pass to the device.
				refreshHeartBeatTime();
				sendComfirmBaos(new_revData);
			}
		};
	};
	private int bigData = 0;

	/**
	 * The handlers are field initializers, so they exist before ParserPacket receives them here.
	 * initDevice must run before initThreads, because ConnectSocket is built from d_ip and d_port.
	 */
	public WlanTcpCmdClient(DeviceFoo jlDevice, Context mJCtx, Handler h, Handler devStatusHandler) {
		mJDevice = jlDevice;
		toUI = new UpToUI(h, mJCtx);
		sendpro = new SendProtocal();
		anlys = new ParserPacket(mRcvAllHanlder, mRcvHandler);
		operate = new OrmLiteDbOP(mJCtx);
		devConnectedHandler = devStatusHandler;
		initDevice();
		initThreads();
		setThreadsListener();
	}

	private void initDevice() {
		d_ip = mJDevice.getIp();
		d_port = mJDevice.getPort();
		d_uuid = mJDevice.getUuid();
		d_name = mJDevice.getUsername();
		d_version = mJDevice.getDversion();
	}

	private void initThreads() {
		mConnectSocketThread = new ConnectSocket(d_ip, d_port);
		mSendBufSo = new SendSocket();
		mRcvBufSo = new ReceiveSocket();
	}

	private void setThreadsListener() {
		mConnectSocketThread.setSocketListener(this);
		mSendBufSo.setDataSendListener(this);
		mRcvBufSo.setDataRcvListener(this);
	}

	// only packets starting with "JL" are handled
	private void rcvWlanData(byte[] revData) {
		// Buffers are dropped unless a socket is connected.
		if ((dSocket != null) && (isConnected)) {
			if (revData != null && revData.length >= 2) {
				if ((revData[0] == 0x4A) && (revData[1] == 0x4C)) {
					if (recSend != null) {
						recSend = null;
					}
					// Each packet gets its own thread; the old thread reference is dropped, not
					// stopped.
					recSend = new rcvSendThread(1, revData);
					recSend.start();
				}
			}
		}
	}

	// 发送数据
	public boolean sendWlanData(byte[] value) {
		boolean flag = true;
		if ((isConnected) || (dSocket != null)) {
			if (mSendBufSo != null) {
				mSendBufSo.addBuf(value);
				rc = ReceiveProtocal.createRcvSrPro(value);
				comfirmSid = rc.SrSid >> 24;
				if (comfirmSid == 3 || comfirmSid == 19) {
					storeLastBaos(value, rc.SrSid & 0x00FFFFFF, 0); // 设置重复请求
				} else if (comfirmSid == 9 || comfirmSid == 25 || comfirmSid == 2 || comfirmSid == 5) {
				} else if (comfirmSid == 4) {
					existSendPkg++;
					if (existSendPkg >= 3) {
						flag = false;
					}
				} else {
					flag = false;
				}
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Overload used for resends: it carries failedTimes into the stored packet, and it creates a
	 * SendSocket if none exists.
	 */
	public boolean sendWlanData(byte[] value, int failedTimes) {
		boolean flag = true;
		if ((isConnected) || (dSocket != null)) {
			if (mSendBufSo == null) {
				mSendBufSo = new SendSocket();
			}
			mSendBufSo.addBuf(value);
			rc = ReceiveProtocal.createRcvSrPro(value);
			comfirmSid = rc.SrSid >> 24;
			if (comfirmSid == 3 || comfirmSid == 19) {
				storeLastBaos(value, rc.SrSid & 0x00FFFFFF, failedTimes); // 设置重复请求
			} else if (comfirmSid == 9 || comfirmSid == 25 || comfirmSid == 2 || comfirmSid == 5) {
			} else if (comfirmSid == 4) {
				existSendPkg++;
				if (existSendPkg >= 3) {
					flag = false;
				}
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;
	}

	// 取消重复
	protected void cancleSendLastBuf(byte[] buf) {
		rc = ReceiveProtocal.createRcvSrPro(buf);
		int comfirmSid = rc.SrSid & 0x00FFFFFF;
		if (mStorePkg != null && mStorePkg.getPkgSid() == comfirmSid) {
			if (mRepeatLastPkg != null) {
				mRepeatLastPkg.setRepeatClass(null);
			}
		}
	}

	// repeat request
	@SuppressWarnings("deprecation")
	private void storeLastBaos(byte[] value, int otherSid, int times) {
		if (mRepeatLastPkg == null) {
			mRepeatLastPkg = new RepeatLastPkg(3000);
			mRepeatLastPkg.setOnRepeatPkgListener(this);
		}
		if (mStorePkg == null) {
			mStorePkg = new StorePkg();
		}
		if (storePkglist == null) {
			storePkglist = new ArrayList<StorePkg>();
		}
		mStorePkg.setRepeatTime(times);
		mStorePkg.setRefreshTime(System.currentTimeMillis());
		mStorePkg.setPkg(value, otherSid);
		mRepeatLastPkg.setRepeatClass(mStorePkg);
	}

	/**
	 * Logs the sid bytes 16 to 19, but only when DBG is set; callers pass buffers of at least 24
	 * bytes.
	 */
	private void debugSid(byte[] value, boolean enable) {
		if (DBG) {
			byte[] mSid = new byte[4];
			System.arraycopy(value, 16, mSid, 0, 4);
			if (enable) {
				Log.e(TAG, "wlan==mSid====send======> " + BufChangeHex.encodeHexStr(mSid));
			} else {
				Log.e(TAG, "wlan==mSid====rcv======> " + BufChangeHex.encodeHexStr(mSid));
			}
		}
	}

	/**
	 * Any received packet re-enables type 4 sends and records on the device when it was last heard
	 * from.
	 */
	private void refreshHeartBeatTime() {
		if (existSendPkg != 0) {
			existSendPkg = 0;
		}
		if (mJDevice != null) {
			mJDevice.setHeartExistTime(System.currentTimeMillis());
		}
	}

	/**
	 * The confirm packet echoes the version, ids and sid parsed from the received header. It goes
	 * through sendWlanData, whose result is ignored.
	 */
	private void sendComfirmBaos(byte[] new_revData) {
		ReceiveProtocal rcvData = ReceiveProtocal.createRcvSrPro(new_revData);
		sendWlanData(new DeviceData().confirmBaos(false, rcvData.SrVersion, rcvData.SrDrid, rcvData.SrSrid, rcvData.SrSid));
	}

	/**
	 * The device is marked disconnected and the status handler told before the streams are closed.
	 * Any exception is printed and stops the remaining steps, including releaseThreads.
	 */
	public void close(String uuid) {
		try {
			if (dSocket != null) {
				if (DBG)
					Log.e(TAG, "close in" + d_uuid);
				mJDevice.setDconned(false);
				sendMsgToHandler(devConnectedHandler, 0, DISCONN_SOCKET, mJDevice);
				outs.flush();
				ins.close();
				outs.close();
				releaseThreads();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing mJDevice makes later handler callbacks skip their receiveJData calls, since each
	 * one checks for null.
	 */
	public void releaseThreads() {
		isConnected = false;
		if (dSocket != null) {
			dSocket = null;
			mJDevice = null;
		}
		if (mConnectSocketThread != null) {
			mConnectSocketThread.releaseConnThread();
			mConnectSocketThread = null;
		}
		if (recSend != null) {
			recSend = null;
		}
		if (mSendBufSo != null) {
			mSendBufSo.releaseSendSocket();
			mSendBufSo = null;
		}
		if (mRcvBufSo != null) {
			mRcvBufSo.releaseRcvThread();
			mRcvBufSo = null;
		}
		if (mRepeatLastPkg != null) {
			mRepeatLastPkg = null;
		}
	}

	/**
	 * The message is always built but only sent when the handler is non-null.
	 */
	public void sendMsgToHandler(Handler hand, int w, int arg1, Object o) {
		Message ipMsg = new Message();
		ipMsg.what = w;
		ipMsg.arg1 = arg1;
		ipMsg.obj = o;
		if (hand != null) {
			hand.sendMessage(ipMsg);
		}
	}

	/**
	 * Posts the buffer to the parser handler, then sends a hex dump of it to the UI.
	 */
	private class rcvSendThread extends Thread {
		private int what;
		private byte[] revData;

		public rcvSendThread(int what, byte[] data) {
			this.what = what;
			this.revData = data;
		}

		@Override
		public void run() {
			sendMsgToHandler(mRcvAllHanlder, what, 0, revData);
			toUI.setMsgArg(39321, 1111, BufChangeHex.encodeHexStr(revData));
		}
	}

	@Override
	public synchronized void onDataReceived(boolean flag, byte[] buf) {
		if (flag) {
			if (mJDevice != null) {
				mJDevice.setHeartExistTime(System.currentTimeMillis());
				if (buf.length > 24) {
					debugSid(buf, false);
				}
				if (buf.length == 24) {
					debugSid(buf, false);
				}
				rcvWlanData(buf);
			}
		} else {
			toUI.setMsgArg(4100, DISCONN_SOCKET, d_uuid);
		}
	}

	@Override
	public void onDataSended(boolean flag, byte[] buf) {
		if (flag) {
			if (buf.length > 24) {
				debugSid(buf, true);
			}
			if (buf.length == 24) {
				debugSid(buf, true);
			}
		} else {
			toUI.setMsgArg(4100, DISCONN_SOCKET, d_uuid);
		}
	}

	@Override
	public void OnSocketConnected(Socket mSocket) {
		isConnected = true;
		dSocket = mSocket;
		mConnectSocketThread = null;
		mJDevice.setHeartExistTime(System.currentTimeMillis());
		toUI.setMsgArg(4100, CONNECT_SOCKET, d_uuid);
		sendMsgToHandler(devConnectedHandler, 10, CONNECT_SOCKET, mJDevice);
		if (isConnected) {
			try {
				ins = mSocket.getInputStream();
				outs = mSocket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
				sendMsgToHandler(devConnectedHandler, 0, DISCONN_SOCKET, mJDevice);// 连接失败
			}
		} else {
			sendMsgToHandler(devConnectedHandler, 0, DISCONN_SOCKET, mJDevice);// 连接失败
		}
		if (dSocket != null) {
			mRcvBufSo.addIns(dSocket);
			mSendBufSo.addOuts(dSocket);
		}
	}

	@Override
	public void OnSocketDisconnected(Socket mSocket, IOException error) {
		isConnected = false;
		toUI.setMsgArg2(4100, DISCONN_SOCKET, error);
		sendMsgToHandler(devConnectedHandler, 0, DISCONN_SOCKET, mJDevice);// 连接失败
	}

	@Override
	public void onRepeatFailed(StorePkg lastPkg, int failedTimes) {
		storeRepeatTimes(lastPkg, failedTimes);
	}

	@Override
	public void onRepeatSuccessed(StorePkg lastPkg, int success) {

	}

	/**
	 * For example, failedTimes 3 exceeds 2 and the packet is dropped; failedTimes 2 resends it,
	 * and the stored copy keeps count 2 for the next check.
	 */
	private void storeRepeatTimes(StorePkg lastPkg, int failedTimes) {
		if (failedTimes > FAILED_SENT_BUF_TIMES) {
			mRepeatLastPkg.setRepeatClass(null);// 停止该重传数据包
		} else {
			sendWlanData(lastPkg.getPkg(), failedTimes);
		}
	}

}
