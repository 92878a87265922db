/*
 * Android service with no binding that relays playback commands between app intents and a
 * multi-device playback hub. onCreate wires the hub's status, remote-command and audio-info
 * callbacks, and onStartCommand reads an integer "multidevice_command" extra and dispatches it to
 * the player helper or the hub. Hub callbacks become messages on a Handler built with the service,
 * whose callback sends app broadcasts for track change, play, pause, stop and volume and updates
 * song info in the helper. START_STICKY asks the system to recreate the service after it is
 * killed, which can deliver a null intent, skipped here. onDestroy releases the hub.
 */
package com.lorratec.wifibox.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lorratec.wifibox.beans.SongInfo;
import com.lorratec.wifibox.utils.IConstant;
import com.lorratec.wifibox.utils.PlayerUtils;

import jieli.kay.jlmediaplayer.playctrl.impl.MultideviceHub;
import jieli.kay.jlmediaplayer.playctrl.metadata.AudioInfo;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

public class MultideviceService extends Service implements IPlayersCommon,PlayerUtils,IConstant,MultideviceHub.OnAudioInfoListener {

	private final String TAG = this.getClass().getSimpleName();
	private MultiplayerHelper mPlayersHelper;
	private MultideviceHub mMultideviceHub;
	/**
	 * Message codes used only inside this service to move hub callbacks onto the handler's thread.
	 */
	private static final int MSG_PLAY_NEW_ITEM_SUCCESS = 208;
	private static final int MSG_PLAY_SUCCESS = 209;
	private static final int MSG_PAUSE_SUCCESS = 210;
	private static final int MSG_STOPPED_SUCCESS = 211;
	private static final int MSG_PLAYER_AUDIO_INFO = 212;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "============onCreate==>");
		mPlayersHelper = MultiplayerHelper.getInstence(this);
		mMultideviceHub = MultideviceHub.getInstence(this);
		mMultideviceHub.setOnPlayStatusListener(mOnPlayerStatusListener);
		mMultideviceHub.setOnReceiveCmdListener(mOnReceiverCmdListener);
		// Audio info from the hub arrives in this service's own onGetInfo.
		mMultideviceHub.setOnAudioInfoListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing extra gives -1, which reaches the default branch and does nothing.
			int cmd = intent.getIntExtra("multidevice_command", -1);
			Log.d(TAG, "============cmd="+cmd);
			// Command 6 is checked before the switch and starts a hub search.
			if(6 == cmd){
				Log.d(TAG, "MD_CMD_SEARCH=");
				mMultideviceHub.search();
			}else{
				switch (cmd) {
				case 0:
				{
					int index = intent.getIntExtra("selected_index", -1);
					PlayStatus status = mMultideviceHub.getClientsStatus();
					Log.d(TAG, "MD_CMD_PLAY index="+index +" status ="+status);
					// Replays only when the index differs from the current one or the clients are
					// idle or stopped; for example index 3, current 3, status Playing skips play
					// and only rebroadcasts playing, while the same index with any other status
					// (such as paused) takes neither branch.
					if(index != mPlayersHelper.getCurrentIndex() || status == PlayStatus.Idle || status == PlayStatus.Stoped){
						Log.d(TAG, "PlayStatus status="+status);
						mPlayersHelper.play(index);
					}else if(status == PlayStatus.Playing){
						Log.d(TAG, "PlayStatus.Playing");
						// Clearing a pending message first means several play taps within 200 ms
						// give a single "device_playing" broadcast.
						mHandler.removeMessages(MSG_PLAY_SUCCESS);
						mHandler.sendEmptyMessageDelayed(MSG_PLAY_SUCCESS, 200);
					}
				}
					break;
				case 1:
					Log.d(TAG, "MD_CMD_PLAY_PAUSE=");
					mPlayersHelper.playOrPause();
					break;
				case 2:
					// Stop is only logged; no player call is made here.
					Log.d(TAG, "MD_CMD_STOP=");
					break;
				case 3:
					Log.d(TAG, "MD_CMD_NEXT=");
					mPlayersHelper.next();
					break;
				case 4:
					Log.d(TAG, "MD_CMD_PREV=");
					mPlayersHelper.prev();
					break;
				case 5:
				{
					// Defaults to 0 when the extra is missing, and the value is passed to seek
					// unchanged.
					int time = intent.getIntExtra("audio_seek", 0);
					Log.w(TAG,"----------------MD_CMD_SEEK INTENT_KEY_AUDIO_SEEK="+time);
					mPlayersHelper.seek(time);
				}
					break;
				case 7:
				{
					Log.d(TAG, "MD_CMD_PLAY_MODE=");
					// The mode is changed before getPlayMode is read, so the broadcast carries the
					// new mode.
					mPlayersHelper.setPlayMode();
					Intent intentMode = new Intent("com.jieli.wifibox.PLAY_MODE_CHANGE");
					intentMode.putExtra("play_mode", mPlayersHelper.getPlayMode());
					sendBroadcast(intentMode);
				}
				break;
				case 8:
				{
					// Only logged; no sockets are touched here.
					Log.d(TAG, "MD_CMD_DESTROY_SOCKETS=");
				}
				break; 
				default:
					break;
				}
			}

		}
		return START_STICKY;
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "212mHandler msg.what=" + msg.what);
			switch (msg.what) {
			
			case MSG_PLAY_NEW_ITEM_SUCCESS:
				// Track info is broadcast before updateSongInfo(true) runs.
				sendTrackChangeBroadCast(mPlayersHelper.getCurrentSongInfo());
				mPlayersHelper.updateSongInfo(true);
				break;
			case MSG_PLAY_SUCCESS:
				sendBroadcast(new Intent("com.jieli.wifibox.device_playing"));
				break;
			case MSG_PAUSE_SUCCESS:
				sendBroadcast(new Intent("com.jieli.wifibox.device_pausing"));
				break;

			case MSG_STOPPED_SUCCESS:
				sendBroadcast(new Intent("com.jieli.wifibox.device_stopped"));
				// Stop passes false to updateSongInfo, unlike a new item's start, which passes
				// true.
				mPlayersHelper.updateSongInfo(false);
				break;
			case MSG_PLAYER_AUDIO_INFO:
				AudioInfo  audioInfo = (AudioInfo) msg.obj;
				
				// A null AudioInfo sends no volume broadcast.
				if (audioInfo != null) {
					Intent volIntent = new Intent("com.jieli.wifibox.player_volume_changed");
					volIntent.putExtra("player_volume", audioInfo.getVolume());
					volIntent.putExtra("player_key", audioInfo.getKey());
					sendBroadcast(volIntent);
				}
				break;
						
			default:
				break;
			}
			// Returning false lets Handler's own handleMessage run as well; the base
			// implementation does nothing.
			return false;
		}
	});

	/**
	 * Each status callback only posts an empty message, so broadcasts go out on the handler's
	 * thread whichever thread the hub calls from.
	 */
	private MultideviceHub.OnPlayStatusListener mOnPlayerStatusListener = new MultideviceHub.OnPlayStatusListener() {
		
		@Override
		public void onStart() {
			mHandler.sendEmptyMessage(MSG_PLAY_NEW_ITEM_SUCCESS);
		}
		
		@Override
		public void onStop() {
			mHandler.sendEmptyMessage(MSG_STOPPED_SUCCESS);
		}
		
		@Override
		public void onPlay() {
			mHandler.sendEmptyMessage(MSG_PLAY_SUCCESS);
		}
		
		@Override
		public void onPause() {
			mHandler.sendEmptyMessage(MSG_PAUSE_SUCCESS);
		}
	};
	
	/**
	 * Commands from remote devices go straight to the player helper without passing through the
	 * handler.
	 */
	private MultideviceHub.OnReceiveCmdListener mOnReceiverCmdListener = new MultideviceHub.OnReceiveCmdListener() {
		
		@Override
		public void onPrevious() {
			mPlayersHelper.prev();
		}
		
		@Override
		public void onPlayOrPause() {
			mPlayersHelper.playOrPause();
		}
		
		@Override
		public void onNext() {
			mPlayersHelper.next();
		}
	};


	//broadcast the current track info
	private void sendTrackChangeBroadCast(SongInfo info) {
		Intent intent = new Intent();
		intent.setAction("com.jieli.wifibox.TRACK_CHANGE");
		Bundle b = new Bundle();
		b.putSerializable("song_info", info);
		intent.putExtras(b);
		sendBroadcast(intent);
	}
	private void broadCastFavStatus(boolean fav) {
		Intent intent = new Intent();
		intent.setAction("com.jieli.wifibox.update_fav");
		intent.putExtra("update_fav",fav);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy=MultideviceService===");
		mMultideviceHub.release();
	}

	@Override
	public void onGetInfo(AudioInfo audioinfo) {
		// The AudioInfo rides in the message's obj field and is cast back in the handler.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_PLAYER_AUDIO_INFO, audioinfo));
	}

}
