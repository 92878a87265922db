/*
 * Holds one packet buffer with the id it was set with, plus a refresh time and a repeat count that
 * callers store and read back unchecked.
 */
package jieli.kay.devwlanctrl.db.data;

public class StorePkg {
	private int	otherSid; 
	private byte[] 	pkgBuf;
	private long  time;
	private int reTimes;
	
	public void setPkg(byte[] buf,int Sid)
	{
		// The array is kept by reference, so later writes to the caller's buffer show here.
		pkgBuf = buf; 
		otherSid = Sid;
	}
	
	public void setRefreshTime(long refreshTime)
	{
		time = refreshTime;
	}
	
	public void setRepeatTime(int times)
	{
		reTimes = times;
	}
	
	public int getRepeatTime()
	{
		return reTimes;
	}
	
	public long getRefreshTime()
	{
		return time;
	}
	
	public int getPkgSid()
	{
		return otherSid;
	}
	
	public byte[] getPkg()
	{
		return pkgBuf;
	}
	
}
