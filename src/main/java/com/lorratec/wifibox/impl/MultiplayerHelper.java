/*
 * Routes playback of a list of local media files either to a native two-channel video player or to
 * a multi-device audio hub. play(index) is the central path: it classifies the path by its suffix,
 * sends video to playVideo on the selected channel after closing the audio client if it is
 * playing, and for audio builds a PlayInfo with duration and size and hands it to the hub. A
 * running video must stop before audio starts: the stop status in the player listener sees
 * isVideoLastStop and re-enters play(mCurrIndex), while any other stop, like a hub completion,
 * advances according to the playback mode. The current index and playback mode are static and
 * shared by every instance, and state changes are reported through the single registered listener.
 */
package com.lorratec.wifibox.impl;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.jieli.toylib.MediaParamsInfo;
import com.jieli.toylib.MediaPlayer2;
import com.jieli.toylib.NativeInitException;
import com.jieli.toylib.NativeManager;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.beans.SongInfo;
import com.lorratec.wifibox.utils.IConstant;
import com.lorratec.wifibox.utils.PlayerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import jieli.kay.jlmediaplayer.playctrl.impl.MultideviceHub;
import jieli.kay.jlmediaplayer.playctrl.metadata.PlayInfo;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

/**
 * 多设备控制辅助器
 */
public class MultiplayerHelper implements IPlayersCommon, PlayerUtils, IConstant, MultideviceHub.OnCompletionListener {

	private final String TAG = this.getClass().getSimpleName();

	public static final int REMOTE_CONTROL_CMD_NEXT = 0x01;
	public static final int REMOTE_CONTROL_CMD_PREV = 0x02;
	public static final int REMOTE_CONTROL_CMD_PAUSE = 0x03;
	/**
	 * 播放列表
	 */
	public List<SongInfo> mList = new ArrayList<SongInfo>();
	/**
	 * Last entry handed to the hub; set only by play's audio branch or by setCurrentSongInfo.
	 */
	private SongInfo mSongInfo;

	/** 音乐文件索引，从0开始 */
	private static int mCurrIndex = -2;
	/**  当前播放模式 */
	private static int mPlaybackMode = 0;

	private Context mContext;

	/**
	 * Created lazily by getInstence, which keeps whichever context it receives first.
	 */
	private static MultiplayerHelper mMultiplayHelper;
	private MultideviceHub mMultideviceHub;

	private MultiplayerhelperListener mMultiplayerhelperListener;
	private MyApplication application;

	public static final int CH0 = 0x00;
	public static final int CH1 = 0x01;
	/**
	 * Channel used by the public playVideo, play, playOrPause and the progress callback;
	 * getMediaPlayer2 returns null for any value other than CH0 or CH1.
	 */
	private int mCH = 0;

	/**
	 * One cached native player per channel, indexed by CH0/CH1; a slot stays null until
	 * getMediaPlayer2 manages to build it.
	 */
	private MediaPlayer2[] mMediaPlayer2 = { null, null };

	/**
	 * Index into mList waiting to be prepared as video, with -1 meaning none; both playVideo
	 * variants reset it in finally, whether they prepared, returned early or threw, so each
	 * request is consumed once.
	 */
	private int mVideoDelayPlayFileIndex = -1;

	// 1：仅缓存，2：仅播放，3：边播边缓存
	private int mPlayMode = 2;

	/**
	 * Set just before stopping a running video in order to start something else; the next stop
	 * status clears it and replays mCurrIndex instead of treating the stop as a finished track.
	 */
	private boolean isVideoLastStop = false;

	private boolean isVideoProccessBusy = false;

	/**
	 * Per-channel duration read from the player on the play status and divided by 1000 twice
	 * before use, so 90,000,000 becomes 90.
	 */
	private long[] videoDuration = { 0l, 0l };// 加0l表示对应long类型，不用再次强制转型了
	/**
	 * Last progress percentage reported per channel, so onVideoTimeChanged fires only when the
	 * whole-number percent changes.
	 */
	private int lastVideoTimeStamp[] = { 0, 0 };

	/**
	 * Receives the events produced by play and by the player listener; only one listener is held,
	 * and every call site checks it for null.
	 */
	public static interface MultiplayerhelperListener {
		void onVideoTimeChanged(int ts);

		void onVideoReady(SongInfo songInfo);

		void onVideoStatusStop();

		void onVideoStatusPlay();

