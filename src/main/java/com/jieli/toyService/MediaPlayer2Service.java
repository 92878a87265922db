/*
 * A bound service that runs two MediaPlayer2 playback channels, CH0 and CH1, against the shared
 * NativeManager. Each player is created on first use, but only while a server is connected, and
 * stop releases it. A play request on a busy CH0 stores the file in a one-item queue and stops the
 * player. When a stop status arrives, that queued file is played. Status changes become MsgEvent
 * objects on a private EventBus, which clients get through LocalBinder. Timestamp ticks go to the
 * single registered MediaUpdateListener, together with the duration worked out when each channel
 * began playing.
 */
package com.jieli.toyService;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.jieli.toylib.MediaParamsInfo;
import com.jieli.toylib.MediaPlayer2;
import com.jieli.toylib.NativeInitException;
import com.jieli.toylib.NativeManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayDeque;
import java.util.Queue;

public class MediaPlayer2Service extends Service implements MediaPlayer2.MediaPlayer2Listener
{
	public static final int CH0 = 0;
	public static final int CH1 = 1;
	
    private static final String TAG = "MediaPlayer2Service";
    
	private int mCH = CH0;
	/**
	 * Indexed by channel number; a null slot means that channel's player has to be created again
	 * on its next use.
	 */
	private MediaPlayer2[] mMediaPlayer2 = new MediaPlayer2[]{null,null}; 
	/**
	 * Only CH0 play requests fill this queue, and each one clears it first, so it holds at most
	 * one file.
	 */
	private Queue<String> playQueue = new ArrayDeque<String>();
	
	/**
	 * A private bus instance, not the default one; subscribers must get it through
	 * LocalBinder.getEventBus.
	 */
	private final EventBus mBus = new EventBus();
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * The duration for each channel, set when that channel reports the play status.
	 */
	private int [] mDuration = new int[]{0,0} ; 
	private int [] mLastTimestamp = new int[]{0,0} ; 
	
	private MediaUpdateListener mMediaUpdateListener = null;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public void unbindService(ServiceConnection conn)
	{
		super.unbindService(conn);
	}
	
	@Override
	public void onDestroy()
	{
		// The queue is cleared before stopping, so a stop status that comes in afterwards posts a
		// stop event instead of starting a queued file.
		playQueue.clear();
		stop(CH0);
		stop(CH1);
		super.onDestroy();
	}
	
    private MediaPlayer2 getMediaPlayer2(int ch)throws Exception
    {
    	// The connection check comes before the channel check, so an invalid channel with no
    	// server gives CommandServiceDisconnectedException.
    	if (!NativeManager.getInstanse().isServerConnected())
			throw new CommandServiceDisconnectedException("Connect Server Required"); //未连接上服务器
    	
        if (ch != CH0 && ch != CH1)
        	throw new Exception("Invalid player id:"+ch); // 错误的通道ID

        // The player is created once per channel and registered with this service, so its status
        // and time callbacks arrive here.
        if (mMediaPlayer2[ch] == null)
        {
            MediaParamsInfo params = MediaPlayer2.getDefaultMediaParams(null);
        	Log.d(TAG, "Params:"+params.toString());
            try
			{
				mMediaPlayer2[ch] = new MediaPlayer2(NativeManager.getInstanse(), params, 
						(ch == CH0) ? CH0 : CH1);
				mMediaPlayer2[ch].registermMediaPlayerListener(this);
			}
            catch(NativeInitException e)
            {
            	throw e;
            }
            catch(Exception e)
            {
            	throw e;
            }
        }
        return mMediaPlayer2[ch];
    }
    
    /**
     * True only when ch is CH0.
     */
    private boolean isCH0(int ch)
    {
    	return CH0 == ch;
    }
    
    private boolean isCH1(int ch)
    {
    	// True for any odd ch.
    	return CH1 == (CH1 & ch);
    }
    
    /**
     * Throws whatever getMediaPlayer2 throws, for example when no server is connected.
     */
    public void play(int ch, String file) throws Exception
    {
    	MediaPlayer2 mp;
    	if(isCH0(ch)) // 通道0播放
    	{
    		mp = getMediaPlayer2(CH0);
    		if(mp == null)
    			return;
    		if(!mp.isStop() ) // 通道0在播放，停止播放，并加入队列
    		{
    			// If CH0 is busy, a newer request replaces any earlier queued file. The stop
    			// status that follows then plays only the latest file.
    			playQueue.clear();
    			playQueue.add(file);
    			mp.stop();
    			return;
    		}
    		else // 通道0没有播放
    		{
    			mp.prepare(file);
    		}
    	}
    	if(isCH1(ch)) // 通道1播放
    	{
    		// If CH1 is busy, it is only stopped and the file is not kept. The file plays only if
    		// play is called again after the stop.
    		mp = getMediaPlayer2(CH1);
    		if(mp != null) 
    		{
    			if (!mp.isStop())
    				mp.stop();
    			else
    				mp.prepare(file);
    		}
    	}
    }
    
