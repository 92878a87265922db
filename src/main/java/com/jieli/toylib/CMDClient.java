/*
 * Wraps a native command-client handle that NativeManager creates for one server IP and port. It
 * frames commands as text, "CTP:<module> <cmd> <length> <params>", and sends them through
 * cmdClientSend3. Call order: construct, then connect, then login, then send. Messages handed to
 * onCmdMsgGet are posted on one static EventBus. Every instance registered on that bus in its
 * constructor, so every instance's onEvent sees every message and clears its login flag on certain
 * codes. The native handle is released only in finalize.
 */
package com.jieli.toylib;

import android.util.Log;

import de.greenrobot.event.EventBus;

/**
 * 服务器命令管理类
 * @see NativeManager
 */
public class CMDClient
{
	private static final String TAG = "CMDClient" ;
	
	public static final int MID_TALK2TALK = 1;  
	public static final int MID_MEDIAPLAY = 2;  
	public static final int MID_CAMERA = 5;  
	
	private NativeManager mNativeManager;

	/**
	 * The module ID stamped into every outgoing CTP header; it starts as MID_CAMERA.
	 */
	private int mModelId = MID_CAMERA;
	private int mLastModeId = mModelId;
	private boolean isLogin = false;
	private long nativeCMDClient ;
	private String ip = null;
	private int port = 0;
	
	private final boolean DEBUG_LOG = true; 
	
	/**
	 * Shared by all instances and created on first use by getEventBus.
	 */
	private static EventBus mEventBus;
	
	public class InvalidCMDIdException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public InvalidCMDIdException(String detailMessage)
		{
			super(detailMessage);
		}
	}	
	
	/**
	 * 构造函数
	 * @param nativeManamger 本地管理类
	 * @param ip 服务器端IP地址
	 * @param port 服务器端命令通讯端口
	 * @throws Exception 可能抛出的异常
	 */
	public CMDClient(NativeManager nativeManamger, String ip, int port) throws Exception
	{
		mNativeManager  = nativeManamger;
		this.ip = ip;
		this.port = port;

		nativeCMDClient = mNativeManager.newCMDClient(ip, port);
		// A zero handle means the native side could not create the client, so the object is never
		// registered on the bus.
		if(nativeCMDClient == 0)
			throw new Exception("Can't Init native CMDClient");
		
		// Registration happens after the handle check, so only fully built clients receive message
		// events.
		getEventBus().register(this);
	}
	
	/**
	 * 设置命令服务器客户端的模块ID
	 * @param mid 通讯模块ID
	 */
	public synchronized void setMode(int mid)
	{
		// Only mModelId affects later sends; the switch cases take no action.
		mLastModeId = mLastModeId;
		mModelId = mid;
		switch(mModelId)
		{
		case MID_MEDIAPLAY: //媒体播放的通讯模式
			break;
		case MID_CAMERA: //摄像机的
			break;
		case MID_TALK2TALK: // 点对点
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置命令服务器客户端的模块ID为初始值
	 */
	public synchronized void resetMode()
	{
		// Restores mLastModeId, which starts equal to MID_CAMERA.
		mModelId = mLastModeId;
	}	
	
	public static EventBus getEventBus()
	{
		if( mEventBus == null)
			mEventBus = new EventBus();
		return mEventBus;
	}
	
	/**
	 * 判断当前服务器是否在线
	 * @return 在线：true<br>不在线：false
	 */
	public boolean isConnect()
	{
		// Only native status 1 counts as connected; any other value gives false.
		int mStatus = mNativeManager.cmdClientGetStatus(nativeCMDClient);

		switch (mStatus)
		{
		case 1: // 已连接
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * 连接服务器
	 * @return <0:连接失败；<br>= 0:连接成功 <br>
	 */
	public int connect()
	{
		return mNativeManager.startCMDClient(nativeCMDClient);
	}
	
	/**
	 * 断开与服务器的连接
	 * @return <0:断开连接失败；<br>= 0:断开连接成功 <br>
	 */
	public int stop()
	{
		return mNativeManager.stopCMDClient(nativeCMDClient);
	}

	/**
	 * 向服务器发送无参命令数据
	 * @param cmd 命令ID
	 */
	public boolean send(int cmd)
	{
		// For example, module 5 and command 12 give "CTP:0005 0012 0000 ", with the trailing space
		// kept.
		String ctp = String.format("CTP:%04d", mModelId);
		String msg = String.format("%s %04d %04d ", ctp, cmd, 0); //set len = 0;
		Log.i(TAG, "Send:\""+msg+"\"");
		int ret = mNativeManager.cmdClientSend3(nativeCMDClient, msg);	
		return (ret >= 0) ? true : false;
	}
	
	/**
	 * 向服务器发送变长参考命令数据
	 * @param cmd 命令ID
	 * @param format 同C语言中的printf() 第二个参数格式化字符串相同
	 * @param args 不定长参数列表 ，使参数为格式化字符串format提供数据
	 */
	public boolean send(int cmd, String format, Object... args) 
	{
		String ctp = String.format("CTP:%04d", mModelId);
		String msg = null;
		String param = null;

		// A null or empty format sends the same frame as send(cmd).
		if (format != null && format.length()>0) 
			param = String.format(format,args);
		if (param != null)
			msg = String.format("%s %04d %04d %s", ctp,cmd,param.length(),param);
		else
			msg = String.format("%s %04d %04d ", ctp,cmd,0);
		
		Log.i(TAG, "Java Send:\""+msg+"\"("+msg.length()+")");
		int ret = mNativeManager.cmdClientSend3(nativeCMDClient, msg);	
		// Any non-negative native result counts as sent.
		return (ret >= 0) ? true : false;
	}
	
	/**
	 * 连接服务器之后的登录操作
	 */
	public void login()
	{
		Log.d("test0","login");
		// Command 0 is sent. isLogin only reflects whether that send succeeded, not any reply from
		// the server.
		if(!send(0)) // CMD_CLI_CONNETED
		{
			new Exception("send CMD_CLI_CONNETED failed").printStackTrace();
			isLogin = false;
			return;
		}
		isLogin = true;
	}	
	
	/**
	 * 处理服务器的返回消息，EventBus事件
	 * @param e EventBus事件
	 */
	public void onEvent(final NavtiveMsgGetEvent e)
	{
		// An error is only logged; the command switch below still runs on the same event.
		if(e.isErrorOccur)
		{
			new Exception("NativeMessage Unvalide").printStackTrace();
			Log.e(TAG, e.toString());
		}
		
		switch(e.cmd)
		{
		case 9995:
			isLogin = false;
			break;
		case 9997: // 与服务器断开连接
		{
			isLogin = false;
			// Besides clearing the login flag, this code also stops the native client.
			mNativeManager.stopCMDClient(nativeCMDClient);
		}
		break;
		case 9999:
			isLogin = false;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理服务器的返回指令消息
	 * @param msg 服务器返回的字符串类型的指令消息
	 */
	public void onCmdMsgGet( String msg)
	{	
		// Messages reach onEvent only through the shared bus, so every registered instance handles
		// each one.
		getEventBus().post(new NavtiveMsgGetEvent(msg));
	}
	
	/**
	 * native 端CMDClient句柄
	 * @return CMDClient句柄
	 */
	public long getNativeCMDClient()
	{
		return nativeCMDClient;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// The native handle stays alive until the garbage collector finalizes this object.
		mNativeManager.releaseCMDClient(nativeCMDClient);
		super.finalize();
	}
}
