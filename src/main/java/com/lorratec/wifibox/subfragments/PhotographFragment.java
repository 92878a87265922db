/*
 * Drives a camera-box photo screen: a round shutter button starts a timed capture, a thumbnail
 * shows the latest photo, and photos found on the device are pulled to local storage. Broadcasts
 * from the camera service and the box arrive in mReceiver and are turned into messages for
 * mCameraHandler, which parses the device's IMAGE.BIN JSON list, runs FTP downloads and deletions,
 * and updates mJLFileList. A capture is a chain of timed steps sharing the photo_state preference:
 * a start broadcast, startRunnable after 4 s, the 8 s timer that polls state, the 15 s loadTimer
 * that fills the progress ring, and progressRunable at 15 s. The "maximage_"+uuid preference holds
 * the highest photo number already fetched, so only newer photos are offered. The receiver is
 * registered in onResume and removed in onPause, and the event bus is joined in onStart and left
 * in onStop.
 */
package com.lorratec.wifibox.subfragments;

import DeviceFile.DeviceFile_2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ab.db.AbDBDao;
import com.ab.db.AbDBHelper;
import com.jieli.juson.libtoycamera.Camera2Service;
import com.jieli.toylib.CMDClient;
import com.jieli.toylib.NativeManager;
import com.jieli.toylib.NavtiveMsgGetEvent;
import com.lorratec.wifibox.MainActivity;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.adapter.FtpFileAdapter;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.dialog.SweetAlertDialog;
import com.lorratec.wifibox.env.CameraMetadata;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.ftp.JLFile;
import com.lorratec.wifibox.impl.FastTrackHelper;
import com.lorratec.wifibox.photoalbum.FolderInfo;
import com.lorratec.wifibox.photoalbum.PhotoExploreActivity;
import com.lorratec.wifibox.utils.BitmapUtils;
import com.lorratec.wifibox.utils.IConstant;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;
import com.lorratec.wifibox.view.CircleProgressView;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import server.FastTrackListener;

@SuppressLint("HandlerLeak")
public class PhotographFragment extends BaseContainerFragment implements Iconst,IConstant{
	/**
	 * Shutter button; its progress ring goes to 0 when a capture starts and back to 100 when it
	 * ends.
	 */
	CircleProgressView id_ib_action;
    ImageView id_iv_albumgray;
 	ImageView id_image_album;
 	ImageView id_ib_progress;
 	/**
 	 * Loading animation on id_ib_progress; its isRunning() is used throughout as the "capture in
 	 * progress" flag that blocks new captures and album opening.
 	 */
 	AnimationDrawable animationDrawable;
 	
 	private String loginUser;
 	private String loginUserFtpPwd;
 	private Animation animation,animation_big,animation_small;
 	/**
 	 * Index into mJLFileList of the entry CmdDownload transfers; nothing shown here changes it
 	 * from 0.
 	 */
 	private int mSelectedPosistion;
 	private static final int MSG_VIDEO_LOCAL_REC_START = 0;
	private static final int MSG_VIDEO_LOCAL_REC_STOP = 1;
 	
	private FolderInfo folderInfo;
	/**
	 * Cluster number of the IMAGE.BIN entry found by getImageBinData, sent in the request
	 * broadcast by getImageBin.
	 */
	private long sclust;
	private MyApplication mApplication;
	private MainActivity fatheractivity;
	/**
	 * Device photo list rebuilt from each parsed IMAGE.BIN; the update dialog walks it in order.
	 */
	private List<DeviceFile_2> imageList;
	private String path;
    private String imageBinName;
    private AbDBDao abDBDao;
    private AbDBHelper openHelper;
    /**
     * Static, so every instance shares it; it lets case 0 parse IMAGE.BIN only once, until
     * onActivityCreated sets it back to true.
     */
    private static boolean first=true;
    private Bitmap imageBitmap;
    private String uuid;
    private int netType;
    private FtpFileAdapter mAdapter;
    private boolean firstPicture=true;
   
    /**
     * Registered with the application before each file request in getImageBin and getPhoto; all
     * four callbacks are empty, so progress and completion are ignored here.
     */
    public FastTrackListener mFastTrackListener=new FastTrackListener() {
		@Override
		public void OnPullFileProgress(long FileLen, long Progress) {

		}
		@Override
		public void OnPushFileProgress(long FileLen, long Progress) {

		}
		@Override
		public void OnPullFileFinished() {

		}
		@Override
		public void OnPushFileFinished() {

		}
	};
    
