/*
 * Plays a list of raw audio clips as one repeating sound. onStartCommand receives the resource
 * IDs, and playList strips each clip's 44-byte WAV header, joins the sample data under one header
 * with both size fields rewritten, and saves the result through writeFileToSD. playSum then plays
 * that file, and each completion schedules another playSum three seconds later through mHandler.
 * The file repeats until a new command clears pending replays or the service is destroyed.
 */
package com.velvator.ultransion;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MusicService extends Service {
	private MediaPlayer mMediaPlayer;
	private final String TAG = this.getClass().getSimpleName();
	private String path;
	private AudioManager audioManager;
	/**
	 * Holds the delayed replays; clearing its queue is how a new command or onDestroy stops the
	 * repeat cycle.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 8);
		if (audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Drops any pending replay first, so a new list, or an empty one, replaces the running
			// loop instead of running beside it.
			mHandler.removeCallbacksAndMessages(null);
			ArrayList<Integer> mSoundIds = intent
					.getIntegerArrayListExtra("SOUND_IDS");
			if (mSoundIds != null && mSoundIds.size() > 0) {
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
				}
				playList(mSoundIds);
			} else {
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}

		}
		// The system may restart a sticky service with a null intent, which the check above
		// ignores.
		return Service.START_STICKY;
	}

	private void playList(List<Integer> list) {
		int HEAD_LENGTH = 44;
		int sumDataLen = 0;
		byte[] firstHeadBuff = new byte[HEAD_LENGTH];
		ArrayList<byte[]> mDataBuffList = new ArrayList<byte[]>();
		for (int i = 0; i < list.size(); i++) {
			try {
				AssetFileDescriptor afd = getResources()
						.openRawResourceFd(list.get(i));
				byte[] perFileBuff = new byte[(int) afd.getLength()];
				afd.createInputStream().read(perFileBuff, 0,
						(int) afd.getLength());

				// firstHeadBuff is overwritten for every clip read, so the header written out
				// comes from the last clip that loaded.
				System.arraycopy(perFileBuff, 0, firstHeadBuff, 0, HEAD_LENGTH);

				int perFileDataLen = ((int) afd.getLength() - HEAD_LENGTH);
				byte[] perFileDataBuff = new byte[perFileDataLen];
				System.arraycopy(perFileBuff, HEAD_LENGTH, perFileDataBuff,
						0, perFileDataLen);

				mDataBuffList.add(i, perFileDataBuff);

				sumDataLen += perFileDataLen;
				afd.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		byte[] sumDataLenBuff = new byte[4];
		sumDataLenBuff = contructIntTo4B(sumDataLen);
		byte[] headLenBuff = new byte[4];
		// In the 44-byte WAV layout, offset 4 holds the file size minus 8 and offset 40 holds the
		// sample data size. With two 1044-byte clips, the data is 2000 bytes and the output is
		// 2044 bytes, so offset 4 gets 2036 and offset 40 gets 2000.
		headLenBuff = contructIntTo4B(HEAD_LENGTH + sumDataLen - 8);// 设头文件长度
		byte[] sendHead2DataFile = new byte[HEAD_LENGTH + sumDataLen];

		System.arraycopy(firstHeadBuff, 0, sendHead2DataFile, 0, HEAD_LENGTH);// 头文件拷贝
		System.arraycopy(headLenBuff, 0, sendHead2DataFile, 4, 4);// 头文件内部指定长度修改
		System.arraycopy(sumDataLenBuff, 0, sendHead2DataFile, HEAD_LENGTH - 4,
				4);// 头文件内部指定长度修改

		int offset = HEAD_LENGTH;
		for (int i = 0; i < mDataBuffList.size(); i++) {
			// Each clip starts where the one before it ends.
			System
					.arraycopy(mDataBuffList.get(i), 0, sendHead2DataFile,
							offset,
							mDataBuffList.get(i).length);
			offset += mDataBuffList.get(i).length;
		}

		File file = writeFileToSD(sendHead2DataFile);
		if (file == null) {
			return;
		}
		path = file.getAbsolutePath();
		playSum();
	}

	/**
	 * Writes to the same fixed path on every call, replacing the previous contents. It returns
	 * null only when external storage is not mounted; write errors are printed and the file is
	 * still returned.
	 */
	private File writeFileToSD(byte[] buffer) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Log.d(TAG, "SD card is not avaiable/writeable right now.");
			return null;
		}
		String pathName = Environment.getExternalStorageDirectory() + "/"
				+ "AUltransion" + "/";
		String fileName = "sumUltra.wav";
		File path = new File(pathName);
		File file = new File(pathName + fileName);
		try {
			if (!path.exists()) {
				path.mkdir();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream stream = new FileOutputStream(file);

			stream.write(buffer);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;

	}

	private void playSum() {
		 SimpleDateFormat sDateFormat = new SimpleDateFormat("ss秒-SSS秒秒");
		 Date date = new Date(System.currentTimeMillis());
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		// reset puts a reused player back to idle so setDataSource is accepted on every repeat;
		// prepare runs synchronously before start.
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp == null) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.d(TAG, "run  onCompletion mp is null");
				} else {
					nextTimeSend();
				}
			}
		});
	}

	private void nextTimeSend() {
		// 两次播放之间暂停3秒
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				playSum();
			}
		}, 3 * 1000);
	}

	/**
	 * Packs an int low byte first; 300 (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}.
	 */
	public byte[] contructIntTo4B(int bufLen) {
		byte[] SrBufLen = new byte[4];
		SrBufLen[3] = (byte) (bufLen >> 24);
		SrBufLen[2] = (byte) (bufLen >> 16);
		SrBufLen[1] = (byte) (bufLen >> 8);
		SrBufLen[0] = (byte) (bufLen);
		return SrBufLen;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

}
