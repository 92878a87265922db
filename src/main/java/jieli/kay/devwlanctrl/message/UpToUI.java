/*
 * Wraps a UI Handler and posts Messages carrying a what code with an arg1 or arg2 int and/or an
 * object. Each send is dropped when no handler was given. The Context argument is not kept.
 */
package jieli.kay.devwlanctrl.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class UpToUI {

	private String TAG = "UpToUI";
	private Handler hand;
	
	public UpToUI(Handler handler, Context context) {
		hand=handler;
	}

	public void setMsgArg(int what, int arg1,Object o) {
		if (hand != null) {
			Message m = new Message();
			m.what = what;
			m.arg1 = arg1;
			m.obj = o;
			hand.sendMessage(m);
		}
	}
	
	public void setMsgArg2(int what, int arg2,Object o) {
		if (hand != null) {
			Message m = new Message();
			m.what = what;
			m.arg2 = arg2;
			m.obj = o;
			hand.sendMessage(m);
		}
	}
	
	public void setMsgArg(int what, int arg) {
		if (hand != null) {
			Message m = new Message();
			m.what = what;
			m.arg1 = arg;
			hand.sendMessage(m);
		}
	}
	
	public void setMsgArg(int what, Object o) {
		if (hand != null) {
			Message m = new Message();
			m.what = what;
			m.obj = o;
			hand.sendMessage(m);
		}
	}
	
	/**
	 * Sends to the handler passed in rather than the stored one, so any Handler can get this
	 * message layout.
	 */
	public void sendMsgToHandler(Handler hand,int what, int arg1,Object o){
		Message ipMsg = new Message();
		ipMsg.what = what;
		ipMsg.arg1 = arg1;
		ipMsg.obj = o;
		if (hand != null) {
			hand.sendMessage(ipMsg);
		}
	}
}
