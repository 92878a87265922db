/*
 * Carries one client report: the socket it came on, its sync round, its position count and its
 * receive time. The constructor sets all four through the setters.
 */
package jieli.kay.jlmediaplayer.playctrl.metadata;

import java.net.Socket;

/**
 * 同步数据
 * 
 */
public class SyncInfo {
	private long mTime = 0; // 接收包的时间
	private int mCNT = 0; // 接收包当前位置
	/**
	 * SyncStatistics compares this value with its gSyncNumber, and a single mismatch cancels a
	 * statistics pass.
	 */
	private int mSyncNumber = 0;
	private Socket mSocket;

	public SyncInfo(Socket socket, int syncnumber, int cnt, long time) {
		setSocket(socket);
		setSyncNumber(syncnumber);
		setCNT(cnt);
		setTime(time);
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long mTime) {
		this.mTime = mTime;
	}

	public int getCNT() {
		return mCNT;
	}

	public void setCNT(int mCNT) {
		this.mCNT = mCNT;
	}

	public int getSyncNumber() {
		return mSyncNumber;
	}

	public void setSyncNumber(int mSyncNumber) {
		this.mSyncNumber = mSyncNumber;
	}

	public Socket getSocket() {
		return mSocket;
	}

	public void setSocket(Socket mSocket) {
		this.mSocket = mSocket;
	}

}
