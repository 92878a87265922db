/*
 * Bridges a Wi-Fi connected playback device and the app: raw frames come in through
 * onBoxDataReceived, outgoing command frames are built by BTCFrameAdapter and handed to the
 * registered DataHub. Each incoming buffer is first copied to the socket handler, then parsed as a
 * CSW frame and, failing that, as a CBW frame. A parsed CBW updates the cached play mode, status,
 * volume, radio, RTC and progress state, posts numbered messages to the message handler, and is
 * answered with a CSW. Handlers and the DataHub are optional: with none set, messages and frames
 * are dropped without error.
 */
package hub;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jieli.kay.devwlanctrl.debug.Jlog;

import pic.ID3v2Info;

import protocal.BTCBW;
import protocal.BTCFrameAdapter;
import protocal.BTCSW;

public class WifiBoxHub {
	private static final String TAG = "WifiBoxHub";
	private DataHub mDataHub;

	private Context mContext;
	private Handler mSocketHandler;
	private Handler mMsgHandler;

	private BTCFrameAdapter mBTCFrameAdapter;
	private MediaProgressInfo mMediaProgressInfo;
	private RtcInfo mRtcInfo;
	private ID3v2Info mCurrentID3v2Info;
	private MediaInfo mMediaInfo;
	private byte mVolumeOut;
	private byte mDevicePlayMode;
	private byte mDevicePlayStatus;
	private byte mDevicePlayVolume;
	private byte mScreenMode;
	private byte mRadioStationAmount;
	private byte mRadioStationIndexPlaying;
	private short mRadioFrequencyPlaying;
	private List<Map<String, Integer>> mRadioStationInfoList;

	private List<PlayModeInfo> mPlayModeList;
	private boolean mCurrentVideo = false;
	private boolean DBG = false;

	public WifiBoxHub(Context c) {
		mContext = c;
		mBTCFrameAdapter = new BTCFrameAdapter(c);
	}

	public void setSocketReciveDataHandler(Handler handler) {
		mSocketHandler = handler;
	}

