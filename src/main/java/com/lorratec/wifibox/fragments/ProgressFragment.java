/*
 * Shows a connection progress bar that counts from 0 to 100 while a background thread, about every
 * 400 ms, asks the host activity to search for network devices, reloads the cached device list and
 * posts a tick to a Handler. The handler redraws the bar and picks the outcome. Past 60% with
 * cached devices, it stops the search and broadcasts the finish action. At 99%, or at 100% with no
 * devices, it broadcasts msg 45 and resets the connection type to -1. A receiver, registered in
 * onActivityCreated and unregistered in onDestroy, turns the finish action into connection type 2.
 */
package com.lorratec.wifibox.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectView;
import com.velvator.ultransion.MusicService;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.utils.SPUtils;

import java.util.List;

public class ProgressFragment extends Fragment
{
	@InjectView(id = R.id.id_iv_back)
	private ImageView id_iv_back;

	@InjectView(id = R.id.id_tv_center)
	private TextView id_tv_center;

	@InjectView(id = R.id.id_tv_left)
	private TextView id_tv_left;

	@InjectView(id = R.id.id_tv_percent)
	private TextView id_tv_percent;

	@InjectView(id = R.id.id_progress)
	private ProgressBar id_progress;

	/**
	 * Shared by the worker thread, which increments it, and the handler, which may jump it to 100
	 * to end the loop.
	 */
	private int progress;

	private Thread mThread;

	/**
	 * Loop guard for the worker thread; cleared by the handler, the receiver, the back click and
	 * onDestroy.
	 */
	private boolean isRun;

	private MyApplication application;
	/**
	 * Lets the receiver broadcast msg 49 at most once per fragment instance, even if the finish
	 * action arrives more than once.
	 */
	private boolean isFirstCanIn = true;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState )
	{
		return inflater.inflate( R.layout.fragment_progress, container, false );
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		// The receiver, the handler and the views are touched only after this point, so the views
		// and the activity are expected to be ready here.
		application = ( MyApplication ) activity.getApplication();
		setTextView();
		isRun = true;
		mThread = new Thread( mRunnable );
		mThread.start();
		IntentFilter inf = new IntentFilter();
		inf.addAction( "com.jieli.wifibox.FINISH_FRAGMENT" );
		activity.registerReceiver( mReceiver, inf );
	}

	@Override
	public void setUserVisibleHint( boolean isVisibleToUser )
	{
		super.setUserVisibleHint( isVisibleToUser );
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// isRun is cleared before the interrupt so that the interrupted sleep ends in a loop check
		// that fails.
		isRun = false;
		mThread.interrupt();
		// Drops ticks still queued so handleMessage does not run against this destroyed fragment.
		handler.removeCallbacksAndMessages( null );
		activity.unregisterReceiver( mReceiver );
	}

	private void setTextView()
	{
		id_tv_left.setText( R.string.head_left_back );
		id_tv_left.setVisibility( View.VISIBLE );
		id_tv_center.setText( R.string.head_center_connect );
		id_iv_back.setVisibility( View.VISIBLE );
	}

	private List<Device> devices;
	private Runnable mRunnable = new Runnable()
	{
		public void run()
		{
			// Each pass sleeps 400 ms, so progress passes 60 after about 24 s and reaches 99 after
			// about 40 s unless something sets progress to 100 or clears isRun.
			while ( progress < 100 && isRun )
			{
				progress++;
				activity.startFindNetDevice();
				updateDvices();
				handler.sendMessage( handler.obtainMessage() );
				try
				{
					Thread.sleep( 400 );
				} catch ( InterruptedException e )
				{
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
	 * so handleMessage reads progress when it runs, not when the tick was sent.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage( Message msg )
		{
			id_progress.setProgress( progress );
			id_tv_percent.setText( progress + "%" );
			// At 99 the search fails whether or not devices were found, and progress is pinned at
			// 100 so the worker stops.
			if ( progress == 99 )
			{
				releaseUltransion();
				Intent intent = new Intent( Intent.ACTION_MAIN );
				intent.putExtra( "msg", 45 );
				intent.setPackage( activity.getPackageName() );
				activity.sendBroadcast( intent );
				progress = 100;
				isRun = false;
				application.setConnType( -1 );
				SPUtils.put( activity, "conn", -1 );
				activity.stopFindDevice();
			} else if ( progress > 60 && progress < 99 )
			{
				if ( devices != null && devices.size() > 0 )
				{
					progress = 100;
					activity.stopFindDevice();
					releaseUltransion();
					Intent intent = new Intent( "com.jieli.wifibox.FINISH_FRAGMENT" );
					intent.setPackage( activity.getPackageName() );
					activity.sendBroadcast( intent );
				}
			} else if ( progress == 100 )
			{
				releaseUltransion();
				// releaseUltransion runs for every tick that sees 100, but the failure broadcast
				// is sent only when the device list is null or empty.
				if ( devices == null
						|| ( devices != null && devices.size() < 1 ) )
				{
					Intent intent = new Intent( Intent.ACTION_MAIN );
					intent.putExtra( "msg", 45 );
					intent.setPackage( activity.getPackageName() );
					activity.sendBroadcast( intent );
					progress = 100;
					isRun = false;
					application.setConnType( -1 );
					SPUtils.put( activity, "conn", -1 );
					activity.stopFindDevice();
				}
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			// The filter registers only this action, so the check holds for every intent delivered
			// here.
			if ( intent.getAction().equals( "com.jieli.wifibox.FINISH_FRAGMENT" ) )
			{
				isRun = false;
				application.setConnType( 2 );
				SPUtils.put( activity, "conn", 2 );
				if ( isFirstCanIn )
				{
					isFirstCanIn = false;
					Intent i = new Intent( Intent.ACTION_MAIN );
					i.putExtra( "msg", 49 );
					i.setPackage( activity.getPackageName() );
					activity.sendBroadcast( i );
				}
			}
		}
	};

	@InjectClick( id = R.id.id_iv_back )
	private void onClickBack( View view )
	{
		Intent intent = new Intent( Intent.ACTION_MAIN );
		intent.putExtra( "msg", 45 );
		intent.setPackage( activity.getPackageName() );
		activity.sendBroadcast( intent );
		// Setting progress to 100 and clearing isRun ends the worker loop; unlike the timeout path
		// this leaves the connection type and the device search unchanged.
		progress = 100;
		isRun = false;
	}

	public void updateDvices()
	{
		// Runs on the worker thread and replaces the list that the handler reads on its next tick;
		// each device read is written back through addDevice.
		devices = CacheHelper.getInstance( activity ).findDeviceAll();
		for ( Device d : devices )
		{
			CacheHelper.getInstance( activity ).addDevice( d );
		}
	}

	public void releaseUltransion()
	{
		Intent intent = new Intent();
		intent.setClass( getActivity(), MusicService.class );
		// Starts MusicService with the SOUND_IDS extra set to null; every outcome path of the
		// handler calls this.
		intent.putIntegerArrayListExtra( "SOUND_IDS", null );
		getActivity().startService( intent );
	}
}