	private Handler netHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	/**
	 * Main-thread dispatcher for device and file events; receiver broadcasts, the update dialog
	 * and setUserVisibleHint all post to it, so list and view changes run on the UI thread.
	 */
	private Handler mCameraHandler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			// Also reached by ACTION_IMAGE_BIN_FILE, because the receiver uses obtainMessage()
			// with no code, which leaves what at 0; msg.obj is the local path of the pulled file.
			case MSG_VIDEO_LOCAL_REC_START:
				scanSdCard();
				Log.e("dj", "msg: "+msg.obj);
				// Only a path containing "IMAGE.BIN" is parsed, and only while the static first
				// flag is still true.
				if(first==true&&((String) msg.obj).contains("IMAGE.BIN")){
					first=false;
					Log.e("dj", "image.bin obtained");
					File imagefile=new File((String) msg.obj);
					if(imagefile.exists()){
						Log.e("dj", "imagefile.exists return true");
	                   try {
		                   Log.e("dj", "begin to read image.bin");
		
		                   FileInputStream fin = new FileInputStream((String) msg.obj);
					       // available() is used as the whole file length, so the file is read in
					       // one read() into a buffer of that size.
					       int length = fin.available();
					       byte [] buffer = new byte[length];
					       fin.read(buffer);       
					       String res = EncodingUtils.getString(buffer, "UTF-8");
					       Log.e("dj", "res:"+res);
					       fin.close();
					       // maxImage becomes the highest photo number in the list; -1 means no
					       // entry was seen.
					       maxImage=-1;
					       JSONArray ja=new JSONArray(res);
					       if(ja!=null){
					    	   Log.d("JsonFile", "jason array len= " + ja.length());
					    	   if(imageList==null){
					    		   imageList=new ArrayList<DeviceFile_2>();
					    	   }else if(imageList.size()>0){
					    		   imageList.clear();
					    	   }
							   for (int i = 0; i < ja.length(); i++) {
									JSONObject jo = ja.optJSONObject(i);
									DeviceFile_2 file = new DeviceFile_2();
									file.setFormat(jo.optInt("format"));
									file.setSclust(jo.optLong("sclust"));
									file.setRawName(jo.optString("name"));
									file.setFileName(getName(jo.optInt("format"), jo.optString("name")));
									Log.e("dj", "format: "+jo.optInt("format")+"\nsclust: "+jo.optInt("sclust")+"\nname: "+jo.optString("name")+"\n");
									// Digits of the decoded name form the photo number, e.g.
									// "IMG_0012.JPG" gives "0012", parsed as 12; "00000" is
									// matched first and sets the maximum to 0.
									String num=numberPttern(file.getFileName());
									if(num.equals("00000")){
										maxImage=0;
									}else if(Integer.parseInt(num)>maxImage){
										maxImage=Integer.parseInt(num);
									}
									imageList.add(file);
							   } 
					       }
					       // Highest number already fetched for the current device uuid, or -1
					       // when nothing was stored; e.g. stored 10 and maxImage 13 shows "3" new
					       // photos in the dialog.
					       int oldMax = (Integer) SPUtils.get(getActivity(), "maximage_"+SPUtils.get(getActivity(), "uuid", "null"),-1);
					       if(oldMax<maxImage){
					    	    final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
								dialog.setTitleText("提示");
								dialog.setContentText("发现"+(maxImage-oldMax)+"张新照片，是否更新？");
								dialog.setConfirmText("更新");
								dialog.setCancelText("取消");
								dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										// curImage is a running maximum over the list so far, so
										// once it passes oldMax every later entry is also
										// requested, and the stored value grows with each request.
										int curImage=-1;
										if(imageList!=null&&imageList.size()>0){
											for(int j=0;j<imageList.size();j++){
												if(numberPttern(imageList.get(j).getFileName()).equals("00000")){
													curImage=0;
												}else if(Integer.parseInt(numberPttern(imageList.get(j).getFileName()))>curImage){
													curImage=Integer.parseInt(numberPttern(imageList.get(j).getFileName()));
												}
												if(curImage>oldMax){
												   // Requests the photo by its cluster number; the file
												   // comes back through later broadcasts, not through
												   // this call.
												   getPhoto(imageList.get(j).getSclust());
												   SPUtils.put(getActivity(), "maximage_"+SPUtils.get(getActivity(), "uuid", "null"),curImage);
												}
											}
										}else{
											Log.e("dj", "imagelist is null");
										}
										dialog.dismiss();
									}
								});
								dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										// Declining still stores the new maximum, so the same
										// photos are not offered again on the next parse.
										if(maxImage!=-1){
											SPUtils.put(getActivity(), "maximage_"+SPUtils.get(getActivity(), "uuid", "null"), maxImage);
										}
										dialog.dismiss();
									}
								});
								dialog.show();
					       }else{
					    	   Log.e("dj", "the image is newest!");
					       }
	                   } catch (Exception e) {
	                	   Log.e("dj", e.toString());
	                        e.printStackTrace();
	                   }
					}else{
						Log.e("dj", "imageFile.exits return false");
					}
				}else{
					Log.e("dj", "msg.obj not obtain image.bin");
				}
				break;
			case MSG_VIDEO_LOCAL_REC_STOP:
				File mfile = mJLFileList.get(msg.arg1).getJLfile();
				String mfileName = mJLFileList.get(msg.arg1).getFileName();
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				if (mfileName.endsWith(".jpg")) {
					intent.setDataAndType(Uri.fromFile(mfile), "image/*");
				} else if (mfileName.endsWith(".avi")) {
					intent.setDataAndType(Uri.fromFile(mfile), "video/*");
				}
				startActivity(intent);
				break;
			default:
				break;
				
			// A file written by the camera service: any running capture animation is ended through
			// mHandler, then the file is wrapped as a JLFile of type 2 for .jpg or 3 for .avi and
			// added to the list.
			case 5:
			{
				L.e("lym", "picture of devices is send to here#########");
				if(animationDrawable.isRunning()) mHandler.sendEmptyMessage(0);
				File mfile2 = new File((String) msg.obj);
				if (mfile2.getName().endsWith(".jpg")) {
					JLFile mWlanTalkFile = new JLFile(mfile2,
							subCameraTime(mfile2.getName()), mfile2.length(), 0,2);
					updateList(mWlanTalkFile);
				} else if (mfile2.getName().endsWith(".avi")) {
					JLFile mWlanTalkFile = new JLFile(mfile2,
							subCameraTime(mfile2.getName()), mfile2.length(), 0,3);
					updateList(mWlanTalkFile);
				} else
					new Exception("Invalided file").printStackTrace();
				break;
			}
			case 10: {
				JLFile tbFile = (JLFile) msg.obj;
				// Deletion runs on the device over FTP; type 1 is passed as the flag, and the
				// result is reported to mHandler.
				if (mFTPClient != null && mFtpImpl != null) {
					mFtpImpl.executeDelRequest(mFTPClient, tbFile.getFileName(),
							tbFile.getType() == 1, mHandler);
				}
				break;
			}
			case 11:
				// Deletes the local copy at index arg1; negative indexes are ignored.
				if(msg.arg1 >= 0) deleteFile(msg.arg1);
				break;

			case 12:
				new CmdDownload().execute();
				break;

			
			case 14:
				String str = (String) msg.obj;
				break;
			
			case 16:
				// Sent by setUserVisibleHint each time the page becomes visible, so an FTP login
				// is made on every show.
				login("ftp.photobox.example", 21, uuid,loginUserFtpPwd);
				break;
			case 17:
				String msgText = "device  power :" + msg.arg1;
				break;
			case 18:
				// Only .jpg names are fetched; msg.obj is the remote file name decoded from the
				// DEVICE_FTP_FILE broadcast.
				if (mFtpImpl != null && ((String) msg.obj).endsWith(".jpg")) {
					Log.e("photo", "ftpexecuteFileRequest: "+msg.obj);
					final File imageFile=new File(path+"/"+msg.obj);
					final String remoteName=(String) msg.obj;
					// Canonical-path check that the target stays under the download folder, so a
					// name such as "../x.jpg" is rejected before any transfer.
					if(!isInsideFolder(new File(path), imageFile)){
						Log.e("photo", "invalid file name: "+msg.obj);
						break;
					}
					// The blocking FTP download runs on a new thread; each failure is logged and
					// then the view update still runs, gated on the file existing.
					new Thread(new Runnable() {
						@Override
						public void run() {
					try {
						 mFTPClient.download(remoteName,imageFile);
					} catch (IOException e) {
						Log.e("photo", "ftp downloa failed");
						e.printStackTrace();
					} catch (FTPIllegalReplyException e) {
						Log.e("photo", "ftp downloa failed");
						e.printStackTrace();
					} catch (FTPException e) {
						Log.e("photo", "ftp downloa failed");
						e.printStackTrace();
					} catch (FTPDataTransferException e) {
						Log.e("photo", "ftp downloa failed");
						e.printStackTrace();
					} catch (FTPAbortedException e) {
						Log.e("photo", "ftp downloa failed");
						e.printStackTrace();
					}
					
					// View and preference work goes back to the main thread, and is skipped if the
					// view or activity is gone by then.
					mCameraHandler.post(new Runnable() {
						@Override
						public void run() {
					if(imageFile.exists()&&id_image_album!=null&&getActivity()!=null){
					imageBitmap=BitmapUtils.decodeSampledBitmapFromFd(imageFile.getAbsolutePath(),Utils.dip2px(getActivity(), 200), Utils.dip2px(getActivity(), 200));
					if(imageBitmap!=null){
					id_image_album.setImageBitmap(imageBitmap);
					Intent scanwifiBoxImage = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(imageFile);
					scanwifiBoxImage.setData(uri);
					getActivity().sendBroadcast(scanwifiBoxImage);
					// The number comes from the text after the last "-" of the path, e.g.
					// ".../IMG-0005.jpg" gives "0005.jpg", digits "0005", number 5, which becomes
					// the stored maximum.
					String[] strs=imageFile.getAbsolutePath().split("-");
					String endStr=strs[strs.length-1];
					String numStr=numberPttern(endStr);
					int num;
					if(numStr.equals("00000")){
						num=0;
					}else{
						num=Integer.parseInt(numStr);
					}
					Log.e("photo", "new image num is :　"+num);
					SPUtils.put(getActivity(), "maximage_"+SPUtils.get(getActivity(), "uuid", "null"),num);
					}
					}
						}
					});
						}
					}).start();
				} else {
					Log.e("photo", "mFtpImpl is null");
				}
				break;
			case 31:
				String name = (String) msg.obj;
				if(name!=null){
					File file=new File(name);
					if(file.exists()){
					Log.e("dj", "image.bin exite.............");
					}
				}
				break;

			}
		}
		
	};
	
	
	/**
	 * Receives every bus event as code 999 from onEvent; only 999 is handled here.
	 */
	private Handler mEventhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				NavtiveMsgGetEvent event = (NavtiveMsgGetEvent) msg.obj;
				Toast.makeText(getActivity(), event.toString(),
						Toast.LENGTH_LONG);
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photograph, container,
				false);
		// Views are looked up once per inflate; the touch listener drives captures and the click
		// listener opens the album.
		id_image_album=(ImageView) view.findViewById(R.id.id_image_album);
		id_ib_action = (CircleProgressView) view.findViewById(R.id.id_ib_action);
		id_ib_action.setOnTouchListener(touchListener);
		id_image_album.setOnClickListener(new MyOnclickListener());
		id_ib_progress=(ImageView) view.findViewById(R.id.id_ib_progress);
		id_ib_progress.setImageResource(R.drawable.animation_loading);
		// The drawable must be read back after setImageResource; the capture code replaces both
		// with animation_bigloading each time it starts.
		animationDrawable = (AnimationDrawable) id_ib_progress.getDrawable();
		id_iv_albumgray=(ImageView) view.findViewById(R.id.gray_iv);
		id_iv_albumgray.setVisibility(View.GONE);
		id_ib_progress.setVisibility(View.GONE);
		// A full ring means idle; a capture resets it to 0 and loadTimer fills it again.
		id_ib_action.setProgress(100);

		return view;
	}
    /**
     * Looks up one row of the MUSIC table whose name column equals path and copies the first match
     * into a DeviceFile_2; returns null when no row matches or the query throws, and the finally
     * block closes the cursor and database in both cases.
     */
    public DeviceFile_2 getDeviceFile(String path){
		SQLiteDatabase database=null;
		Cursor cursor = null;
		DeviceFile_2 deviceFile=null;
		try {
			 // openHelper is created in onActivityCreated, so calls before that fail here and
			 // return null.
			 database = openHelper.getReadableDatabase();
			 String table = "MUSIC";
			 String whereClause="name = ?";
			 String[] whereArgs={path};
			 cursor = database.query(
					table, null, whereClause, whereArgs, null, null, null);
			 if (cursor.moveToFirst()) {
				 deviceFile=new DeviceFile_2();
				 deviceFile.setFileName(abDBDao.getStringColumnValue("name",cursor));
				 deviceFile.setExt(abDBDao.getStringColumnValue("ext",cursor));
				 deviceFile.setRawName(abDBDao.getStringColumnValue("raw",cursor));
				 deviceFile.setType(abDBDao.getIntColumnValue("type",cursor));
				 deviceFile.setFormat(abDBDao.getIntColumnValue("format",cursor));
				 deviceFile.setFather(abDBDao.getIntColumnValue("father",cursor));
				 deviceFile.setSclust(abDBDao.getIntColumnValue("sclust",cursor));
			 }
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			abDBDao.closeDB(cursor, database);
		}
		return deviceFile;
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mApplication = (MyApplication) getActivity().getApplication();
		// initData needs mApplication, so it must run after the line above.
		initData();
		
		 abDBDao=new AbDBDao();
		 openHelper= new AbDBHelper(getActivity().getApplicationContext());

			   // Re-arms IMAGE.BIN parsing for this new view lifetime.
			   first=true;
		
	}
    /**
     * Highest photo number in the last parsed IMAGE.BIN; also read by the dialog's cancel path.
     */
    private int maxImage=-1;
	private void initData() {

		// Fills the login name, FTP password, device uuid, download folder and CameraMetadata for
		// this user and device; loginUser is overwritten with a fixed name, and the cached user's
		// loginName is set to the same value.
		loginUser =  CacheHelper.getInstance(getActivity()).findUser().loginName;
		CacheHelper.getInstance(getActivity()).findUser().loginName = "demo_user01";
		loginUser = "demo_user01";
		loginUserFtpPwd = CacheHelper.getInstance(getActivity()).findUser().loginFtpPwd;
		uuid = mApplication.getCurrActiveDevUUID();
		// Local folder that FTP downloads go to; case 18 writes to path+"/"+name and checks the
		// result stays inside it.
		path=Utils.getParentRootPath("/BoxDownload/");
		Log.e("photo", "loginuser: "+loginUser+"  uuid： "+uuid);
		mCameraMeta = new CameraMetadata(getActivity(), uuid, loginUser,
				"/BoxDownload/", true);
		
	}

	/**
	 * Ring value from 0 to 100, reset at each capture start and raised by loadTimer.
	 */
	private int progress=0;
	/**
	 * Starts Camera2Service with user and uuid extras, only when the application reports offline
	 * mode; the uuid comes from the "uuid" preference, with an empty string when it is absent.
	 */
	private void startCamera2Service(){
		Log.e("photo", "start camera2service");
         if(mApplication.isOffLine()){
  		String name =  CacheHelper.getInstance(activity).findUser().loginName;
		name = "demo_user01";
		String uuid=(String) SPUtils.get(getActivity(), "uuid", "");
		Log.e("photo", "name: "+name+"  uuid： "+uuid);
		Intent i = new Intent("com.jieli.juson.libtoycamera.ACTION_START_CAMERA_SERVER", null,
				activity.getApplicationContext(), Camera2Service.class);
		i.putExtra("user", name);
		i.putExtra("uuid", uuid);
		getActivity().startService(i);
         }
	}
	
	
	/**
	 * Finds the IMAGE.BIN entry in the local table, keeps its cluster number, then requests the
	 * file; if there is no row, it only logs.
	 */
	private void getImageBinData(){
		DeviceFile_2 file=getDeviceFile("IMAGE.BIN");
		if(file!=null){
			Log.e("dj", "image.bin -----sclust:"+file.getSclust());
			Log.e("dj", "image.bin -----name"+file.getFileName());
			sclust=file.getSclust();
			getImageBin();
		}else{
			Log.e("dj", "cannot find IMAGE.BIN");

		}
	}
	private void getImageBin(){
		// Listener set before the broadcast so progress callbacks go to this fragment's empty
		// listener.
		mApplication.setFastTrackListener(mFastTrackListener);
		Log.e("dj", "get image.bin");
		// Request broadcast with msg 23, opt -32699 and a cluster number; getPhoto sends the same
		// shape for a single photo.
		Intent getBinFile=new Intent("android.intent.action.MAIN");
		getBinFile.putExtra("msg", 23);
		getBinFile.putExtra("opt", -32699);
		getBinFile.putExtra("sclust", sclust);
		getActivity().sendBroadcast(getBinFile);
	}
	private void getPhoto(long s){
		mApplication.setFastTrackListener(mFastTrackListener);
		Log.e("dj", "getphoto");
		Intent getBinFile=new Intent("android.intent.action.MAIN");
		getBinFile.putExtra("msg", 23);
		getBinFile.putExtra("opt", -32699);
		getBinFile.putExtra("sclust",s);
		getActivity().sendBroadcast(getBinFile);
	}
    
	/**
	 * Each time the page becomes visible, message 16 makes mCameraHandler log in to the FTP
	 * server.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			sendBoxMessage(mCameraHandler, 16, -1, null);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Registration here and removal in onStop limit onEvent deliveries to the visible period.
		CMDClient.getEventBus().register(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		CMDClient.getEventBus().unregister(this);
	}

	/**
	 * Every event is first forwarded as code 999; commands 29 and 30 are also sent to
	 * mEventhandler as codes 0 and 1.
	 */
	public void onEvent(NavtiveMsgGetEvent e) {
		mEventhandler.obtainMessage(999, e)
				.sendToTarget();
		switch (e.cmd) {
		case 29:
			mEventhandler.obtainMessage(MSG_VIDEO_LOCAL_REC_START)
					.sendToTarget();
			break;
		case 30:
			mEventhandler.obtainMessage(MSG_VIDEO_LOCAL_REC_STOP)
					.sendToTarget();
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause; the two calls must stay paired, since
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		IntentFilter infilter = new IntentFilter();
		infilter.addAction("com.jieli.wifiboxDEVICE_SETTING");
		infilter.addAction("com.jieli.wifibox.DEVICE_FTP_FILE");

		
		infilter.addAction("com.jieli.wifibox.env.CameraMetadata.LOCAL_CAMERA_FILES");
		// Action strings are compared with equals() in mReceiver, so each one, trailing space
		// included, must match its receiver check character for character.
		infilter.addAction("com.jieli.wifiboxVIDEO_START ");
		infilter.addAction("com.jieli.wifiboxVIDEO_STOP");
		infilter.addAction("com.jieli.wifibox.ACTIVITION");

		
		infilter.addAction("com.jieli.wifiboxIMAGE_ERROR");
		infilter.addAction("com.jieli.wifiboxVIDEO_ERROR");
		
		infilter.addAction("com.jieli.wifibox.CMD_NET_TAKE_FILES");
		infilter.addAction("com.jieli.wifibox.NET_TAKE_ONE_FILE_PIC");
		
		infilter.addAction("com.jieli.juson.libtoycamera.ACTION_ON_FILE_WROTE");
		infilter.addAction("com.jieli.wifibox.photo_navitemanager_disconn");
		infilter.addAction("com.jieli.wifibox.stop_take_photo");
		infilter.addAction(FastTrackHelper.ACTION_IMAGE_BIN_FILE);
		getActivity().registerReceiver(mReceiver, infilter);
		// Shows the last known photo right away, before ScanTask finishes scanning the folder.
		if(mApplication.lastestPhoto!=null){
			  imageBitmap=BitmapUtils.decodeSampledBitmapFromFd(mApplication.lastestPhoto,Utils.dip2px(getActivity(), 200), Utils.dip2px(getActivity(), 200));
			  if(imageBitmap!=null){
				  id_image_album.setImageBitmap(imageBitmap);}
		}
		new ScanTask().execute();
		connectServe();
	}

	/**
	 * When the native command server is not connected or has no client, it broadcasts a single
	 * take-picture request and marks that the first picture was taken.
	 */
	private void connectServe() {
        if(!NativeManager.getInstanse().isServerConnected()||NativeManager.getInstanse().getCMDClient()==null){
            Log.e("photofragment", "take first picture");
			 Intent i = new Intent("com.jieli.juson.libtoycamera.ACTION_TAKE_PICTURE");
			 i.putExtra("count", 1);
			 getActivity().sendBroadcast(i);
			 mApplication.haveTakefirstPicture=true;
        }
		
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * From API 19 apps may no longer send ACTION_MEDIA_MOUNTED, so newer systems get a scan
	 * request for the whole external storage root instead.
	 */
	private void scanSdCard() {
		if (Build.VERSION.SDK_INT >= 19) {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(Environment
					.getExternalStorageDirectory());
			mediaScanIntent.setData(contentUri);
			if (getActivity() != null)
				getActivity().sendBroadcast(mediaScanIntent);
		} else {
			if (getActivity() != null)
				getActivity().sendBroadcast(
						new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://"
										+ Environment
												.getExternalStorageDirectory())));
		}

	}
	/**
	 * Canonical paths resolve ".." and links before comparing; the added separator keeps
	 * "/a/BoxDownload2/x" from passing for base "/a/BoxDownload"; an IOException counts as
	 * outside.
	 */
	private boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Removes every non-digit character, e.g. "IMG_0012.JPG" gives "0012"; replaceAll never
	 * returns null, so the result is the trimmed string, which is empty when the input has no
	 * digits.
	 */
	private String numberPttern(String imagename) {
		String regEx = "[^0-9]";
		// 编译正则表达式
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(imagename);
		return m.replaceAll("").trim() == null ? null : m.replaceAll("")
				.trim();

	}
	
	/**
	 * Names stored in UNIC_FORMAT are hex text and are decoded; any other format is returned
	 * unchanged.
	 */
	public static String getName(int format, String dataOfName) {
		if (format == DeviceFile_2.UNIC_FORMAT)
			return unicodeToString(dataOfName);
		else
			return dataOfName;
	}
	
	/**
	 * Each group of four hex digits becomes one UTF-16 unit, high byte from the first two, e.g.
	 * "00410042" gives "AB"; characters past the last full group are dropped, and non-hex text
	 * throws NumberFormatException.
	 */
	public static String unicodeToString(String hex) {
		int t = hex.length() / 4;
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < t; i++) {
			String s = hex.substring(i * 4, (i + 1) * 4);
			// 将unicode的每个字转换为int
			int code = (Integer.valueOf(s.substring(0, 2), 16) << 8)
					| Integer.valueOf(s.substring(2), 16);
			str.append(new String(Character.toChars(code)));
		}
		return str.toString();
	}
	
	/**
	 * Takes the message from the target handler's pool, so what, arg1 and obj arrive together on
	 * that handler's thread.
	 */
	public void sendBoxMessage(Handler handler,int what, int arg1, Object obj) {
		Message msg = handler.obtainMessage(what);
		msg.obj = obj;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}
	
	/**
	 * Sends to mCameraHandler only; obj stays null and nothing is sent while the handler is null.
	 */
	private void sendBoxMessage(int what, int arg1) {
		Message m = new Message();
		m.what = what;
		m.arg1 = arg1;
		if (mCameraHandler != null)
			mCameraHandler.sendMessage(m);
	}
	/**
	 * Broadcasts MAIN with a "msg" code and one int extra under the given key, the same shape used
	 * for the box requests in this class.
	 */
	private void sendBoxBroadcast(int what,String msgStr, int value) {
		Intent i = new Intent("android.intent.action.MAIN");
		i.putExtra("msg", what);
		i.putExtra(msgStr, value);
		getActivity().sendBroadcast(i);
	}
	
	/**
	 * Shows the new file as the thumbnail, asks the media scanner to index it, then appends it and
	 * re-sorts the list by camera time before refreshing any adapter.
	 */
	private void updateList(JLFile tFile2) {
		setBitmap(tFile2);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(tFile2.getFileName()));
		intent.setData(uri);
		getActivity().sendBroadcast(intent);
		mJLFileList.add(tFile2);
		Collections.sort(mJLFileList, new SortByTime());
		L.e("lym", "mJLFileList== updateList =>" + mJLFileList.size());
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Records the file as the application's latest photo, which onResume uses to restore the
	 * thumbnail, and decodes it down to about 200 dp square.
	 */
	private void setBitmap(JLFile tFile2) {
		if (id_image_album != null) {
			String path = tFile2.getFullFilePath();
			mApplication.lastestPhoto=path;
			imageBitmap = BitmapUtils.decodeSampledBitmapFromFd(path, Utils.dip2px(getActivity(), 200), Utils.dip2px(getActivity(), 200));
			if(imageBitmap!=null){
				id_image_album.setImageBitmap(imageBitmap);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The ImageView is gone, so the thumbnail's pixel memory is released now.
		if(imageBitmap!=null){
		imageBitmap.recycle();
		imageBitmap=null;
		}
	}
	 
	/**
	 * Removes the entry only when its local file exists and delete() has been called; otherwise
	 * the list is left as is and false is returned.
	 */
	private boolean deleteFile(int position) {
		boolean canBeRm = false;
		JLFile tfile = mJLFileList.get(position);
		if (tfile.getJLfile() != null && tfile.getJLfile().exists()) {
			tfile.getJLfile().delete();
			// List removal and adapter refresh run under mListLock.
			synchronized (mListLock) {
				mJLFileList.remove(tfile);
				mAdapter.notifyDataSetChanged();
				canBeRm=true;
			}
		}
		return canBeRm;
	}
	/**
	 * Keeps only paths that contain both the user name and the uuid as substrings, then rebuilds
	 * the dataset from that subset.
	 */
	private void fliterLocalUserUuid(String user, String uuid, List<String> allStrs) {
		List<File> curUserUuidFiles = new ArrayList<File>();
		if (allStrs != null) {
			L.e("lym", "allStrs photo= " + allStrs.size());
			for (String titleStr : allStrs) {
				if (titleStr.contains(user) && titleStr.contains(uuid)) {
					curUserUuidFiles.add(new File(titleStr));
				}
			}
			localBuildOrUpdateDataset(curUserUuidFiles);
		}
	}
	
	private void localBuildOrUpdateDataset(List<File> mFileList) {
        
		if (mFileList != null && mFileList.size() > 0) {
			File file = (File) mFileList.get(mFileList.size() - 1);
			JLFile mWlanTalkFile = new JLFile(file, 0 ,file.length(), 0, 2);
		}
		// Re-sorts the shared list by camera time whether or not any files were given.
		Collections.sort(mJLFileList, new SortByTime());
		if (mAdapter == null)
			;
	}
	
	private void shakeAnimation(View v){
		Log.e("photof", "shakeanimation");
		Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_shake);
        v.startAnimation(shake);
	}
	/**
	 * Scans the photo folder on a worker thread; onPostExecute runs on the main thread to show the
	 * first image found and record it as the latest photo.
	 */
	class ScanTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			   folderInfo=mApplication.scanFolder();
			return null;
		}
		
		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
           // getActivity() is checked because the fragment can be detached before the scan ends.
           if(folderInfo!=null&&folderInfo.images!=null&&folderInfo.images.size()>0&&getActivity()!=null){
        	   mApplication.lastestPhoto=folderInfo.images.get(0).path;
   			  imageBitmap=BitmapUtils.decodeSampledBitmapFromFd(folderInfo.images.get(0).path,Utils.dip2px(getActivity(), 200), Utils.dip2px(getActivity(), 200));
   			  if(imageBitmap!=null){
   				  id_image_album.setImageBitmap(imageBitmap);}
           }else{
        	   Log.e("photo", "scan no photo");  
           }
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
	
	
	/**
	 * Press and release of the shutter: down plays a sound, cancels loadTimer and grows the
	 * button; up shrinks it and, in offline mode, starts a capture unless one is running.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consume = false;
			animation_big = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_big3);
			animation_small = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_small3);
			if (v.getId() == R.id.id_ib_action) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Utils.playSound(getActivity(), R.raw.sound_tantiao);
					if(loadTimer!=null){
						loadTimer.cancel();
					}
					id_ib_action.startAnimation(animation_big);
					break;
				case MotionEvent.ACTION_UP:
					id_ib_action.startAnimation(animation_small);
					if(mApplication.isOffLine()){
                if(isTest){
                	isTest=false;
                }else{
                	isTest=true;
                }
                // A running loading animation means a capture is in progress, so the release is
                // consumed without starting another.
                if(animationDrawable.isRunning()) return true;
                id_ib_action.setProgress(0);
				id_iv_albumgray.setVisibility(View.VISIBLE);
				id_ib_progress.setVisibility(View.VISIBLE);
				id_ib_progress.setImageResource(R.drawable.animation_bigloading);
				animationDrawable = (AnimationDrawable) id_ib_progress.getDrawable();
				animationDrawable.start();
				// Capture start: broadcast cmd 701, then startRunnable at 4 s, loadTimer for the
				// 15 s ring, and progressRunable at 15 s as the final cutoff.
				Intent intent1 =new Intent("android.intent.action.MAIN");  
                intent1.putExtra("msg", 52);
                intent1.putExtra("cmd", 701);
                getActivity().sendBroadcast(intent1);
                photoHandler.postDelayed(startRunnable, 4000);
                progress=0;
                if(loadTimer!=null){
    				loadTimer.cancel();
    			}
                loadTimer.start();
                mHandler.postDelayed(progressRunable, 15000);
            }
					break;
				default:
					break;
				}
				// Returning true for this view consumes the event, so the view's own click
				// handling does not run.
				consume = true;
			}

			return consume;
		}
	};
	/**
	 * Has no behavior of its own; it only queues startRunnable so stop_take_photo and mHandler
	 * code 0 can remove it.
	 */
	private Handler photoHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};
	/**
	 * Runs 4 s into a capture: clears photo_state to -1 so stale values are not read, then
	 * restarts the 8 s polling timer.
	 */
	private Runnable startRunnable=new Runnable() {
		@Override
		public void run() {
			SPUtils.put(getActivity(), "photo_state", -1);
			if(timer!=null){
				timer.cancel();
		    timer.start();
			}
		}
	};
	/**
	 * Fills the ring over 15 s: Math.round(6.6666667) is 7, so each one-second tick adds 7, and
	 * fifteen ticks give 105, capped at 100.
	 */
	private CountDownTimer loadTimer = new CountDownTimer(15000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			progress += Math.round(6.6666667);
			if (progress > 100) {
				progress = 100;
			}
			id_ib_action.setProgress(progress);

		}

		@Override
		public void onFinish() {
			// Ends the capture the same way a delivered photo does, through mHandler code 0.
			id_ib_action.setProgress(100);
			isTest=false;
			mHandler.sendEmptyMessage(0);
		}
	};
	
	
	private final int delaytime=15;
	private boolean isTest=false;
	/**
	 * Capture UI control: 0 ends a capture, 1 shows the loading overlay, 3 reconnects when a
	 * capture is still running in offline mode.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				if(animationDrawable.isRunning()){
					animationDrawable.stop();
				    id_ib_progress.setVisibility(View.GONE);
				    id_iv_albumgray.setVisibility(View.GONE);
				}
				if(loadTimer!=null){
					loadTimer.cancel();
				}
				id_ib_action.setProgress(100);
				if(timer!=null){
					timer.cancel();
				}
				// Pending start and cutoff runnables are removed so a late one cannot restart the
				// timers after the capture ended.
				photoHandler.removeCallbacks(startRunnable);
				mHandler.removeCallbacks(progressRunable);
			}else if(msg.what==1){
				id_iv_albumgray.setVisibility(View.VISIBLE);
				id_ib_progress.setVisibility(View.VISIBLE);
			    if(!animationDrawable.isRunning()) animationDrawable.start();
			}else if(msg.what==3){
				if(animationDrawable.isRunning()){
					if(mApplication.isOffLine())
					connectServe();
				}
			}else if(msg.what==4){
			}
		};
	};
	/**
	 * Sends 3 before 0 so the reconnect check still sees the animation running before code 0 stops
	 * it.
	 */
	private Runnable progressRunable=new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(3);
			mHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Polls photo_state once per second for 8 s: 8 sends a take-picture broadcast and stops
	 * polling; 4 ends the capture; for any state other than 8, including 4, the host activity is
	 * asked to take a photo.
	 */
	private CountDownTimer timer=new CountDownTimer(8000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			 int state=(Integer) SPUtils.get(getActivity(), "photo_state",-1);
			 if(state==8){
				 Intent i = new Intent("com.jieli.juson.libtoycamera.ACTION_TAKE_PICTURE");
				 i.putExtra("count", 1);
				 getActivity().sendBroadcast(i);
				 if(timer!=null)
				 timer.cancel();
			 }else {
				 if(state==4){
					 if(timer!=null){
						 timer.cancel();
					 }
					 isTest=false;
					 mHandler.sendEmptyMessage(0);
				 }
				 if(fatheractivity!=null){ 
					 Log.e("photoFragment", "send photo start CMD");
					 fatheractivity.userTakePhoto();
				 }
			 }
			 
		}

		@Override
		public void onFinish() {
			// Last check when the 8 s run out, with the same 8 and 4 handling but no further photo
			// request.
			int state=(Integer) SPUtils.get(getActivity(), "photo_state",-1);
			 if(state==8){
				 Intent i = new Intent("com.jieli.juson.libtoycamera.ACTION_TAKE_PICTURE");
				 i.putExtra("count", 1);
				 getActivity().sendBroadcast(i);
			 }else if(state==4){
				 isTest=false;
				 mHandler.sendEmptyMessage(0);
			 }
		}
	};
	
	/**
	 * Starts the same timed capture as a shutter release, but only when no capture animation is
	 * running and with no offline check.
	 */
	private void takephoto() {
		if(!animationDrawable.isRunning()){
		if(loadTimer!=null){
			loadTimer.cancel();
		}
		id_ib_action.setProgress(0);
		id_iv_albumgray.setVisibility(View.VISIBLE);
		id_ib_progress.setVisibility(View.VISIBLE);
		id_ib_progress.setImageResource(R.drawable.animation_bigloading);
		animationDrawable = (AnimationDrawable) id_ib_progress.getDrawable();
		animationDrawable.start();
		Intent intent1 =new Intent("android.intent.action.MAIN");  
        intent1.putExtra("msg", 52);
        intent1.putExtra("cmd", 701);
        getActivity().sendBroadcast(intent1);
        photoHandler.postDelayed(startRunnable, 4000);
        progress=0;
		loadTimer.start();
		mHandler.postDelayed(progressRunable, 15000);
        }
	}
	/**
	 * Click handling: the shutter id toggles isTest and starts a capture in offline mode,
	 * otherwise it only animates; the album id opens PhotoExploreActivity unless a capture is
	 * running.
	 */
	class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale2);
			switch (v.getId()) {
			case R.id.id_ib_action:
					Utils.playSound(getActivity(), R.raw.sound_tantiao);
					if (!mApplication.isOffLine()) {
						id_ib_action.startAnimation(animation);
					} else {
						 if(isTest){
			                	isTest=false;
			                }else{
			                	isTest=true;
			                }
						if (!animationDrawable.isRunning()) {
							id_ib_action.setProgress(0);
							id_iv_albumgray.setVisibility(View.VISIBLE);
							id_ib_progress.setVisibility(View.VISIBLE);
							id_ib_progress.setImageResource(R.drawable.animation_bigloading);
							animationDrawable = (AnimationDrawable) id_ib_progress.getDrawable();
							animationDrawable.start();
							Intent intent1 =new Intent("android.intent.action.MAIN");  
			                intent1.putExtra("msg", 52);
			                intent1.putExtra("cmd", 701);
			                getActivity().sendBroadcast(intent1);
			                photoHandler.postDelayed(startRunnable, 4000);
			                progress=0;
			                if(loadTimer!=null){
			    				loadTimer.cancel();
			    			}
			                loadTimer.start();
			                mHandler.postDelayed(progressRunable, 15000);
						}
				}
					break;
			case R.id.id_image_album:
					if(!animationDrawable.isRunning()){
					Intent intent =new Intent(getActivity(),PhotoExploreActivity.class);
					startActivity(intent);
					}
				break;

			default:
				break;
			}

		}
		
	}
	
	private CameraMetadata mCameraMeta;
	/**
	 * Turns box and camera-service broadcasts into handler messages or direct calls; the
	 * file-written check at the end is a separate if, so it runs whatever the earlier chain
	 * matched.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.jieli.wifibox.stop_take_photo".equals(action)){
				// In offline mode a stop removes the pending 4 s start step and sends cmd 702 to
				// the box.
				if(mApplication.isOffLine()){
		            photoHandler.removeCallbacks(startRunnable);
		            Intent intent1 =new Intent("android.intent.action.MAIN");  
                    intent1.putExtra("msg", 52);
                    intent1.putExtra("cmd", 702);
                    Log.e("photo", "send stop cmd");
                    getActivity().sendBroadcast(intent1);
				}
			}else if("com.jieli.wifibox.ACTIVITION".equals(action)){
				connectServe();
			}
			
			if ("com.jieli.wifiboxDEVICE_SETTING".equals(action)) {
				Log.e("947", "ACTION_DEVICE_SETTING");
			} else if ("com.jieli.wifibox.env.CameraMetadata.LOCAL_CAMERA_FILES".equals(action)) {
				Log.e("947", "ACTION_LOCAL_CAMERA_FILES");
				fliterLocalUserUuid(loginUser, uuid, mCameraMeta.getCameraLs());
			} else if ("com.jieli.wifibox.DEVICE_FTP_FILE".equals(action)) {
				Log.e("photo", "ACTION_DEVICE_UPDATE_ONE_FILE");
				if (intent.getByteArrayExtra("fileName") != null) {
					Log.e("photo", "filename:　"+intent.getByteArrayExtra("fileName"));
					// The byte array becomes a string in the platform default charset and goes to
					// case 18 for the FTP download.
					mCameraHandler
							.obtainMessage(
									18,
									new String(intent
											.getByteArrayExtra("fileName")))
							.sendToTarget();
				}
			} 
			else if ("com.jieli.wifiboxVIDEO_START ".equals(action)) {
				Log.e("947", "ACTION_CAMERA_VIDEO_START");
				mCameraHandler.sendEmptyMessage(19);
			} else if ("com.jieli.wifiboxVIDEO_STOP".equals(action)) {
				Log.e("955", "ACTION_CAMERA_VIDEO_STOP");
				mCameraHandler.sendEmptyMessage(20);
			} else if ("com.jieli.wifiboxIMAGE_ERROR".equals(action)) {
				Log.e("958", "ACTION_CAMERA_IMAGE_ERROR");
			} else if ("com.jieli.wifiboxVIDEO_ERROR".equals(action)) {
				Log.e("964", "ACTION_CAMERA_VIDEO_ERROR");
				mCameraHandler.sendEmptyMessage(20);
			} else if ("com.jieli.wifibox.CMD_NET_TAKE_FILES".equals(action)) {
				Log.e("969", "ACTION_CMD_NET_TAKE_FILES");
				// Builds the FTP-side dataset from the ftpFiles list already held by this object;
				// the intent's extras are not read.
				ftpBuildOrUpdateDataset(ftpFiles);
			} else if ("com.jieli.wifibox.NET_TAKE_ONE_FILE_PIC".equals(action)) {
				Log.e("972", "ACTION_NET_TAKE_ONE_FILE_PIC");
				if (tFile != null) {
					setBitmap(tFile);
					// Shows tFile as the thumbnail, then sends it to case 10 for deletion on the
					// device.
					sendBoxMessage(mCameraHandler, 10, -1, tFile);
				}
			}else if(FastTrackHelper.ACTION_IMAGE_BIN_FILE.equals(action)){
				Log.e("photo", "ACTION_IMAGE_BIN_FILE");
				imageBinName = intent.getStringExtra("image_bin");
				// obtainMessage() without a code leaves what at 0, so this path goes to the
				// IMAGE.BIN parser.
				Message msg=mCameraHandler.obtainMessage();
				msg.obj=imageBinName;
				mCameraHandler.sendMessage(msg);
				Log.e("photo", "msg.what: "+msg.what);
				
			}
			
			if ("com.jieli.juson.libtoycamera.ACTION_ON_FILE_WROTE".equals(action)) {
				String file = intent.getStringExtra("file");
				// Case 5 adds the file to the list; the stored maximum is raised by one, e.g. -1
				// becomes 0, so photos taken here are not offered again as new.
				mCameraHandler.obtainMessage(5, file).sendToTarget();
				L.e("lym", "broadcast get file:" + file);
				int oldMax = (Integer) SPUtils.get(getActivity(), "maximage_"+SPUtils.get(getActivity(), "uuid", "null"),-1);
				SPUtils.put(getActivity(), "maximage_"+SPUtils.get(getActivity(), "uuid", "null"), oldMax+1);
			}
		}
	};
	
	
	/**
	 * Raw Comparator for mJLFileList that orders entries by the camera time taken from their
	 * names, oldest first; comparing rather than subtracting keeps the sign right for any values.
	 */
	class SortByTime implements Comparator {
		public int compare(Object o1, Object o2) {
			JLFile s1 = (JLFile) o1;
			JLFile s2 = (JLFile) o2;
			return subCameraTime(s1.getFileName()) < 
				subCameraTime(s2.getFileName()) ? -1 : subCameraTime(s1.getFileName()) == 
				subCameraTime(s2.getFileName()) ? 0 : 1;
		}
	}

	/**
	 * Guards removal from mJLFileList in deleteFile.
	 */
	private Object mListLock = new Object();

	/**
	 * Downloads the selected entry over FTP into its local file with a progress listener, then
	 * records path+name as its full path; any exception gives false.
	 */
	public class CmdDownload extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... ch) {
			try {
				String localPath = path+mJLFileList.get(mSelectedPosistion).getFileName();
				mFTPClient.download(mJLFileList.get(mSelectedPosistion).getFileName(), mJLFileList
						.get(mSelectedPosistion).getJLfile(),new DownloadFTPDataTransferListener(mJLFileList.get(mSelectedPosistion).getSize(),localPath));
				mJLFileList.get(mSelectedPosistion).setFullFilePath(localPath);
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Reports 45 for success or 46 for failure to mCameraHandler, then ends any running
			// capture animation.
			mCameraHandler.sendEmptyMessage(result ? 45 : 46);
			if(animationDrawable.isRunning()) mHandler.sendEmptyMessage(0);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws; the reference is used by the
		// capture timer to call userTakePhoto.
		fatheractivity=(MainActivity) activity;
	}

}
