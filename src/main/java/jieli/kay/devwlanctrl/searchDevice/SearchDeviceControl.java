/*
 * Thin front for UDP device search: the constructor builds a UdpWlanServer, which binds its socket
 * and starts listening at once, and the other methods pass search, stop and release calls on to it
 * when it exists.
 */
package jieli.kay.devwlanctrl.searchDevice;

import android.content.Context;
import android.os.Handler;

public class SearchDeviceControl {
	private UdpWlanServer mServer;
	private int initSearchTimes = 3;
	private Context ctx ;
	private Handler hand ;
	private SearchDeviceControl mSrDevCtrl ;

	public SearchDeviceControl(Context ctx ,Handler hand) {
		this.ctx = ctx;
		this.hand = hand;
		this.mServer = new UdpWlanServer(this.ctx, this.hand);
	}
	public SearchDeviceControl getInstance(Context ctx ,Handler hand){
		if(mSrDevCtrl == null){
			mSrDevCtrl = new SearchDeviceControl(ctx, hand);
		}
		return mSrDevCtrl;
	}
	/**
	 * searchTimes is how many search packets are sent, 50 ms apart, before sending pauses.
	 */
	public void searchDevices(int searchTimes) {
		if (mServer != null) {
			mServer.searchDevice(searchTimes);
		}
	}
	public void stopSearchDevcies() {
		if (mServer != null) {
			mServer.stopDevice();
		}
	}
	
	public void releaseControl(){
		if(mServer != null){
			mServer.release();
		}
	}

}