		void onVideoStatusPause();

		void onAudioClientChanged(boolean isonLine);

		void onRemoteContolCall(int cmd);

		void onVideoDownloadPercentUpdate(int percent);
	}

	public static MultiplayerHelper getInstence(Context context) {
		if (mMultiplayHelper == null) {
			mMultiplayHelper = new MultiplayerHelper(context);
		}
		return mMultiplayHelper;
	}


	/**
	 * Replaces the contents in place rather than the list object, so code holding mList keeps a
	 * valid reference; mCurrIndex is not reset and may now point past the end, which play and the
	 * other bound checks reject.
	 */
	public void setPhoneFileLs(List<SongInfo> mMediaList) {
		if (!mList.isEmpty()) {
			mList.clear();// must be make list empty
			Log.d(TAG, "setPhoneFileLs empty:" + mList.size());

		}
		this.mList.addAll(mMediaList);
		Log.d(TAG, "setPhoneFileLs mList size :" + mList.size());
	}

	/**
	 * Registers this object as the hub's completion listener, so a finished audio track reaches
	 * onCompletion; the application context must be a MyApplication or the cast throws
	 * ClassCastException.
	 */
	public MultiplayerHelper(Context context) {
		super();
		mContext = context;
		mMultideviceHub = MultideviceHub.getInstence(mContext);
		mMultideviceHub.setOnCompletionListener(this);
		application = ((MyApplication) mContext.getApplicationContext());
	}

	/**
	 * Hands the ip-to-name table straight to the hub to choose which devices receive audio.
	 */
	public synchronized void setPlayDeviceSelected(
			Hashtable<String/* 设备ip */, String/* 设备名称 */> listIP) {
		mMultideviceHub.setCurrentClients(listIP);
	}

	/**
	 * Out-of-range indexes, including the initial -2, are ignored.
	 */
	private void updateSongInfo(int index, boolean isPlaying) {
		if (mList.size() > 0 && index >= 0 && index < mList.size()) {
			mList.get(index).setPlaying(isPlaying);
		}
	}

	/**
	 * Returns the cached player for ch, creating it and registering mMediaPlayer2Listener on first
	 * use; returns null when the native server is disconnected, when ch is invalid or when
	 * construction throws, leaving the slot null so a later call tries again.
	 */
	private MediaPlayer2 getMediaPlayer2(int ch) {
		MediaPlayer2 player2 = null;
		// Checked before the cache, so even an existing player is withheld while the server is
		// disconnected.
		if (NativeManager.getInstanse().isServerConnected() == false) {
			return player2;
		}

		if (ch != CH0 && ch != CH1) {
			new Exception("Invalid player id:" + ch).printStackTrace();
		} else if (mMediaPlayer2[ch] != null) {
			player2 = mMediaPlayer2[ch];
		} else {

			MediaParamsInfo mediaParamsInfo = MediaPlayer2
					.getDefaultMediaParams(null);
			Log.d(TAG, "Params:" + mediaParamsInfo.toString());

			try {
				mMediaPlayer2[ch] = new MediaPlayer2(
						NativeManager.getInstanse(), mediaParamsInfo, ch);
				mMediaPlayer2[ch]
						.registermMediaPlayerListener(mMediaPlayer2Listener);
			} catch (NativeInitException e) {
				e.printStackTrace();
				return player2;
			} catch (Exception e) {
				e.printStackTrace();
				return player2;
			}
			player2 = mMediaPlayer2[ch];
		}
		return player2;
	}

	public void updateSongInfo(boolean isPlaying) {
		updateSongInfo(mCurrIndex, isPlaying);

	}

	/**
	 * 设置视频预播放的文件索引
	 * 
	 * @param index
	 */
	private void setVideoCurrentIndex(int index) {
		this.mVideoDelayPlayFileIndex = index;
	}

	private synchronized void setVideoTaskBusy(boolean b) {
		this.isVideoProccessBusy = true;
	}

	/**
	 * 设置视频不缓存，仅播放
	 */
	public synchronized void setPlayOnly() {
		mPlayMode = 2;
	}

	/**
	 * 设置视频缓存并且播放
	 */
	public synchronized void setPlayAndDownload() {
		mPlayMode = 3;
	}

	/**
	 * 设置只缓存视频
	 */
	public synchronized void setDownloadOnly() {
		mPlayMode = 1;
	}