	/**
	 * Synchronized with the frame parsers and getPlayModeInfoList so state updates from one frame
	 * are not interleaved with another. The op code selects which fields of info are applied.
	 */
	private synchronized void updateDevicePlayInfo(DevicePlayInfo info,
			byte op_code) {
		String modename = "null", modename_last = null;
		byte curmode = 0;

		// -1 means the field was not specified by the device
		if (info.mVolume != -1)
			mDevicePlayVolume = info.mVolume;

		switch (op_code) {
		// Mode names come from mPlayModeList, so until an op 6 frame has stored that list
		// getPlayModeName returns "" and neither the network nor the music branch runs.
		case -1: {
			if (info.mMode != -1) {
				modename = getPlayModeName(info.mMode);
				modename_last = getPlayModeName(curmode);
			}

			if (!"music".equals(modename)
					&& "music".equals(modename_last)) {
				mCurrentID3v2Info = null;
			}

			mDevicePlayStatus = info.mStatus;
			mDevicePlayMode = info.mMode;
			mDevicePlayVolume = info.mVolume;

			// notify up layer
			if (info.mMode != -1 && null != mMsgHandler) {
				Message msg = mMsgHandler.obtainMessage(12312);
				// Masking turns the signed byte into 0..255, so a mode byte of -1 reaches the
				// handler as 255 rather than -1.
				msg.arg1 = mDevicePlayMode & 0xff;
				msg.arg2 = mDevicePlayStatus & 0xff;
				mMsgHandler.sendMessage(msg);
			}

			if ("network".equals(modename)) {
				if (info.mApOrSp != -1 && null != mMsgHandler) {
					Message msg = mMsgHandler.obtainMessage(12342);
					msg.arg1 = info.mApOrSp;
					mMsgHandler.sendMessage(msg);
				}
				if (info.mNetPlayMode != -1 && null != mMsgHandler) {
					Message msg = mMsgHandler.obtainMessage(12343);
					msg.arg1 = info.mNetPlayMode;
					mMsgHandler.sendMessage(msg);
				}
			} else if ("music".equals(modename)) {
				if (info.mMediaInfo != null && null != mMsgHandler) {
					mMediaInfo = info.mMediaInfo;
					Jlog.d("forMedia", mMediaInfo.toString());
					Message msg = mMsgHandler.obtainMessage(12344);
					msg.obj = info.mMediaInfo;
					mMsgHandler.sendMessage(msg);
				}
			}
		}
			break;

		case 1: {
			if ("rtc".equals(modename)
					&& info.mRtcInfo != null && null != mMsgHandler) {
				mRtcInfo = info.mRtcInfo;
				Message msg = mMsgHandler.obtainMessage(12320);
				msg.obj = info.mRtcInfo;
				mMsgHandler.sendMessage(msg);
			}
		}
			break;

		// Radio data is merged in getFMInfo rather than here.
		case 5:
			getFMInfo(info);
			break;

		case 6:
			// A frame without a list leaves the previous list in place, so mode name lookups keep
			// working.
			if (info.mPlayModeInfoList != null) {
				mPlayModeList = info.mPlayModeInfoList;
				if (null != mMsgHandler) {
					Message msg = mMsgHandler.obtainMessage(12322);
					msg.obj = mPlayModeList;
					mMsgHandler.sendMessage(msg);
				}
			}
			break;

		case 14:
			// The progress is cached only when a message handler is set, so getters cannot see
			// progress received before setMsgHandler.
			if (info.mMediaProgressInfo != null && null != mMsgHandler) {
				mMediaProgressInfo = info.mMediaProgressInfo;
				Jlog.i("forMediaVideo", mMediaProgressInfo.toString());
				Message msg = mMsgHandler.obtainMessage(12352);
				msg.obj = info.mMediaProgressInfo;
				mMsgHandler.sendMessage(msg);
			}
			break;

		case 15:
			if (info.mMediaProgressInfo != null && null != mMsgHandler) {
				mMediaProgressInfo = info.mMediaProgressInfo;
				Jlog.i("forMediaMus", mMediaProgressInfo.toString());
				Message msg = mMsgHandler.obtainMessage(12353);
				msg.obj = info.mMediaProgressInfo;
				mMsgHandler.sendMessage(msg);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Each scalar radio field is overwritten only when the device sent it, meaning it is not -1.
	 */
	private void getFMInfo(DevicePlayInfo info) {
		if (info.mStationAmount != -1)
			mRadioStationAmount = info.mStationAmount;

		if (info.mStationFrequency != -1)
			mRadioFrequencyPlaying = info.mStationFrequency;

		if (info.mStationIndex != -1)
			mRadioStationIndexPlaying = info.mStationIndex;

		// Status 5 with both index and frequency present inserts or updates one entry, keyed by
		// station_index. For example, index 3 at frequency short -27536 is stored as 3 and 38000
		// after the masks.
		if (info.mStatus == 5
				&& info.mStationFrequency != -1
				&& info.mStationIndex != -1) {
			// play status notify
			if (mRadioStationInfoList == null)
				mRadioStationInfoList = new ArrayList<Map<String, Integer>>();

			boolean changed = false;
			for (int i = 0; i < mRadioStationInfoList.size(); ++i) {
				Map<String, Integer> map = mRadioStationInfoList.get(i);
				if (map.get("station_index").intValue() == info.mStationIndex) {
					map.put("station_frequency",
							info.mStationFrequency & 0xffff);
					changed = true;
					break;
				}
			}

			if (!changed) {
				Map<String, Integer> map = new HashMap<String, Integer>();
				map.put("station_index",
						info.mStationIndex & 0xff);
				map.put("station_frequency",
						info.mStationFrequency & 0xffff);
				mRadioStationInfoList.add(map);
			}

		}

		// A full station list from the device replaces whatever the single-station update above
		// just produced, and only this case notifies the handler.
		if (info.mStationList != null) {
			mRadioStationInfoList = info.mStationList;

			for (Map<String, Integer> m : mRadioStationInfoList)
				if (DBG)
					Jlog.d(TAG,
							"list->" + m.get("station_index"));

			if (null != mMsgHandler)
				mMsgHandler.obtainMessage(12341,
						mRadioStationInfoList).sendToTarget();
		}
	}

	/**
	 * The raw buffer goes to the socket handler before any parsing, so it is seen even when
	 * neither frame type matches. A null buffer skips only that message and is still passed to
	 * both parsers.
	 */
	public void onBoxDataReceived(byte[] buf) {
		if (null != mSocketHandler && null != buf) {
			Message msg = mSocketHandler.obtainMessage(30583, buf);
			mSocketHandler.sendMessage(msg);
		}

		if (onBTCSWFrameReceived(buf))
			return;

		if (onBTCBWFrameReceived(buf))
			return;

	}

	/*
	 * return true 已处理包解析 return false 未处理包解析
	 */
	private synchronized boolean onBTCBWFrameReceived(byte[] buf) {
		boolean ret = false;

		BTCBW cbw = mBTCFrameAdapter.getBTCBWStructFromBuf(buf);

		// Every recognised CBW is acknowledged with a CSW carrying its tag and status 0, whatever
		// the op code.
		if (cbw != null) {
			ret = true;
			DevicePlayInfo playinfo = mBTCFrameAdapter
					.getDevicePlayInfoFromBTCBW(cbw);

			// 更新前收到的播放状态，正常为当前状态！
			updateDevicePlayInfo(playinfo, cbw.BTCBW_CB.OP);

			byte csw_status = 0;
			// Op 7 carries the screen mode plus the playing file id and name, sent as arg1, arg2
			// and obj.
			if (cbw.BTCBW_CB.OP == 7) {
				mScreenMode = playinfo.mScreenMode;
				if (null != mMsgHandler)
					sendToUIMsg(
							mMsgHandler,
							12313,
							playinfo.mScreenMode,
							playinfo.mPlayingFileId,
							playinfo.mPlayingFileName);
			}

			byte[] swbuf = mBTCFrameAdapter.getReadDirCSWFrame(
					cbw.BTCBW_tag, csw_status);
			sendCSW(swbuf);
		}

		return ret;
	}

	/**
	 * A CSW is only inspected for the media-not-ready flag and never answered.
	 */
	private synchronized boolean onBTCSWFrameReceived(byte[] buf) {
		boolean ret = false;
		BTCSW csw = mBTCFrameAdapter.getBTCSWStructFromBuf(buf);
		if (csw != null) {
			ret = true;
			DevicePlayInfo playinfo = mBTCFrameAdapter
					.getDevicePlayInfoFromBTCSW(csw, false);

			updateDevicePlayInfoCSW(playinfo);
		}

		return ret;
	}

	private void updateDevicePlayInfoCSW(DevicePlayInfo info) {

		if (info != null && info.mMediaNotReady && null != mMsgHandler) {
			Jlog.e(TAG, "MESSAGE_DEVICE_STORAGE_MEDIA_NOT_READY=====");
			Message msg = mMsgHandler.obtainMessage(12321);
			mMsgHandler.sendMessage(msg);
		}

	}

	/**
	 * Frames are silently discarded when no DataHub has been registered.
	 */
	private void sendCBW(byte[] buf) {
		if (mDataHub != null) {
			mDataHub.onCBWPackaged(buf);
		}
	}

	private void sendCSW(byte[] buf) {
		if (mDataHub != null) {
			mDataHub.onCSWPackaged(buf);
		}
	}

	public byte getDevicePlayMode() {
		return mDevicePlayMode;
	}

	public byte getDevicePlayStatus() {
		return mDevicePlayStatus;
	}

	public List<Map<String, Integer>> getRadioStationInfoList() {
		return mRadioStationInfoList;
	}

	public short getRadioPlayingFrequency() {
		return mRadioFrequencyPlaying;
	}

	public synchronized List<PlayModeInfo> getPlayModeInfoList() {
		if (DBG)
			Jlog.i(TAG, "getPlayModeInfoList() called, mPlayModeList="
					+ mPlayModeList);

		return mPlayModeList;
	}

	public byte getDevicePlayVolume() {
		return mDevicePlayVolume;
	}

	public RtcInfo getRtcInfo() {
		return mRtcInfo;
	}

	/**
	 * Linear scan returning the first matching name. An empty string means the list is absent or
	 * has no such mode, which callers compare against "music" and "network".
	 */
	public String getPlayModeName(int mode) {
		String ret = "";
		if (mPlayModeList != null) {
			for (int i = 0; i < mPlayModeList.size(); ++i) {
				PlayModeInfo info = mPlayModeList.get(i);
				if (info.mMode == mode) {
					ret = info.mModeName;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns false only when the adapter cannot build a frame. A true result means the frame was
	 * handed on, or dropped if no DataHub is set.
	 */
	public boolean tryToSetRTC(RtcInfo info) {
		boolean ret = true;
		byte[] buf = mBTCFrameAdapter.getRtcSettingFrame(info);
		if (buf == null) {
			ret = false;
		} else {
			sendCBW(buf);
		}

		return ret;
	}

	/**
	 * Always returns true, whatever the adapter produced.
	 */
	public boolean tryToGetRtcTime() {
		boolean ret = true;
		byte[] buf = mBTCFrameAdapter.getReadRctTimeFrame();
		sendCBW(buf);
		return ret;
	}

	public boolean tryToGetRtcAlarm() {
		boolean ret = true;
		byte[] buf = mBTCFrameAdapter.getReadRctAlarmFrame();
		sendCBW(buf);
		return ret;
	}

	public void tryToSendControlCmd(short cmd_flag) {
		tryToSendControlCmd(cmd_flag, null);
	}

	/**
	 * Sends the command with the sub mode placed in byte 3 of the reserved
	 * field.
	 */
	public void tryToSendSwitchNetCaseCmd(short cmd_flag, byte subMode) {
		// Five reserved bytes with only index 3 set. The rest stay zero.
		byte[] cbw_reserve = new byte[5];
		cbw_reserve[3] = subMode;
		tryToSendControlCmd(cmd_flag, cbw_reserve);
	}

	/**
	 * The last known device play mode is embedded in the frame, so commands reflect whatever mode
	 * the most recent CBW reported.
	 */
	public void tryToSendControlCmd(short cmd_flag, byte[] param) {
		byte[] buf = mBTCFrameAdapter.getControlCmdFrame(cmd_flag, param,
				getDevicePlayMode());
		sendCBW(buf);
	}

	/**
	 * Builds the same status 0 acknowledgement as onBTCBWFrameReceived but without updating state
	 * or sending it, returning null when the buffer is not a CBW.
	 */
	public synchronized byte[] getCSWFromDevCBW(byte[] buf) {
		byte[] ret = null;
		BTCBW cbw = mBTCFrameAdapter.getBTCBWStructFromBuf(buf);
		if (cbw != null) {
			byte csw_status = 0;
			ret = mBTCFrameAdapter.getReadDirCSWFrame(cbw.BTCBW_tag,
					csw_status);
		}

		return ret;
	}

	public void setMsgHandler(Handler h) {
		mMsgHandler = h;
	}

	public void setOnDataHubListener(DataHub dh) {
		mDataHub = dh;
	}

	/**
	 * The receiver of packaged frames. CBWs are commands originated here, CSWs are
	 * acknowledgements of device CBWs.
	 */
	public interface DataHub {
		public void onCBWPackaged(byte[] CBWframedata);

		public void onCSWPackaged(byte[] CSWframedata);
	}

	/**
	 * Fills obj and arg1 and leaves arg2 at its obtained default.
	 */
	private void sendToUIMsg(Handler handler, int msg_id, int arg1, Object obj) {
		Message msg = handler.obtainMessage(msg_id);
		msg.obj = obj;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	private void sendToUIMsg(Handler handler, int msg_id, int arg1, int arg2,
			Object obj) {
		Message msg = handler.obtainMessage(msg_id);
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}
}