    public void pause(int ch)
    {
    	if(isCH0(ch) && mMediaPlayer2[CH0] != null) //暂停通道0
    		mMediaPlayer2[CH0].pause();
    	if(isCH1(ch) && mMediaPlayer2[CH1] != null) //暂停通道1
    		mMediaPlayer2[CH1].pause();
    }
    
    /**
     * Stops and releases the player, then clears its slot, so the next play builds a new player.
     */
    public void stop(int ch)
    {
    	if(isCH0(ch) && mMediaPlayer2[CH0] != null)
    	{
    		mMediaPlayer2[CH0].stop();
    		mMediaPlayer2[CH0].release();
    		mMediaPlayer2[CH0] = null;
    	}
    	if(isCH1(ch) && mMediaPlayer2[CH1] != null)
    	{
    		mMediaPlayer2[CH1].stop();
    		mMediaPlayer2[CH1].release();
    		mMediaPlayer2[CH1] = null;
    	}
    }
    
	@Override
	public void onMediaPlayer2Error(int ch, int error)
	{
	}

	/**
	 * Keeps one listener at a time; a later call replaces the earlier listener.
	 */
	public void registerMediaUpdateListener(MediaUpdateListener l)
	{
		mMediaUpdateListener = l;
	}
	
	@Override
	public void onMediaPlayer2StatusChanged(int ch, int stat)
	{
		switch(stat)
		{
		case 0: // 播放器停止状态
			Log.d(TAG, ((ch == CH0)? "CH0" : "CH1") + " TR_STATUS_STOP");
			if(!playQueue.isEmpty()) // 播放队列中的则，播放队中队列中的
			{
				String file = playQueue.remove();
				if (file != null)
				{
					try
					{
						// Playback restarts on the channel that reported the stop. Since that
						// player is now stopped, play takes the prepare branch.
						play(ch, file);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			} 
			else
			{
				// With nothing queued, a stop event is posted for the channel, with -1 as the
				// third argument.
				mBus.post(new MsgEvent(0,ch,-1));
			}
			break;
		case 1:  // 播放器播放状态
			Log.d(TAG, ((ch == CH0)? "CH0" : "CH1") + " TR_STATUS_PLAY");
			try
			{
				MediaPlayer2 mp = getMediaPlayer2(ch);
				// Divides by one million using long arithmetic, then casts to int, for example
				// 185,000,000 becomes 185.
				mDuration[ch] = (int) (mp.getDuration()/(1000l*1000l));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			mBus.post(new MsgEvent(1,ch,-1));
			break;
		case 3:  // 播放器暂停状态
			Log.d(TAG, ((ch == CH0)? "CH0" : "CH1") + " TR_STATUS_PAUSE");
			mBus.post(new MsgEvent(3,ch,-1));
			break;
		}
	}

	@Override
	public void onMediaPlayer2TimeChanged(int ts0, int ts1)
	{
		// A channel is reported only when its timestamp differs from its entry in mLastTimestamp,
		// and only if a listener is registered.
		if(mLastTimestamp[CH0] != ts0)
			if(mMediaUpdateListener != null  )
				mMediaUpdateListener.onTimeUpdate(CH0, mDuration[CH0], ts0);
		
		if(mLastTimestamp[CH1] != ts1)
			if(mMediaUpdateListener != null  )
				mMediaUpdateListener.onTimeUpdate(CH1, mDuration[CH1], ts1);
	}

	@Override
	public void onMediaPlayer2RemoteControlCmd(int ch, int cmd)
	{
	}
	
	@Override
	public void onDownloadPercentUpdate(int ch, int percent)
	{
	}
	
	/**
	 * An in-process binder that hands the client the service itself and its event bus.
	 */
	public class LocalBinder extends Binder
	{
		public MediaPlayer2Service getService()
		{
			return MediaPlayer2Service.this;
		}

		public EventBus getEventBus()
		{
			return MediaPlayer2Service.this.mBus;
		}
	}
}
