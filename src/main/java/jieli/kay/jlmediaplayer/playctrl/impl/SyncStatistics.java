/*
 * Collects the latest sync report from each command client, keyed by client IP. startStatistics
 * compares the clients' positions and writes a "slow N" command to every client that is too far
 * ahead of the slowest one. Reports arrive through putSyncInfo. The set of connected clients comes
 * from CmdSocketManager, and the static gSyncNumber marks the round that all reports must belong
 * to.
 */
package jieli.kay.jlmediaplayer.playctrl.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import jieli.kay.devwlanctrl.debug.Jlog;
import jieli.kay.jlmediaplayer.playctrl.metadata.SyncInfo;
import jieli.kay.jlmediaplayer.playctrl.socket.CmdSocketManager;
import jieli.kay.jlmediaplayer.playctrl.socket.UDPSocket;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

public class SyncStatistics implements IPlayersCommon{
	private static SyncStatistics mSyncStatistics =null;
	public static int gSyncNumber = 0;
	private final String TAG = getClass().getSimpleName();
	private HashMap <String,SyncInfo>mSyncInfoList;;
	private UDPSocket mUDPSocket;
	private long mCurrentMusicLen;
	public static SyncStatistics getInstance()
	{
		if (mSyncStatistics == null) {
			mSyncStatistics = new SyncStatistics();
		}

		return mSyncStatistics;
	}

	public SyncStatistics()
	{
		mSyncInfoList = new HashMap<String,SyncInfo>();		
	}
	public void putSyncInfo(String key,SyncInfo syncinfo)
	{
		if (mSyncInfoList != null) {
			// A new report under an existing key replaces the old one, so only the newest report
			// per client is kept.
			mSyncInfoList.put(key, syncinfo);
		}else {
			Jlog.e(TAG, "putSyncInfo SyncInfoList is null");
		}	
	}

	public int getClientNum()
	{
		if (mSyncInfoList != null)
			return mSyncInfoList.size();
		else
			return -1;
	}
	/**
	 * Reads a[0] before the loop, so the array must hold at least one element.
	 */
	private static int getMinArray(int[] a) {
		int minArray = a[0];
		for (int i = 0; i < a.length; i++) {
			if (a[i] < minArray)
				minArray = a[i];
		}
		return minArray;
	}
	/**
	 * Runs only once every connected command client has a report, and only if all reports carry
	 * the current gSyncNumber; one stale report aborts the whole pass. Reports of clients that
	 * have left are dropped first.
	 */
	public synchronized void startStatistics()
	{
		mSyncInfoList.keySet().retainAll(CmdSocketManager.getInstence().getSocketIPList());
		if (mSyncInfoList.size() == CmdSocketManager.getInstence().getClientNum()) {

			// The sizes were just checked to be equal, so the loop fills every slot in keySet
			// order before getMinArray reads the array.
			int n1[] = new int[mSyncInfoList.size()]; 
			int i1 = 0;

			for(String key1 : mSyncInfoList.keySet()) {
				if (gSyncNumber == mSyncInfoList.get(key1).getSyncNumber()) {
					n1[i1++] = mSyncInfoList.get(key1).getCNT();
				}else {
					return ;
				}

			}
			int cnt_min = getMinArray(n1);			
			// clients within 5 of the slowest one are left alone
			int cnt_base = cnt_min + 5;
			for(String key : mSyncInfoList.keySet()) {
				SyncInfo mSyncInfo = mSyncInfoList.get(key);
				if (mSyncInfo.getCNT() != cnt_min) { //min
					if (mSyncInfo.getCNT() > cnt_base) {
						// Example: counts 100, 103 and 110 give cnt_min 100 and cnt_base 105. The
						// client at 103 is skipped; the one at 110 gets mmin 10 and the text "slow
						// 10" followed by a NUL byte.
						int mmin = mSyncInfo.getCNT() - cnt_min;
						if (mmin < 2000) {
							String cmd = "slow "+mmin+'\0';
							Jlog.e(TAG, "slowStr="+mmin+" to "+key);
							try {					
								OutputStream outputStream = mSyncInfo.getSocket().getOutputStream();
								if (outputStream != null)
									outputStream.write(cmd.getBytes());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else {
							// A gap of 2000 or more ends the whole pass, so clients later in the
							// map's iteration order get no command this round.
							return;
						}
					}
				}
			}
		}
	}
}
