/*
 * Base class for the app's fragments. When the activity is created it caches the Wi-Fi address and
 * SSID, and onUpdate later compares the address to detect a network change. On a change, or when
 * no usable network is reported, every cached device whose connection state is not -1 has both its
 * connection and activation states reset to -1, and the cache is saved. It also offers two ways to
 * put a child fragment into layout_container: replacing it outright, or hiding one fragment and
 * showing or adding another.
 */
package com.lorratec.wifibox.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.calvilia.inject.app.InjectFragment;
import com.lorratec.wifibox.MainActivity;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.net.NetWorkManager;
import com.lorratec.wifibox.net.NetWorkManager.NetState;

import java.util.List;

public class Fragment extends InjectFragment {

	protected MainActivity activity;
	private NetWorkManager netWorkManager;
	int connectedIp;
	String ssid;
	private boolean limit = true;
	boolean changeNetwork = false;

	/**
	 * Defaults to false; subclasses such as ManuallyFragment override it to return true.
	 */
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		netWorkManager = NetWorkManager.getInstance(activity);

		// The IP address is kept in its int form and compared as-is in onUpdate.
		connectedIp = netWorkManager.getWifiConnectionInfo().getIpAddress();
		ssid = netWorkManager.getWifiConnectionInfo().getSSID();
	}

	public void onUpdate() {
		if (connectedIp != netWorkManager.getWifiConnectionInfo().getIpAddress()) {
			changeNetwork = true;
			clearDevices();
			connectedIp = netWorkManager.getWifiConnectionInfo().getIpAddress();
			// Message code 34 is broadcast only within this app's package once the new address is
			// recorded.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.putExtra("msg", 34);
			i.setPackage(activity.getPackageName());
			activity.sendBroadcast(i);
		}

		// Also runs right after a change was handled; in that case clearDevices finds nothing
		// still to reset and skips the save.
		if (!NetWorkManager.isNetworkAvailable(activity)) {
			clearDevices();
		}else if(netWorkManager.getConnectedType(activity)==NetState.NET_NO){
			clearDevices();
		}else if(netWorkManager.getConnectedType(activity)==NetState.NET_UNKNOWN){
			clearDevices();
		}

	}

	private void clearDevices() {
		List<Device> devices=CacheHelper.getInstance(activity).findDeviceAll();
		if(devices!=null&&devices.size()>0){
			boolean change=false;
			for(Device d:devices){
				// Only devices not already at -1 are touched, so the save runs only when at least
				// one device changed.
				if(d.connState!=-1){
					CacheHelper.getInstance(activity).updateConnState(d.uuid, -1);
					CacheHelper.getInstance(activity).updateActivationState(d.uuid, -1);
					change=true;
				}
			}
			if(change){
				CacheHelper.getInstance(activity).onSave(activity);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void replaceFragment(android.support.v4.app.Fragment fragment,
			boolean addToBackStack) {
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		if (addToBackStack) {
			trans.addToBackStack(null);
		}
		trans.replace(R.id.layout_container, fragment);
		// commitAllowingStateLoss lets this run even after state is saved, and
		// executePendingTransactions applies it at once so the new child is in place when the
		// method returns.
		trans.commitAllowingStateLoss();
		getChildFragmentManager().executePendingTransactions();
	}

	public void switchContent(Fragment from, Fragment to) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out);
		// The first switch to a fragment adds it to the container; later switches only show it,
		// keeping its view. The from fragment stays added, just hidden.
		if (!to.isAdded()) {
			transaction.hide(from).add(R.id.layout_container, to).commit();
		} else {
			transaction.hide(from).show(to).commit();
		}
	}

	public void onMyDestroy() {
	};

}
