/*
 * A started Android service that sets up the command-server link through the shared NativeManager
 * and reports its state to the rest of the app by broadcast. A start intent with CMD set to
 * ACTION_START_COMMAND_SERVER carries a ServerNetInfo inside a bundle, plus a communication mode.
 * If no server is connected yet, the service registers itself as the manager's listener and asks
 * for the connection; onServerConnected and onServerDisconnected then send the matching
 * broadcasts. If a server is already connected, only the mode is passed on. A disconnect stops the
 * service, and onDestroy removes the listener.
 */
package com.jieli.toyService;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.jieli.toylib.ManagerListener;
import com.jieli.toylib.NativeManager;
import com.jieli.toylib.ServerNetInfo;

public class CommandService extends Service implements ManagerListener
{
	private static final String TAG = "CommandService";
	
	public static final String ICMD = "CMD";
	public static final String INET = "NET";
	public static final String IMODE = "MODE";
	public static final String ISERVER_NET_INFO = "NETINFO";
	
	public static final int ACTION_START_COMMAND_SERVER = 0x00;
	
	/**
	 * Fetched once when the service is created; startCommandServer fetches it again if it has
	 * become null.
	 */
	private NativeManager mNativeManager = NativeManager.getInstanse(); 
	/**
	 * Holds the server from the latest onServerConnected and is cleared on disconnect.
	 */
	private ServerNetInfo mNetInf;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY lets the system restart the service with a null intent, so a null intent is
		// ignored here.
		if(intent != null)
		{
			// A missing CMD extra gives -1, which matches no case, so the service starts and does
			// nothing.
			int cmd = intent.getIntExtra(ICMD, -1);
			switch(cmd)
			{
			case ACTION_START_COMMAND_SERVER:
				Bundle bundle = intent.getBundleExtra(ISERVER_NET_INFO);
				ServerNetInfo net = bundle.getParcelable(INET);
                int comMode = intent.getIntExtra(IMODE, -1);
				// Both the NET parcelable and a MODE other than -1 are needed; otherwise no
				// connection is attempted.
				if(net != null && comMode != -1)
					startCommandServer(net, comMode);
                break;
			}
		}
		// Asks the system to recreate the service after it is killed, which is why a null intent
		// must be handled above.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		if(mNativeManager != null)
			mNativeManager.unregisterManagerListener(this);
		super.onDestroy();
	}
	
    private void startCommandServer(ServerNetInfo mServerNetInfo , int comMode)
    {             
        if(mNativeManager ==null)
        	mNativeManager = NativeManager.getInstanse();
        
        if(!mNativeManager.isServerConnected() ) 
        {
        	// The listener is removed and then added again before the request, so the connect or
        	// disconnect callbacks for this request reach this service.
        	mNativeManager.unregisterManagerListener(this);
        	mNativeManager.registerManagerListener(this);
        	Log.d(TAG, mServerNetInfo.toString());
        	try
        	{
				mNativeManager.requestBuildServerComunication(mServerNetInfo, comMode);
			}
        	catch (Exception e)
        	{
				e.printStackTrace();
			}
        }
        else
        {
        	// When already connected, the connected broadcast is sent here, because the request
        	// path above does not run.
        	mNativeManager.detectComunicationMode(comMode);
        	sendBroadcast(new Intent("com.jieli.toylib.ACTION_SERVER_CONNECTED"));
        }
    }
	
	@Override
	public void onServerConnected(ServerNetInfo server)
	{
        mNetInf = server;
        sendBroadcast(new Intent("com.jieli.toylib.ACTION_SERVER_CONNECTED"));
	}

	@Override
	public void onServerDisconnected(ServerNetInfo server)
	{
		mNetInf = null;
        sendBroadcast(new Intent("com.jieli.toylib.ACTION_SERVER_DISCONNECTED"));
        // Stopping the service leads to onDestroy, which removes this listener from the manager.
        stopSelf();
	}
}
