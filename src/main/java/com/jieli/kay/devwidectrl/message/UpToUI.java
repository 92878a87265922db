/*
 * A thin wrapper that packs a what code plus an int and/or an object into an android.os.Message
 * and posts it to a Handler; every method drops the message when the handler is null.
 */
package com.jieli.kay.devwidectrl.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class UpToUI {
		private String TAG = "UpToUI";
		private Handler hand;
		public UpToUI(Handler mHand,Context context){
			hand = mHand;
		}
		public void setMsgArg(int msgWhat,int msgarg1,Object msgobj){
			Message info;
			if(hand != null){
				info = new Message();
				info.what = msgWhat;		//封包命令
				info.arg1 = msgarg1;
				info.obj = msgobj;
				hand.sendMessage(info);
			}
		}
		/**
		 * Works like setMsgArg but fills arg2 instead of arg1, so arg1 stays 0.
		 */
		public void setMsgArg2(int msgWhat,int msgarg2,Object msgobj){
			Message info;
			if(hand != null){
				info = new Message();
				info.what = msgWhat;		//封包命令
				info.arg2 = msgarg2;
				info.obj = msgobj;
				hand.sendMessage(info);
			}
		}
		public void setMsgArg(int msgWhat,int arg){
			Message info;
			if(hand != null){
				info = new Message();
				info.what = msgWhat;		//封包命令
				info.arg1 = arg;      //类型——整形传递
				hand.sendMessage(info);
			}
		}
		public void setMsgArg(int msgWhat,Object msgobj){
			Message info;
			if(hand != null){
				info = new Message();
				info.what = msgWhat;		//封包命令
				info.obj = msgobj;    //对象传递
				hand.sendMessage(info);
			}
		}
		
		/**
		 * Posts to the handler passed in rather than the one held by this instance, and the
		 * message is built even when that handler is null.
		 */
		public void sendMsgToHandler(Handler handler,int what,int arg1,Object obj){
			Message ipMsg = new Message();
			ipMsg.what = what;
			ipMsg.arg1 = arg1;
			ipMsg.obj = obj;
			if(handler!=null){
				handler.sendMessage(ipMsg);
			}
		}
}