	/**
	 * Clears each channel's listener before stopping it; both playVideo variants re-register
	 * mMediaPlayer2Listener before every prepare, so later playback reports status again.
	 */
	public void stopVideo() {
		MediaPlayer2 mMediaPlayer2 = getMediaPlayer2(CH0);
		if (mMediaPlayer2 != null) {
			mMediaPlayer2.registermMediaPlayerListener(null);
			if (mMediaPlayer2.isPlaying()) {
				mMediaPlayer2.stop();
			}
		}
		mMediaPlayer2 = getMediaPlayer2(CH1);
		if (mMediaPlayer2 != null) {
			mMediaPlayer2.registermMediaPlayerListener(null);
			if (mMediaPlayer2.isPlaying()) {
				mMediaPlayer2.stop();
			}
		}
	}

	/**
	 * 在指定通道上播放待播的视频文件
	 * 
	 * @param ch
	 *            播放通道
	 */
	private synchronized void playVideo(final int ch) {
		// If ch is already playing, this only stops it and sets isVideoLastStop; the stop status
		// then calls play(mCurrIndex), which sets the pending index again and returns here with
		// the channel idle. Missing or zero-length files are dropped without any callback.
		try {
			if (mVideoDelayPlayFileIndex < 0
					|| !isFileValid(mVideoDelayPlayFileIndex)) {
				return;
			}
			if (isVideoPlaying(ch)) {
				new Exception("aready start").printStackTrace();
				isVideoLastStop = true;// 打开待播的视频标记；
				MediaPlayer2 mMediaPlayer2 = getMediaPlayer2(ch);
				mMediaPlayer2.stop();
			} else {
				MediaPlayer2 mMediaPlayer2 = getMediaPlayer2(ch);
				if (mMediaPlayer2 != null) {
					mMediaPlayer2.registermMediaPlayerListener(mMediaPlayer2Listener);
					mMediaPlayer2.prepare(mList
							.get(mVideoDelayPlayFileIndex).getPath(), mPlayMode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			setVideoCurrentIndex(-1);
		}
	}

	/**
	 * 播放视频
	 */

	public synchronized void playVideo() {
		Log.d(TAG, "INDEX = " + mVideoDelayPlayFileIndex);
		Log.d(TAG, "INDEX boolean  = " + isFileValid(mVideoDelayPlayFileIndex));
		// Unlike the private variant, this prepares on mCH without checking whether that channel
		// is already playing.
		try {
			if (mVideoDelayPlayFileIndex < 0
					|| !isFileValid(mVideoDelayPlayFileIndex)) {
				return;
			}
			MediaPlayer2 mMediaPlayer2 = getMediaPlayer2(mCH);
			if (mMediaPlayer2 != null) {
				mMediaPlayer2.registermMediaPlayerListener(mMediaPlayer2Listener);
				mMediaPlayer2.prepare(
						mList.get(mVideoDelayPlayFileIndex).getPath(),
						mPlayMode);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			setVideoCurrentIndex(-1);
		}
	}

	public void playAudio() {
		// Replays mCurrIndex through play, so a video entry still takes the video path.
		play(mCurrIndex);
	}

	private void switchVoice() {
		// Falls back to CH1 only when CH0 yields no player.
		MediaPlayer2 mMediaPlayer2 = getMediaPlayer2(CH0);
		if (mMediaPlayer2 == null) {
			mMediaPlayer2 = getMediaPlayer2(CH1);
		}
		if (mMediaPlayer2 != null) {
			mMediaPlayer2.switchAudio();
		}
	}

	private boolean isVideoPlaying(int ch) {

		MediaPlayer2 mMediaPlayer2 = getMediaPlayer2(ch);
		if (mMediaPlayer2 != null) {
			return mMediaPlayer2.isPlaying();
		}
		// A disconnected server or an invalid channel counts as not playing.
		return false;
	}

	public synchronized void setVideoChannel(int ch) {
		mCH = ch;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * 播放视频或音乐
	 * 
	 * @param index
	 *            视频或音乐索引
	 */
	public synchronized void play(final int index) {
		Log.e(TAG, index + ",File Path  0 :" + mList.size());
		// An out-of-range index only prints a stack trace and leaves mCurrIndex unchanged.
		if (index >= 0 && mList.size() > 0 && index < mList.size()) {

			mCurrIndex = index;
			String path = mList.get(index).getPath();
			Log.d(TAG, "File Path  1 :" + path);

			// 如果是视频，则先disconnect audio
			if (isPathType(path) == 2) {
				setVideoCurrentIndex(index);
				PlayStatus status = mMultideviceHub.getClientsStatus();
				Log.d(TAG, "Video Play Request, current audio status:"
						+ status);
				// The audio client is closed only while the hub reports Playing, so the device is
				// free before the video starts.
				if (status != null && status == PlayStatus.Playing) {
					// server disconnect
					Log.d(TAG,
							"close Music Client" + application.getCurrentDeviceIP());

					mMultideviceHub.closeClient(application.getCurrentDeviceIP());
				}
				// 再播放视频
				playVideo(mCH);
			} else {
				Log.d(TAG, "Music Play Request");
				// If video is still playing, this call only stops it; the track does not start
				// now. The stop callback then runs play(mCurrIndex), which starts the chosen
				// track.
				if (isVideoPlaying(mCH)) {
					// stop video
					isVideoLastStop = true;
					MediaPlayer2 mMediaPlayer2 = getMediaPlayer2(mCH);
					mMediaPlayer2.stop();
				} else {
					// 如果没有播放源，则连回播放源
					if (!isActiveAudioPlayer()) {
						if (mMultiplayerhelperListener != null) {
							mMultiplayerhelperListener
									.onAudioClientChanged(false);
						}
						return;
					}
					// Clears the playing flag on the chosen entry before it is restarted.
					updateSongInfo(mCurrIndex, false);
					//获取文件时长、设置、
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					long duration;
					try {
						retriever.setDataSource(mList.get(mCurrIndex).getPath());
						// Long.valueOf throws NumberFormatException, a RuntimeException, when the
						// duration key is absent, so the catch below also skips files without
						// duration metadata, as well as files setDataSource cannot open.
						duration = Long.valueOf(
								retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
					} catch (RuntimeException e) {
						e.printStackTrace();
						return;
					} finally {
						// Release sits in finally so the retriever is freed on both the success
						// path and the early return.
						try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
					}
					//当前文件大小、设置、
					File file = new File(mList.get(mCurrIndex).getPath());
					// File.length returns 0 for a missing file, so such an entry is sent with size
					// 0.
					long fileSize = file.length();
					//准备设置audio类型音频描述，发送
					PlayInfo originPlayInfo = new PlayInfo();
					originPlayInfo.setMasterIP(application.getCurrentDeviceIP());
					originPlayInfo.setFileSize(fileSize);
					// An entry whose duration cannot be read or whose file cannot be opened is
					// skipped above.
					originPlayInfo.setFileDuration(Long.valueOf(duration));
					originPlayInfo.setFilePath(mList.get(mCurrIndex).getPath());
					originPlayInfo.setStorageMode(application.getStorageMode());
					originPlayInfo.setDisplayName(mList.get(mCurrIndex).getDisplayName());
					Log.e(TAG, application.getStorageMode()+"=====play========" + originPlayInfo);
					// Duration and size are written back into the list entry, so readers of the
					// entry see the same values sent to the hub.
					mList.get(mCurrIndex).setDuration(Long.valueOf(duration));
					mList.get(mCurrIndex).setSize(fileSize);
					setCurrentSongInfo(mList.get(mCurrIndex));
					mMultideviceHub.try2Play(originPlayInfo);
					if (mMultiplayerhelperListener != null) {
						mMultiplayerhelperListener.onAudioClientChanged(true);
					}
					// After any successful play request the stored storage mode becomes this fixed
					// value, so later PlayInfo objects carry it instead of the earlier mode.
					application.setStorageMode(" ONLYPLAY ");
				}
			}
		} else {
			new Exception("mCurrIndex is error:" + index + "  mList.size()="
					+ mList.size()).printStackTrace();
		}
	}

	/**
	 * 判断文件类型
	 * 
	 * @param path
	 *            文件路径
	 * @return 返回2，表示视频文件；返回1，表示音乐文件；返回3，表示未知类型
	 */
	public static int isPathType(String path) {
		// Matching is by case-sensitive suffix without a dot: "clip.mp4" gives 2 and "song.mp3"
		// gives 1, but "clip.MP4" misses every check and gives 3. play treats every result except
		// 2 as audio, and 0 is never returned.
		int ret = 0;
		if (path.endsWith("flv")) {
			ret = 2;
		} else if (path.endsWith("mp4")) {
			ret = 2;
		} else if (path.endsWith("mkv")) {
			ret = 2;
		} else if (path.endsWith("flv")) {
			ret = 2;
		} else if (path.endsWith("3gp")) {
			ret = 2;
		} else if (path.endsWith("mpeg")) {
			ret = 2;
		} else if (path.endsWith("avi")) {
			ret = 2;
		} else {
			ret = 1;
			if (path.endsWith("mp3")) {
				ret = 1;
			} else if (path.endsWith("wav")) {
				ret = 1;
			} else if (path.endsWith("flac")) {
				ret = 1;
			} else if (path.endsWith("wma")) {
				ret = 1;
			} else if (path.endsWith("ape")) {
				ret = 1;
			} else {
				ret = 3;
			}
		}
		return ret;
	}

	private boolean isFileValid(String path) {

		File file = new File(path);
		// Valid means the file exists and is non-empty.
		if (file.exists() && file.length() > 0) {
			return true;
		}

		return false;
	}

	private boolean isFileValid(int index) {
		if (index >= 0 && index < mList.size()) {
			return isFileValid(mList.get(index).getPath());
		}
		return false;
	}

	public void playOrPause() {
		// Video entries toggle the native player on mCH directly; every other type is left to the
		// hub.
		if (mList != null && mCurrIndex >= 0 && mList.size() > mCurrIndex) {
			String path = mList.get(mCurrIndex).getPath();
			if (isPathType(path) == 2) {
				MediaPlayer2 mMediaPlayer2 = getMediaPlayer2(mCH);
				if (mMediaPlayer2 != null) {
					if (mMediaPlayer2.isPlaying()) {
						mMediaPlayer2.pause();
					} else {
						mMediaPlayer2.play();
					}
				}
			} else {
				mMultideviceHub.try2PlayOrPause();
			}
		} else {
			new Exception("playOrPause outOfBound").printStackTrace();
		}

	}

	/**
	 * Wraps below zero to the last entry: from the initial -2 it goes to -3 and then to size-1;
	 * with an empty list this gives -1, which play rejects.
	 */
	public synchronized void prev() {
		updateSongInfo(mCurrIndex, false);
		mCurrIndex--;
		if (mCurrIndex < 0) {
			mCurrIndex = mList.size() - 1;
		}
		play(mCurrIndex);
	}

	/**
	 * Wraps past the end back to 0; with an empty list mCurrIndex becomes 0 and play rejects it.
	 */
	public synchronized void next() {
		updateSongInfo(mCurrIndex, false);
		mCurrIndex++;
		if (mCurrIndex >= mList.size()) {
			mCurrIndex = 0;
		}
		play(mCurrIndex);
	}

	public void seek(int time) {
		if (mList != null && mCurrIndex >= 0 && mList.size() > mCurrIndex) {
			String path = mList.get(mCurrIndex).getPath();
			// Only audio is seeked, through the hub; a video entry is silently ignored.
			if (isPathType(path) != 2) {
				mMultideviceHub.try2Seek(time);
			}
		} else {
			new Exception("seek outOfBound").printStackTrace();
		}

	}

	public int getCurrentIndex() {
		return mCurrIndex;
	}

	public SongInfo getCurrentSongInfo() {
		return mSongInfo;
	}

	public void setCurrentSongInfo(SongInfo songInfo) {
		this.mSongInfo = songInfo;
	}

	public boolean isSelectedSongPlaying()
	{
		if(mList.size()>0 && mCurrIndex>=0 && mCurrIndex<mList.size())
			return mList.get(mCurrIndex).isPlaying();
		return false;
	}
	
	/**
	 * Cycles 0, 1, 2, 0: as handled in onCompletion, 1 repeats the track, 2 shuffles and 0
	 * advances with next.
	 */
	public void setPlayMode() {

		if(++mPlaybackMode >= 3)
			mPlaybackMode = 0;
	}

	public int getPlayMode() {
		return mPlaybackMode;
	}

	@Override
	public void onCompletion() {
		updateSongInfo(mCurrIndex, false);
		switch (getPlayMode()) {
		case 1: // 单曲循环
			play(mCurrIndex);
			break;
		case 2: // 随机播放
			if (mList.size() > 0) {
				Random rand = new Random();
				// Any index may be drawn, including the one that just finished.
				mCurrIndex = rand.nextInt(mList.size());
				play(mCurrIndex);
			} else {
				Log.e(TAG, "SHUFFLE_PLAY! list is null");
			}
			break;
		default:
			next();
			break;
		}
	}

	private MediaPlayer2.MediaPlayer2Listener mMediaPlayer2Listener = new MediaPlayer2.MediaPlayer2Listener() {
		@Override
		public void onMediaPlayer2TimeChanged(int deviceId, int ts) {
			int vTs = ((mCH == 0 ? deviceId : ts));
			// Stays 0 until a play status has stored a duration for mCH, which disables progress
			// reports until then.
			final int duration = (int) (videoDuration[mCH] / 1000 / 1000);
			if (mMultiplayerhelperListener != null && duration != 0
					&& mPlayMode != 1) {
				// Worked example: vTs 45 with duration 90 gives 50, reported only when it differs
				// from the last value for mCH.
				int persent = vTs * 100 / duration;
				if (persent != lastVideoTimeStamp[mCH]) {
					lastVideoTimeStamp[mCH] = persent;
					mMultiplayerhelperListener.onVideoTimeChanged(persent);
				}
			}
		}

		@Override
		public void onMediaPlayer2StatusChanged(int deviceId, int status) {

			// Status 0 is stop, 1 is play and 3 is pause, as logged; any other value is ignored.
			switch (status) {
			case 0:
				Log.d(TAG, (deviceId == 0 ? "CH0" : "CH1")
						+ " TR_STATUS_STOP");
				if (isVideoLastStop) {
					isVideoLastStop = false;
					play(mCurrIndex);
				} else {
					onCompletion();
				}
				break;
			case 1:
				Log.d(TAG, (deviceId == 0 ? "CH0" : "CH1")
						+ " TR_STATUS_PLAY");
				if (mCurrIndex >= 0 && mCurrIndex < mList.size()) {
					SongInfo videoFile = mList.get(mCurrIndex);
					if (mMultiplayerhelperListener != null) {
						// The duration is read only when a listener is registered, so without one
						// videoDuration keeps its earlier value.
						MediaPlayer2 mp2 = getMediaPlayer2(deviceId);
						if (mp2 != null) {
							videoDuration[deviceId] = mp2.getDuration();
						}
						if (videoFile != null) {
							videoFile.setDuration(videoDuration[deviceId] / 1000 / 1000);
							mMultiplayerhelperListener.onVideoReady(videoFile);
						}
					}
				}
				break;
			case 3:
				Log.d(TAG, (deviceId == 0 ? "CH0" : "CH1")
						+ " TR_STATUS_PAUSE");
				if (mMultiplayerhelperListener != null) {
					mMultiplayerhelperListener.onVideoStatusPause();
				}
				break;
			}
		}

		@Override
		public void onMediaPlayer2RemoteControlCmd(int channel, int cmd) {
			if (mMultiplayerhelperListener != null) {
				mMultiplayerhelperListener.onRemoteContolCall(cmd);
			}
		}

		@Override
		public void onMediaPlayer2Error(int ch, int error) {

		}

		@Override
		public void onDownloadPercentUpdate(int ch, int percentage) {
			// Download progress is forwarded only in cache-only mode, the one mode in which time
			// progress is suppressed.
			if (mMultiplayerhelperListener != null
					&& mPlayMode == 1) {
				mMultiplayerhelperListener.onVideoDownloadPercentUpdate(percentage);
			}

		}

	};

	public void registMultiplayerhelperListener(
			MultiplayerhelperListener multiplayerhelperListener) {
		this.mMultiplayerhelperListener = multiplayerhelperListener;
	}


	/**
	 * Besides checking, this makes the hub's first key the only client and stores it as the
	 * current device ip; with no keys it returns false and leaves the clients unchanged.
	 */
	private boolean isActiveAudioPlayer() {
		if (mMultideviceHub.getAllKeys() == null
				|| mMultideviceHub.getAllKeys().size() <= 0) {
			return false;
		}

		Hashtable<String,String> mCellPlay = new Hashtable<String,String>();
		String masterIp = (String) mMultideviceHub.getAllKeys().get(0);
		mCellPlay.put(masterIp, masterIp);
		mMultideviceHub.setCurrentClients(mCellPlay);

		application.setCurrentDeviceIP((String) mMultideviceHub.getAllKeys()
				.get(0));

		Log.e(TAG, "ip:" + masterIp);
		return true;

	}

}
