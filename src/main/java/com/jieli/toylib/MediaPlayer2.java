/*
 * Drives one playback channel on a remote device by pairing a native player handle, created
 * through NativeManager from a JSON configuration, with numbered commands sent through CMDClient.
 * The usual order is: construct; call prepare(file), which prepares the native player in the
 * background and sends the play command; wait for the device's acknowledgement in onEvent, which
 * starts native playback; then call release. Native callbacks arrive through onMediaPlayer2Msg.
 * They are reposted on NativeMsgLoop's private bus, which updates status and notifies the single
 * registered listener. The channel (CH0 or CH1) chooses the port and every command id.
 */
package com.jieli.toylib;

import android.os.AsyncTask;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class MediaPlayer2 {
	private static final String TAG = "MediaPlayer2";
	public final static int	ER_PREPARE_FAILED = 0;

	/**
	 * Held by PrepareTask around the native prepare and the play command, so two overlapping
	 * prepares cannot interleave their steps.
	 */
	private final Lock mPrepareTaskLock = new ReentrantLock();//用于同步用CP通讯
	/**
	 * Set by stop() and cleared by syncStop. The stop command that follows an interrupt carries
	 * the argument 1 once.
	 */
	private boolean isInterrunptStop;//中断停止标志
	//播放通道
	public final static int CH0 = 0;
	public final static int CH1 = 1;

	//TR 状态机枚举
	public final static int  TR_STATUS_STOP = 0;
	public final static int  TR_STATUS_PLAY = 1;
	public final static int  TR_STATUS_WAITING = 2;
	public final static int	 TR_STATUS_PAUSE = 3;

	/**
	 * nativeMediaPlayer 状态机事件枚举
	 */
	public final static int E_STOP = 1;
	public final static int E_START = 2;
	public final static int E_READY = 3;
	public final static int E_INREADY = 4;
	public final static int E_BUSY = 4;
	public final static int E_READY_NEXT = 768;




	//Native Listener接口事件定义
	private final static int TR_WHAT_STATUS = 0;
	private final static int TR_WHAT_ERROR = 1;
	private final static int TR_WHAT_TIME_UPDATE = 2;
	
	//MediaPlayer2 远程控制命令
	public final static int REMOTE_CONTROL_CMD_NEXT = 1;
	public final static int REMOTE_CONTROL_CMD_PREV = 2;
	public final static int REMOTE_CONTROL_CMD_PAUSE = 3;

	
	private final static int TR_MJA_WHAT_STATUS	= 0xa;
	private final static int TR_MJA_WHAT_ERRO	= 0xb;
	
	/**
	 * Values returned by mediaPlayer2GetStatus. isPlaying and isStop compare against these, not
	 * against the status field.
	 */
	private final static int TR_MJA_STATUS_STOP	= 0x0;
	private final static int TR_MJA_STATUS_START = 0x1;
	private final static int TR_MJA_STATUS_PAUSE = 0x2;


	
	
	/**
	 * PLAY_ENDOFFILE is matched against arg1 of a status message; stop() passes PLAY_INTERRUPT to
	 * mediaPlayer2Stop.
	 */
	private final static int PLAY_ENDOFFILE	= 0x00;
	private final static int PLAY_INTERRUPT = 0x01;
	
	/**
	 * Picks the command ids, such as 9 or 10 for play, and is passed back to every listener
	 * callback.
	 */
	private int mCH;
	/**
	 * Cached state, set from native status messages and stop acknowledgements; it is not queried
	 * from the native side.
	 */
	private int status ;
	private boolean isBusy;

	private int mDuration = 0;
	
	/**
	 * Created lazily by getEventBus and shared by all instances. Instances themselves register on
	 * CMDClient's bus, not on this one.
	 */
	private static EventBus mBus = null;//全局消息分发器

	private EventBus mEventBus;

	
	
	private MediaParamsInfo mMultiMediaInfo;
	
	private NativeManager mNativeManager;
	
	/**
	 * Native handle passed to every NativeManager call. A value of 0 makes the constructor throw.
	 */
	private long nativeMediaPlayer;

	private MediaPlayer2Listener mMediaPlayerListener;

	
	public interface MediaPlayer2Listener{
		void onMediaPlayer2StatusChanged(int ch,int status);
		void onMediaPlayer2Error(int ch,int error);
		void onDownloadPercentUpdate(int ch,int mscnt);
		void onMediaPlayer2TimeChanged(int second,int musicCount);
		void onMediaPlayer2RemoteControlCmd(int ch,int cmd);
	}
	

	
	
	public MediaPlayer2(NativeManager nativemanager,MediaParamsInfo mpi,int ch) throws Exception {
		status = TR_STATUS_STOP;
		isBusy = false;
		isInterrunptStop = false;
		mNativeManager = nativemanager;
		mMultiMediaInfo = mpi;
		JSONObject jRoot = new JSONObject();						
		try {
			jRoot.put("width",mpi.getVideoWidth());
			jRoot.put("height",mpi.getVideoHeight());
			jRoot.put("framerate",mpi.getVideoFps());
			jRoot.put("bitrate",mpi.getVideoBitrate());
			jRoot.put("samplerate",mpi.getAudioSample());
			jRoot.put("sampleweigth",mpi.getAudioSampleweight());
			jRoot.put("channel", mpi.getAudioChannel());
		} catch (Exception e) {
			throw e;
		}
		String ip = nativemanager.getToyIp();
		int port = -1;
		if(ch == CH0)port = nativemanager.getMediaPlayer2Port0();
		else if(ch == CH1)port = nativemanager.getMediaPlayer2Port1();
		if(ip == null || ip.length()< 7 || port == -1){
			throw new Exception("Invalid Network");
		}
		nativeMediaPlayer = nativemanager.newMediaPlayer2(this, ip, port, jRoot.toString().getBytes());
		if (nativeMediaPlayer == 0) {
			throw new NativeInitException("Can not Init Native Media Player");
		}
		mEventBus = CMDClient.getEventBus();
		mEventBus.register(this);
		mCH = ch;
		Log.d(TAG,"native:" + nativeMediaPlayer);
	}
	
	/**
	 * Ignores the values in mi and sends fixed settings: 160x128, 15 fps, bitrate 400000, 44100
	 * sample rate, 16, 2 channels. The channel is always CH0, and ip and port are not validated.
	 */
	@Deprecated
	public MediaPlayer2(NativeManager nativemanager,String ip,int port,MediaParamsInfo mi) throws Exception {
		status = TR_STATUS_STOP;
		isBusy = false;
		mNativeManager = nativemanager;
		mMultiMediaInfo = mi;
		JSONObject jRoot = new JSONObject();						
		try {
			jRoot.put("width",160);
			jRoot.put("height",128);
			jRoot.put("framerate",15);
			jRoot.put("bitrate",400000);
			jRoot.put("samplerate",44100);
			jRoot.put("sampleweigth",16);
			jRoot.put("channel", 2);
		} catch (Exception e) {
			throw e;
		}
		nativeMediaPlayer = nativemanager.newMediaPlayer2(this, ip, port, jRoot.toString().getBytes());
		if (nativeMediaPlayer == 0) {
			throw new NativeInitException("Can not Init Native Media Player");
		}
		mEventBus = CMDClient.getEventBus();
		mEventBus.register(this);
		mCH = 0;
		Log.d(TAG,"native:" + nativeMediaPlayer);
	}
	

	/**
	 * Same fixed settings as the previous constructor, but the channel comes from ch.
	 */
	@Deprecated
	public MediaPlayer2(NativeManager nativemanager,String ip,int port,MediaParamsInfo mi,int ch) throws Exception {
		status = TR_STATUS_STOP;
		isBusy = false;
		mNativeManager = nativemanager;
		mMultiMediaInfo = mi;
		JSONObject jRoot = new JSONObject();						
		try {
			jRoot.put("width",160);
			jRoot.put("height",128);
			jRoot.put("framerate",15);
			jRoot.put("bitrate",400000);
			jRoot.put("samplerate",44100);
			jRoot.put("sampleweigth",16);
			jRoot.put("channel", 2);
		} catch (Exception e) {
			throw e;
		}
		nativeMediaPlayer = nativemanager.newMediaPlayer2(this, ip, port, jRoot.toString().getBytes());
		if (nativeMediaPlayer == 0) {
			throw new NativeInitException("Can not Init Native Media Player");
		}
		mEventBus = CMDClient.getEventBus();
		mEventBus.register(this);
		mCH = ch;
		Log.d(TAG,"native:" + nativeMediaPlayer);
	}
	
	/**
	 * Fills 16 fps, 160x128, bitrate 400000, 32000 sample rate, 2 channels and sample weight 16.
	 * These differ from the fixed values in the deprecated constructors.
	 */
	public static MediaParamsInfo getDefaultMediaParams(String filename){
		return new MediaParamsInfo(filename,16,160,128,400000,32000,2,16);
	}
	
	
	/**
	 * Changes only which command ids are sent later; the native player keeps the port it was
	 * created with.
	 */
	public void setChannel(int ch){
		mCH = ch;
	}
	
	/**
	 * Keeps one listener and replaces any earlier one. Null silences all callbacks, since every
	 * call is null-checked.
	 */
	public void registermMediaPlayerListener(MediaPlayer2Listener l){
		mMediaPlayerListener = l;
	}
	
	public static EventBus getEventBus(){
		if(mBus == null){
			mBus = new EventBus();
		}
		return mBus;
	}
	
	/**
	 * Throws only while the native status is started. Otherwise it returns at once, and a failed
	 * prepare is reported later through onMediaPlayer2Error with ER_PREPARE_FAILED.
	 */
	public void prepare(String file) throws Exception{
		if(isPlaying()){
			throw new Exception("devices is busy, set data source failed");
		}
		new PrepareTask(this,file).execute();
	}
	
	/**
	 * extras_param replaces the default 2 sent as the first field of the play command.
	 */
	public void prepare(String file,int extras_param) throws Exception{
		if(isPlaying()){
			throw new Exception("devices is busy, set data source failed");
		}
		new PrepareTask(this,file).execute(new Integer[]{extras_param});
	}
	
	/**
	 * Sends command id 1 for CH0 and 2 otherwise, with the text "<extras_param> <name>". For
	 * "/sdcard/song.mp3", getName gives "song.mp3", the split gives ["song","mp3"], and the name
	 * becomes "song.vdo". For "a.b.c" it becomes "a.vdo", and for "song" it stays "song".
	 */
	private void sendPlayCmd(String file,int ch,int mode,int extras_param){
		mNativeManager.getCMDClient().setMode(mode);
		int id;
		if(ch == CH0)id = 1;
		else id = 2;
		
		//变换文件名到语音识别名
		String tmp[] = new File(file).getName().split("\\.");
		// Happens for a name made only of dots, such as "..", because split drops trailing empty
		// strings.
		if(tmp.length == 0){
			Exception e = new Exception("null file exception");
			e.printStackTrace();
			return;
		}else{
			String nameQq = tmp[0];
			if(tmp.length >= 2){
				nameQq = tmp[0] + ".vdo";//删除掉原有后缀格式，加上.vdo 当做歌名标识
			}
		// On a failed send, the listener is given the unchanged cached status.
		if(!mNativeManager.getCMDClient().send(id,"%d %s",extras_param,nameQq) && mMediaPlayerListener != null){
			mMediaPlayerListener.onMediaPlayer2StatusChanged(mCH, status);
		}
		}
	}
	
	
	/**
	 * Sends id 9 or 10 to the device first, then resumes the native player.
	 */
	public void play() {
		Log.d(TAG,"-play-");
		mNativeManager.getCMDClient().setMode(2);//更新状态
		int id;
		if(mCH == CH0)id = 9;
		else id = 10;
		mNativeManager.getCMDClient().send(id);
		mNativeManager.mediaPlayer2Play(nativeMediaPlayer);
	}

	/**
	 * Sends id 7 or 8 to the device first, then pauses the native player.
	 */
	public void pause() {
		Log.d(TAG,"-pasue-");

		mNativeManager.getCMDClient().setMode(2);//更新状态
		int id;
		//PAUSE0 7 PLAY0 9 	PAUSE1 8 	PLAY1 10 
		if(mCH == CH0)id = 7;
		else id = 8;
		mNativeManager.getCMDClient().send(id);
		mNativeManager.mediaPlayer2Pause(nativeMediaPlayer);
	}

	
	/**
	 * Sends no command itself. The flag is set before the native stop so that, if the native side
	 * then reports end of file, syncStop includes the interrupt argument. It shares the instance
	 * monitor with syncStop.
	 */
	public synchronized void stop() {
		Log.d(TAG,"-stop-");
		isInterrunptStop = true;
		mNativeManager.getCMDClient().setMode(2);//更新状态
		mNativeManager.mediaPlayer2Stop(nativeMediaPlayer,PLAY_INTERRUPT);
	}
	
	/**
	 * Sends id 15 whatever the channel is.
	 */
	public void switchAudio(){
		Log.d(TAG,"-switchAudio-");
		mNativeManager.getCMDClient().setMode(2);//更新状态
		mNativeManager.getCMDClient().send(15);
		
	}
	
	//释放掉已经写入到工作数据流中的内容
	public void release(){
		// Unregistering first stops onEvent from touching the handle that is freed next.
		CMDClient.getEventBus().unregister(this);
		mNativeManager.mediaPlayer2Release(nativeMediaPlayer);
	}

	// 是否正在播放
	public boolean isPlaying() {
		// Asks the native player every time, so the result can differ from getStatus.
		int stat = mNativeManager.mediaPlayer2GetStatus(nativeMediaPlayer);
		return stat == TR_MJA_STATUS_START;

	}
	
	public boolean isStop(){
		int stat = mNativeManager.mediaPlayer2GetStatus(nativeMediaPlayer);
		return stat == TR_MJA_STATUS_STOP;
	}
	
	@SuppressWarnings("unused")
	public void onEvent(NavtiveMsgGetEvent event) {
		// Defaults 0 and 1 are reported when command 17 carries fewer than two arguments.
		// Non-numeric arguments make parseInt throw.
		int ts0 = 0,ts1 = 1;
		if(event.isErrorOccur)return;//假如发生错误，则由底层逻辑返回后产生错误报警，应用层按错误报警处理即可
		// Command 17 is handled the same way for both channels, and its two arguments go to
		// onMediaPlayer2TimeChanged. Every other id is matched against the ids of this instance's
		// channel.
		if(event.cmd == 17){
			if(event.argc >= 2){
				ts0 = Integer.parseInt(event.argv[0]);
				ts1 = Integer.parseInt(event.argv[1]);
			}
			if(mMediaPlayerListener != null)mMediaPlayerListener.onMediaPlayer2TimeChanged(ts0, ts1);
		}else if(mCH == CH0){
			switch(event.cmd){
    		//0ACK
    		case 3://开始缓存，开始播放
    			Log.d(TAG,"ack play succ ");
    			//0ACK 必须+TYPE_SONG 回调才会开始播放
    			if(!isBusy && !isPlaying()) mNativeManager.mediaPlayer2Start(nativeMediaPlayer);
    			//状态标注在底层逻辑中完成
    			break;
    		// Ids 13 and 4 both count as a stop for CH0. The cached status is reset and reported.
    		case 13:
			case 4:
				//停止播放；清空已经缓存的数据，包括+TYPE_SONG库中的缓存和UI端的缓存
				status = TR_STATUS_STOP;
				Log.d(TAG,"ack stop");
				if(mMediaPlayerListener != null)mMediaPlayerListener.onMediaPlayer2StatusChanged(mCH,status);//更新播放状态机
    			break;
    		case 0x15://上一首
    			if(mMediaPlayerListener != null)mMediaPlayerListener.onMediaPlayer2RemoteControlCmd(mCH,REMOTE_CONTROL_CMD_PREV);
    			break;
    		case 0x14://下一首
    			if(mMediaPlayerListener != null)mMediaPlayerListener.onMediaPlayer2RemoteControlCmd(mCH,REMOTE_CONTROL_CMD_NEXT);
    			break;
    		case 0x18://暂停，播放
    			if(mMediaPlayerListener != null)mMediaPlayerListener.onMediaPlayer2RemoteControlCmd(mCH,REMOTE_CONTROL_CMD_PAUSE);
    			break;
    		}
		}else{
			// Any channel other than CH0 uses the CH1 ids: 5 starts, 14 or 6 stops, and 0x16, 0x17
			// and 0x19 are remote controls.
			switch(event.cmd){
    		//ACK
    		case 5://开始缓存，开始播放
    			//0ACK 必须+TYPE_SONG 回调才会开始播放
    			if(!isBusy && !isPlaying()) mNativeManager.mediaPlayer2Start(nativeMediaPlayer);
    			//状态标注在底层逻辑中完成
    			break;
    		case 14:
			case 6:
				//停止播放；清空已经缓存的数据，包括+TYPE_SONG库中的缓存和UI端的缓存
				status = TR_STATUS_STOP;
				if(mMediaPlayerListener != null)mMediaPlayerListener.onMediaPlayer2StatusChanged(mCH,status);//更新播放状态机
    			break;
    		case 0x17://上一首
    			if(mMediaPlayerListener != null)mMediaPlayerListener.onMediaPlayer2RemoteControlCmd(mCH,REMOTE_CONTROL_CMD_PREV);
    			break;
    		case 0x16://下一首
    			if(mMediaPlayerListener != null)mMediaPlayerListener.onMediaPlayer2RemoteControlCmd(mCH,REMOTE_CONTROL_CMD_NEXT);
    			break;
    		case 0x19://暂停，播放
    			if(mMediaPlayerListener != null)mMediaPlayerListener.onMediaPlayer2RemoteControlCmd(mCH,REMOTE_CONTROL_CMD_PAUSE);
    			break;
    		}
		}
	}
	
	
	public int getFps(){
		int fps = mNativeManager.mediaPlayer2GetFps(nativeMediaPlayer);
		Log.d(TAG,"fps=" +fps);
		return fps;
	}
	
	
	/**
	 * 获取当前媒体播放器所占时间
	 */
	public long getDuration(){
		return mNativeManager.mediaPlayer2GetDuration(nativeMediaPlayer);
	}
	
	/**
	 * Unregisters and releases the native player when collected; release() may already have
	 * unregistered and freed it, so both paths call mediaPlayer2Release.
	 */
	@Override
	protected void finalize() throws Throwable {
		CMDClient.getEventBus().unregister(this);
		mNativeManager.mediaPlayer2Release(nativeMediaPlayer);
	}
	

	/**
	 * Returns the cached state kept by NativeMsgLoop and onEvent.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Reached when the native side reports end of file, and sends id 11 or 12. After stop(), the
	 * form "%d" with 1 is sent and the flag is cleared, so a later natural end sends the bare id.
	 */
	private synchronized void syncStop() {
		int id;
		if(mCH == CH0)id = 11;
		else id = 12;
		if(isInterrunptStop){
			isInterrunptStop = false;
			mNativeManager.getCMDClient().send(id,"%d",1);
		}
		else mNativeManager.getCMDClient().send(id);
	}
	
	private synchronized void syncPause() {
		
	}

	
	/**
	 * Instance initializers run before the constructor body, so the loop exists before the native
	 * handle is created.
	 */
	private NativeMsgLoop mNativeMsgLoop = new NativeMsgLoop();
	
	/**
	 * Its own EventBus, separate from the static and CMDClient buses, turns native callbacks into
	 * onEvent calls.
	 */
	private class NativeMsgLoop{
		private EventBus NativeEventBus;
		public NativeMsgLoop(){
			NativeEventBus = new EventBus();
			NativeEventBus.register(this);
		}
		
		
		public void sendmsg(NativeEvent e){
			NativeEventBus.post(e);
		}
		
		/**
		 * An arg1 of 0 (end of file) calls syncStop and returns without notifying. Play, waiting
		 * and pause set status, while unknown values keep it; all of them notify the listener. The
		 * 0xa status only records a pause, silently. A time update forwards arg1 as
		 * onDownloadPercentUpdate.
		 */
		public void onEvent(NativeEvent e){
			switch(e.what){
			case TR_WHAT_STATUS:
				switch(e.arg1){
					case PLAY_ENDOFFILE:
						syncStop();
						return;
					case TR_STATUS_PLAY:
						status = TR_STATUS_PLAY;
						break;
					case TR_STATUS_WAITING:
						status = TR_STATUS_WAITING;
						break;
					case TR_STATUS_PAUSE:
						status = TR_STATUS_PAUSE;
						break;
					default:
						break;
				}
				if(mMediaPlayerListener != null)mMediaPlayerListener.onMediaPlayer2StatusChanged(mCH,status);
				break;
			case TR_WHAT_ERROR:
				//暂未实现
				break;
			case TR_MJA_WHAT_STATUS:
				switch(e.arg1){
					case TR_MJA_STATUS_PAUSE:
						status = TR_STATUS_PAUSE;		
				}
				break;
			case TR_WHAT_TIME_UPDATE:
				if(mMediaPlayerListener != null)mMediaPlayerListener.onDownloadPercentUpdate(mCH,e.arg1);
				break;
			}
		}
	}
	
	
	
	private class NativeEvent{
		public final int what,arg1,arg2;
		public NativeEvent(int w,int arg1,int arg2){
			this.what = w;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}
	}
	@SuppressWarnings("unused")
	private void onMediaPlayer2Msg(int what,int arg0,int arg1){
		Log.d(TAG,"onMediaPlayer2Msg:" + what+ " " +arg0 + " " + arg1);
		mNativeMsgLoop.sendmsg(new NativeEvent(what,arg0,arg1));
	}
	
	
	//+TYPE_SONG播放消息阻塞器
	private class PrepareTask extends AsyncTask<Integer, Integer, Integer>{
		private String mFile;
		private MediaPlayer2 mp2;
		public PrepareTask(MediaPlayer2 mp,String file) {
			mp2 = mp;
			mFile = file;
		}
		
		/*执行实际任务*/
		@Override
		protected Integer doInBackground(Integer... params) {
			// Prepares the native player and, on a result of 0 or more, sends the play command
			// with mode 2 and either the given extra parameter or 2. A null file or a negative
			// result reports ER_PREPARE_FAILED instead. The lock is released in finally even if a
			// call throws. The returned 0 is not used.
			try{
				mPrepareTaskLock.lock();
				Log.d(TAG,"Preparing " + mFile);
				if(mFile != null &&
						mNativeManager.mediaPlayer2Prepare(mp2.nativeMediaPlayer,mFile) >= 0){
					int param = 2;
					if(params.length > 0){
						param = params[0];
					}
					MediaPlayer2.this.sendPlayCmd(mFile,mp2.mCH,2,param);
				}else{
					if(mMediaPlayerListener != null)mMediaPlayerListener.onMediaPlayer2Error(mCH,ER_PREPARE_FAILED);
				}
			}finally{
				mPrepareTaskLock.unlock();
			}
			return 0;
		}
	}
	
}
