/*
 * Hosts child fragments inside one container view and, for the fragments built on it, runs the FTP
 * and HTTP traffic of the device link. login starts an FTP connect whose outcome comes back to
 * mHandler as message 1 or 2; on success a daemon thread is started and the application's current
 * tab picks the next step: the chat download chain (tab 2) or image and video listing (tab 1). In
 * the chat tab, volleyGetLastTime fetches a timestamp, volleyGetDownFileList then fetches file
 * names and queues one FTP file request per name, and each returned file (message 47) passes
 * through ftpBuildOrUpdateDataset, volleyUserInfo and CmdDownloadBackground before it lands in
 * mAllTalkBackFileList. Other screens hear of results only through broadcasts, and the handler,
 * the file lists and the counters are shared by all these callbacks.
 */
package com.lorratec.wifibox.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratec.wifibox.MainActivity;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.ftp.FtpImpl;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.ftp.JLDirFile;
import com.lorratec.wifibox.ftp.JLFile;
import com.lorratec.wifibox.impl.HttpHelper;
import com.lorratec.wifibox.subfragments.SortByTime;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;

import hub.WifiBoxHub;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Iconst; names used below that are not declared in this class, such as
 * APP_DOWNLOAD_PATH_DIR, resolve through it.
 */
public class BaseContainerFragment extends Fragment implements Iconst{
    /**
     * Null until onActivityCreated runs, so methods that use it must not be called before that.
     */
    protected MainActivity activity;
    private static final String TAG="BaseContainerFragment";

    /**
     * Swaps whatever sits in base_container_framelayout for the new fragment. When
     * isAddToBackStack is true, popFragment can undo the swap. commitAllowingStateLoss lets this
     * run even after the host saved its state, at the cost of the change being missing from that
     * saved state.
     */
    public void replaceFragment(Fragment fragment, boolean isAddToBackStack) {
        final FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
        if (isAddToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.replace(R.id.base_container_framelayout, fragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Runs the transaction at once, so the caller sees the new child fragment as soon as this
        // method returns.
        this.getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Returns true only when a back stack entry existed. popBackStack is asynchronous, so the old
     * fragment is still shown at the moment this returns.
     */
    public boolean popFragment() {
        boolean isPop = false;
        if (this.getChildFragmentManager().getBackStackEntryCount() > 0) {
            isPop = true;
            this.getChildFragmentManager().popBackStack();
        }
        return isPop;
    }

    /**
     * Hides and shows instead of replacing, so both fragments and their views stay alive. The
     * target is added only the first time it is shown. A null argument makes the call a no-op.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (from == null || to == null) {
            return;
        }
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.base_container_framelayout, to).commitAllowingStateLoss();
        } else {
            transaction.hide(from).show(to).commitAllowingStateLoss();
        }
    }

    /**
     * A null fragment is ignored; the removal is committed without waiting.
     */
    public void removeFragment(Fragment fragment) {
        if (fragment == null) return;

        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the fragment every time it is called. Precondition: the fragment must not be added
     * already; switchContent handles the case where it is.
     */
    public void switchFragment(Fragment fragment) {
        final FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.add(R.id.base_container_framelayout, fragment);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity has to be a MainActivity, or this cast throws. init relies on
        // getActivity() being non-null, which holds at this point.
        activity = (MainActivity) getActivity();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This base supplies no view of its own, so the container id used by the transaction
        // methods has to come from a subclass's layout.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counter is reset on every resume. updatePlayingInfo(null) returns at once, so that
        // call has no effect here.
        getVolumeTimes = 0;
        updatePlayingInfo(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public MyApplication mApplication;
    public WifiBoxHub mWifiBoxHub;
    public FTPClient mFTPClient;
    public FtpImpl mFtpImpl;
    /**
     * Built in message 1 around mFTPClient and run on mDameonThread.
     */
    public FtpImpl.DameonFtpConnector mDameonConnector;
    private int mLastVolume = 0;
    private HttpHelper httpHelper;
    private SharedPreferences settingTime;
    private long subTime;
    private SeekBar volume_seekBar;
    private Handler mMsgHandler = new Handler();

    /**
     * Reset to zero in onResume.
     */
    private int getVolumeTimes = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This local variable hides the field, so the field mApplication stays null until init
        // runs; only mWifiBoxHub is filled this early.
        MyApplication mApplication = (MyApplication)activity.getApplication();
        this.mWifiBoxHub = mApplication.getWifiBoxHub();
    }

    /**
     * Runs from onActivityCreated. It needs an attached activity for the application, the
     * HttpHelper singleton and the preferences.
     */
    private void init(){
        mApplication = (MyApplication)getActivity().getApplication();
        mWifiBoxHub = mApplication.getWifiBoxHub();
        mFtpImpl = FtpImpl.getInstance();
        httpHelper=HttpHelper.getInstance(getActivity());
        // The listener is registered on the shared HttpHelper instance that init obtains.
        httpHelper.setListener(httpRespondListener);

        // The string in LAST_CHAT_TIME is used both as the preferences file name and as the key.
        // subTime defaults to 0 and is later compared with lastTime in ftpBuildOrUpdateDataset.
        settingTime=getActivity().getSharedPreferences(LAST_CHAT_TIME,0);
        subTime=settingTime.getLong(LAST_CHAT_TIME,0);

        L.e("dbg","=======init of baseContainer");

    }

    /**
     * Takes an Object so a Message can be passed in. Only message 12313 with a String payload does
     * anything: it stores the payload under "playing" and sends the FRESH_UI broadcast. A null
     * message, a null payload or a detached fragment all end the call without effect.
     */
    public void updatePlayingInfo(Object obj) {
        Message msg = (Message) obj;
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 12313:
                if (getActivity() == null || (String) msg.obj == null) {
                    return;
                }
                SPUtils.put(getActivity(), "playing", (String) msg.obj);
                Intent intent = new Intent("com.jieli.wifibox.FRESH_UI");
                getActivity().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. Its messages come from FtpImpl requests and from the two download
     * tasks' onPostExecute.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Connect succeeded. Both connection flags are updated before any follow-up
                // request is sent.
                case 1:
                    isConningFtp = false;
                    mApplication.isFtpConn = true;

                    Log.e("base", "ftp connet success  :" + msg.obj);
                    mDameonConnector = mFtpImpl.new DameonFtpConnector(
                            mFTPClient);
                    // The daemon flag keeps this keep-alive thread from holding the process open.
                    mDameonThread = new Thread(mDameonConnector);
                    mDameonThread.setDaemon(true);
                    mDameonThread.start();

                    if (mApplication.getCurrentTab()==2){
                        // The isReconn preference works as a one-time switch. If it is set, it is
                        // cleared and this connect skips the chat chain; otherwise
                        // volleyGetLastTime starts the chain.
                        boolean isReconn= (boolean)SPUtils.get(getActivity(),"isReconn",false);
                        if (isReconn){
                            SPUtils.put(getActivity(),"isReconn",false);
                        }else {
                            volleyGetLastTime();
                        }

                    }else if (mApplication.getCurrentTab()==1){

                        // In the camera tab, two listing requests go out, one per extension; their
                        // replies arrive as later messages on this same handler.
                        mFtpImpl.executeFilterExtListRequest(mFTPClient, mHandler, EXT_JPG);
                        mFtpImpl.executeFilterExtListRequest(mFTPClient, mHandler, EXT_AVI);
                    }else if (mApplication.getCurrentTab()==0){

                    }
                    break;
                // Connect failed. Both flags are cleared, and since mFTPClient stays unconnected,
                // a later login call issues a new connect request.
                case 2:
                    isConningFtp = false;
                    mApplication.isFtpConn = false;
                    L.e("dbg","FTP server connected failed   msg.obj:" + msg.obj);
                    break;

                // The list is stored in ftpFiles in every tab, but what happens next depends on
                // the tab. Tab 2 ignores its contents and restarts the chat chain, tab 1 sends the
                // CMD_NET_TAKE_FILES broadcast, and tab 0 passes the list to
                // ftpBuildOrUpdateDataset, which downloads only matching .dir entries.
                case 3:
                    ftpFiles = ((List<FTPFile>) msg.obj);

                    // 1.先拿到最新的文件名
                    if (mApplication.getCurrentTab()==2){
                        volleyGetLastTime();
                    }else if (mApplication.getCurrentTab()==1){
                        intent = new Intent("com.jieli.wifibox.CMD_NET_TAKE_FILES");
                        if (this != null&&getActivity()!=null) {
                            getActivity().sendBroadcast(intent);
                        }

                    }else if (mApplication.getCurrentTab()==0){
                        L.e("dbg","====download music dir===== ");
                        ftpBuildOrUpdateDataset((List<FTPFile>) msg.obj);
                    }
                    break;
                case 7:
                    L.e("dbg","del request success");
                    break;
                case 8:
                    L.e("dbg","del request failed");
                    break;

                // Upload success is broadcast only while the chat tab is current; in other tabs it
                // is only logged.
                case 43:
                    L.e("dbg","upload success");
                    if (mApplication.getCurrentTab()==2){
                        intent = new Intent("com.jieli.wifibox.CMD_UPLOAD_SUCCESS");

                        if (this != null&&getActivity()!=null) {
                            getActivity().sendBroadcast(intent);
                        }
                    }
                    break;
                // The toast needs a context, so it is skipped when the fragment is detached.
                case 44:
                    if (getActivity()!=null){
                        Toast.makeText(getActivity(), "发送消息失败",Toast.LENGTH_SHORT).show();
                    }

                    L.e("dbg","upload fail");
                    break;
                // Sent by both download tasks on success. The tab current at that moment picks the
                // broadcast: CMD_DOWNLOAD_SUCCESS for tab 2 and MEDIA_LIST_DIR for tab 0.
                case 45:
                    L.e("dbg","download success:"+mApplication.getCurrentTab());
                    if (mApplication.getCurrentTab()==2){
                        intent = new Intent("com.jieli.wifibox.CMD_DOWNLOAD_SUCCESS");
                        if(this!=null&&getActivity()!=null){
                            getActivity().sendBroadcast(intent);
                        }
                    }else if (mApplication.getCurrentTab() ==0){
                        intent=new Intent("com.jieli.wifibox.MEDIA_LIST_DIR");
                        if (this != null&&getActivity()!=null) {
                            getActivity().sendBroadcast(intent);
                        }
                    }

                    break;

                case 46:
                    L.e("dbg","download fail");
                    break;
                // One file answered a request made by volleyGetDownFileList. A null payload leaves
                // the handler without touching ftpFile's list processing.
                case 47:
                    Log.e("base", "MSG_CMD_FILE_OK");
                    ftpFile = (FTPFile) msg.obj;
                    if (ftpFile == null) {
                        return;
                    }

                    // isRead is set to true before the file is processed, and incoming chat
                    // entries copy this value.
                    isRead=true;
                    L.e("dbg","ftpfile1 "+ftpFile.getName());
                    fliterFtpUserUuid(ftpFile);
                    break;
                // Only forwards the event as the RECONN broadcast.
                case 48:
                    Intent intent1 = new Intent("com.jieli.wifibox.RECONN");
                    if (this != null&&getActivity()!=null) {
                        getActivity().sendBroadcast(intent1);
                    }
                    break;
                // Like message 3, but the list only triggers the camera broadcast, and only while
                // tab 1 is current.
                case 51:
                    ftpFiles = ((List<FTPFile>) msg.obj);
                    if (mApplication.getCurrentTab()==1){
                        intent = new Intent("com.jieli.wifibox.CMD_NET_TAKE_FILES");
                        if (this != null&&getActivity()!=null) {
                            getActivity().sendBroadcast(intent);
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Set to true by login after it issues a connect, and cleared by message 1 or 2.
     */
    private boolean isConningFtp = false;

    /**
     * Registered on the HttpHelper in init; both callbacks only return false.
     */
    private HttpHelper.HttpResponseListener httpRespondListener = new HttpHelper.HttpResponseListener() {
        @Override
        public boolean onFailed(int flag, String error) {
            return false;
        }

        @Override
        public boolean onSuccess() {
            return false;
        }
    };

    /**
     * Overwritten by each message 3 or 51.
     */
    public List<FTPFile> ftpFiles = new ArrayList<FTPFile>();
    public JLFile tFile;
    /**
     * Chat entries. After each add, duplicates are removed and the list is sorted with SortByTime,
     * so readers see it ordered.
     */
    public ArrayList<JLFile> mAllTalkBackFileList = new ArrayList<>();
    /**
     * Camera files. Names are kept unique by the check in CmdDownloadBackground.onPostExecute, and
     * entries already listed are removed from incoming lists in ftpBuildOrUpdateDataset.
     */
    public ArrayList<JLFile> mJLFileList = new ArrayList<>();
    private List<FTPFile> mFileList = new ArrayList<>();


    private boolean flag_explore_show_volume = false;
    /**
     * Holds true throughout the code shown here: it starts true and is only ever assigned true.
     */
    private boolean isRead=true;
    /**
     * The server's latestDownloadTime, stored by volleyGetLastTime; it stays 0 until the first
     * successful reply.
     */
    private long lastTime;
    /**
     * One Intent field is reused by the handler and the network callbacks; each broadcast assigns
     * it again before sending.
     */
    private Intent intent;
    public Thread mDameonThread = null;

    /**
     * Extension filters passed to executeFilterExtListRequest in message 1.
     */
    private String EXT_JPG = "jpg";
    private String EXT_AVI = "avi";
    private String EXT_PCM = "pcm";

    /**
     * ftp connect
     *
     * @param ip
     * @param port
     * @param user
     * @param pwd
     */
    public void login(String ip, int port, String user, String pwd) {
        // Creates the FTP client the first time and afterwards reuses it. A connect is issued only
        // while the client is not connected, and its result arrives on mHandler as message 1 or 2.
        Log.e("login ftp", "user: " + user);
        if (mFTPClient == null) {
            this.mFTPClient = new FTPClient();
        }
        if (mFTPClient != null && !mFTPClient.isConnected()) {
            mFtpImpl.executeConnectRequest(mFTPClient, ip, port, user, pwd, mHandler);
            isConningFtp = true;
        }

    }

    /**
     * Unlike login, this does nothing until login has created the client, and it leaves
     * isConningFtp unchanged.
     */
    public void reconnect(String ip, int port, String user, String pwd) {
        if (mFTPClient != null && !mFTPClient.isConnected()) {
            mFtpImpl.executeConnectRequest(mFTPClient, ip, port, user, pwd, mHandler);
        }
    }

    /**
     * Recomputed for each chat entry in ftpBuildOrUpdateDataset as the chat root plus
     * loginUser-uuid.
     */
    private String mGCpath;
    public String nick = "";
    public String uuid = "";
    public String loginUser = "";
    /**
     * May be null; ftpBuildOrUpdateDataset checks this before looping.
     */
    public List<String> bindUsers;
    /**
     * Incremented once per requested file in volleyGetDownFileList and never reset in this class,
     * so it keeps counting across chains.
     */
    public int msgCount;
    private String name;
    private String LAST_CHAT_TIME="time";
    /**
     * Incremented inside doInBackground, so it changes on the task's worker thread.
     */
    public int downloadCount;

    /**
     * ftp build or update dataset
     * 建立和更新Datasrt
     * @param ftpFiles
     */
    public void ftpBuildOrUpdateDataset(List<FTPFile> ftpFiles) {
        // Works in two passes over the same list. In the camera tab, the first pass drops entries
        // whose names are already in mJLFileList and returns early once nothing is left; in the
        // chat tab it only logs. The second pass builds chat entries (tab 2) or starts music
        // downloads (tab 0); tab 1 does nothing in that pass.
        JLDirFile downFile=null;
        // This is the caller's own list, not a copy, so removals in the first pass also change the
        // list the caller holds.
        List<FTPFile> mTmpUpdateFile = ftpFiles;
        if (null != mTmpUpdateFile && mTmpUpdateFile.size() > 0) {

            for (int i = 0; i < mTmpUpdateFile.size(); i++) {
                if (mApplication.getCurrentTab() == 2) {
                    L.e("dbg",subTime+"####"+lastTime);
                    //时光中的文件
                    if (subTime<=lastTime){
                        L.e("dbg","delete...");
                    }
                } else if (mApplication.getCurrentTab() == 1) {
                    //camera 中的文件
                    Log.e("base","l389  getcurrentTab == 1");
                    for (int j = 0;j<mJLFileList.size();j++){
                        if (mJLFileList.get(j).getFileName().equals(ftpFiles.get(i).getName())){
                            mTmpUpdateFile.remove(i);
                            if (mTmpUpdateFile.size()==0){
                                return;
                            }
                        }
                    }


                }
            }

            if (null != mTmpUpdateFile && mTmpUpdateFile.size() > 0) {
                Log.e("base","l401  =====mTmpupdatefile is not null");
                String rootChatDir;

                for (FTPFile c : mTmpUpdateFile) {
                    Log.e("base","l422 into FTPfile looper");
                    // Names go into local paths below (mGCpath + "/" + name and
                    // APP_DOWNLOAD_PATH_DIR + "/" + name), so names with separators and the dot
                    // entries are skipped.
                    if (!isPlainFileName(c.getName())) {
                        continue;
                    }
                    if (mApplication.getCurrentTab() == 2) {
                        // The chat folder is the group chat root plus a subfolder named
                        // loginUser-uuid, for example "alice-42" for user alice and device 42.
                        rootChatDir = Utils.getParentRootPath("/A1GroupChat/");

                        mGCpath = Utils.getGroupChatPath(
                                rootChatDir, loginUser + "-" + uuid);

// 时实更新列表数据，将更新的数据添加到当前列表，并发送广播更新列表

                        JLFile tFile = new JLFile();

                        // Names without loginUser count as incoming and get direction 1; the
                        // user's own files get direction 0. An incoming file triggers one
                        // user-info request for each bind user whose name appears in it, plus one
                        // for "bogo" when the device uuid appears in it, so one entry can lead to
                        // several requests on the same tFile.
                        if (!c.getName().contains(loginUser)) {
                            tFile.setFileName(c.getName());
                            // For example, "x-y-1500000000000.pcm" gives 1500000000000 as both the
                            // sort time and the Date.
                            tFile.setFileTime(subLastTime(c.getName()));
                            tFile.setFileDate(new Date(subLastTime(c.getName())));
                            tFile.setSize(c.getSize());
                            tFile.setType(c.getType());
                            tFile.setDirection(1);
                            tFile.setIsRead(isRead);
                            tFile.setFullFilePath(mGCpath + "/" + c.getName());
                            if (bindUsers!=null){
                                for (int i = 0;i<bindUsers.size();i++){
                                    String binduser = bindUsers.get(i);
                                    if (c.getName().contains(binduser)) {
                                        volleyUserInfo(binduser, tFile, 1);
                                    }else {
                                        Log.e("base","l422 not continer binduser");
                                    }
                                }
                            }
                            if (c.getName().contains(uuid)){
                                volleyUserInfo("bogo",tFile,1);
                            }else{
                                Log.e("base","l422 not continer uuid");
                            }

                        } else if (c.getName().contains(loginUser)) {
                            tFile.setFileName(c.getName());
                            tFile.setFileTime(subLastTime(c.getName()));
                            tFile.setFileDate(new Date(subLastTime(c.getName())));
                            tFile.setSize(c.getSize());
                            tFile.setType(c.getType());
                            tFile.setDirection(0);
                            tFile.setFullFilePath(mGCpath + "/" + c.getName());
                            // Own files get only the login user's info; isRead is left unset here.
                            volleyUserInfo(loginUser, tFile, 1);
                        }
                    } else if (mApplication.getCurrentTab() == 1) {

                    } else if (mApplication.getCurrentTab() == 0) {
                        downFile=null;
                        // A .dir entry is taken only when its name contains ".dir", loginUser and
                        // uuid all at once.
                        if (c.getName().contains(".dir")&&c.getName().contains(loginUser)&&c.getName().contains(uuid)){
                            L.e("BaseContainerFragment","NAME FOR DIR= "+c.getName());
                            String downPath=APP_DOWNLOAD_PATH_DIR+"/"+c.getName();
                            downFile=new JLDirFile();
                            downFile.setFullFilePath(downPath);
                            downFile.setSize(c.getSize());
                            downFile.setFile(downPath);
                            downFile.setName(c.getName());
                            Log.e("BaseContainerFragment","PATH FOR DIR= "+downFile.getFullFilePath());
                        }
                        // downFile is reset for each entry, so only a matching entry is downloaded.
                        if (downFile!=null&&c.getSize()>0){
                            // A zero-size entry never reaches this call;
                            // DownloadFTPDataTransferListener would throw for it.
                            new CmdDownloadBackgroundMusic().execute(downFile);
                        }

                    }

                }
            }
        }
    }


    /**
     * Rejects null, an empty name, any name containing '/' or '\', and the names "." and "..". For
     * example, "a-b-1.pcm" passes and "a/b.pcm" fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals("..");
    }

    /**
     * Names ending in .dir or .jpg give 0. Any other name must end in "-<digits>.pcm"; otherwise
     * Long.valueOf throws NumberFormatException. For example, "u-d-1500000000000.pcm" splits on
     * "-" into three parts, and the last part split on ".pcm" (a regex, so the dot matches any
     * character) gives 1500000000000.
     */
    public long subLastTime(String fileTime) {
        String[] tString ;
        String[] cString = null;
        long mTime=0;
        if (fileTime.endsWith(".dir")||fileTime.endsWith(".jpg")){
            return 0;
        }else {
            tString= fileTime.split("-");
            cString = tString[tString.length - 1].split(".pcm");
            mTime=Long.valueOf(cString[0]);
            return mTime;
        }
    }

    /**
     * A name with no dash gives 0. Otherwise the third dash-separated part must contain jpg or
     * avi, as in "a-b-1500000000000.jpg", which gives 1500000000000.
     */
    public long subCameraTime(String fileTime) {
        String[] sTime = fileTime.split("-");
        String[] cString = null;
        long mTime=0;
        if (sTime.length<=1){
            return 0;
        }else {
            if (sTime[2].contains("jpg")){
                cString=sTime[2].split(".jpg");
            }else if (sTime[2].contains("avi")){
                cString=sTime[2].split(".avi");
            }
            mTime=Long.valueOf(cString[0]);
            return mTime;
        }


    }

    /**
     * Keeps the first occurrence of each element, judged by the elements' equals and hashCode, and
     * rewrites the same list in place: [a, b, a] becomes [a, b]. The order of first appearance is
     * kept.
     */
    public static void removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
        System.out.println(" remove duplicate " + list);
    }

    public String uri;
    /**
     * volley get head
     */
    public void volleyUserInfo(String userName, final JLFile tfile, final int from) {
        // The from argument picks the follow-up. With 0, the file is listed at once. With 1, it is
        // downloaded unless a file of the same name is already listed. With 2, FRESH_0 is
        // broadcast. When tfile is null, the reply instead fills uri and nick and sends SHOW_HEAD.
        Log.e("baseContainerfragment","volleyUserInfo");
        String url = "http://server.example:8080/R1/user/get?usernames=" + userName + "&tp=2";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                String imgUrl = "";
                String username = "";
                String nickname = "";


                JSONObject imgObject = null;
                try {
                    L.e("dbg","volleyUserInfo===>"+response);
                    imgObject = new JSONObject(response);
                    JSONArray jsonArray = imgObject.getJSONArray("data");
                    // JSON errors are only printed; the from-specific steps after the try block
                    // still run, even when parsing failed.
                    if (imgObject.getInt("rc") == 200) {

                        // Every element writes into the same tfile, so the values of the last
                        // element are the ones kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            imgUrl = jsonObject.optString("imgUrl");
                            username = jsonObject.optString("username");
                            nickname = jsonObject.optString("nickname");
                            if (tfile != null) {
                                tfile.setImgUrl(imgUrl);
                                tfile.setUser(username);
                                tfile.setNickName(nickname);
                                tfile.setAnim(0);

                            } else {
                                uri = imgUrl;
                                nick = nickname;
                                intent = new Intent("com.jieli.wifibox.SHOW_HEAD");
                                intent.putExtra("img",imgUrl);
                                intent.putExtra("nick",nickname);
                                if (getActivity() != null) {
                                    getActivity().sendBroadcast(intent);
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The file is marked read, added, deduplicated and sorted before FRESH_0 is sent;
                // a zero-size file is not listed.
                if (from == 0) {
                    Log.e("base576","filename"+tfile.getFileName());

                    if (tfile.getSize() > 0) {
                        tfile.setIsRead(true);
                        mAllTalkBackFileList.add(tfile);
                        removeDuplicateWithOrder(mAllTalkBackFileList);
                        Collections.sort(mAllTalkBackFileList, new SortByTime());
                        if (BaseContainerFragment.this != null&&getActivity()!=null) {
                            intent = new Intent("com.jieli.wifibox.FRESH_0");
                            getActivity().sendBroadcast(intent);

                        }
                    }
                }
                else if (from == 1) {
                    // The name check only sees files that have already finished downloading,
                    // because CmdDownloadBackground adds them to the list in onPostExecute.
                    if (tfile != null) {
                        if (tfile.getSize() > 0) {
                            boolean isAdd = true;
                            if (mAllTalkBackFileList != null && mAllTalkBackFileList.size() > 0) {


                                for (JLFile f1 : mAllTalkBackFileList) {
                                    if (f1.getFileName().equals(tfile.getFileName())) {
                                        isAdd = false;
                                    }
                                }
                            }

                            if (isAdd) {
                                tfile.setIsRead(false);
                                new CmdDownloadBackground().execute(tfile);
                            }


                        }
                    }
                }
//                每次更新列表数据
                else if (from == 2) {
                    intent = new Intent("com.jieli.wifibox.FRESH_0");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // For from == 2, this broadcast is sent before the request is even queued, and the reply
        // sends it again.
        if (from == 2) {
            intent = new Intent("com.jieli.wifibox.FRESH_0");
            if (getActivity() != null) {

                getActivity().sendBroadcast(intent);

            }
        }

        // The tag lets a caller cancel every pending user-info request at once.
        stringRequest.setTag("volleyUserInfo");
        HttpHelper.getInstance(getActivity()).getmVolleyQueue().add(stringRequest);
    }


    /**
     * 进入聊天界面时，获取最新的下载文件名
     */
    public void volleyGetLastTime() {
        // Cancels any earlier last-time and file-list requests, so only one chain is in flight.
        // The uid is the login name followed directly by the device uuid. On rc 200 the time is
        // stored and the file list is requested. Any other rc posts the current time through
        // onChangeFileTimeRequest and ends the chain without requesting the list.
        HttpHelper.getInstance(getActivity()).getmVolleyQueue().cancelAll("volleyGetLastTime");
        HttpHelper.getInstance(getActivity()).getmVolleyQueue().cancelAll("volleyGetDownFileList");
        // findUser() has to return a user here, because its loginName is read directly.
        final String user = CacheHelper.getInstance(getActivity()).findUser().loginName;
        final String uuid=mApplication.getCurrActiveDevUUID();
        String url = "http://server.example:8080/R1/downloadRecord/get?uid=" + user+uuid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                JSONObject imgObject = null;
                try {
                    L.e("dbg","volleyGetLastTime===>"+response);
                    imgObject = new JSONObject(response);
                    if (imgObject.getInt("rc") == 200) {
                        JSONObject jsonObject = imgObject.getJSONObject("data");
                        lastTime = jsonObject.optLong("latestDownloadTime");
                        volleyGetDownFileList();
                    } else {
                        JSONObject changeTimeJson = new JSONObject();
                        Date dt=new Date();
                        long time=dt.getTime();

                        try {
                            changeTimeJson.put("uid", user+uuid);
                            changeTimeJson.put("latestDownloadTime", time);
                            httpHelper.onChangeFileTimeRequest(changeTimeJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        stringRequest.setTag("volleyGetLastTime");
        HttpHelper.getInstance(getActivity()).getmVolleyQueue().add(stringRequest);
    }

    /**
     * Get and download message list
     */
    private void volleyGetDownFileList() {
        // Names containing the login user are skipped. Each other name raises msgCount and issues
        // one FTP file request, whose reply comes back as message 47. With data ["bob-1.pcm",
        // "alice-2.pcm"] and user alice, only bob-1.pcm is requested.
        HttpHelper.getInstance(getActivity()).getmVolleyQueue().cancelAll("volleyGetDownFileList");
        final String user = CacheHelper.getInstance(getActivity()).findUser().loginName;
        final String uuid = mApplication.getCurrActiveDevUUID();
        String url = "http://server.example:8080/R1/file/getDownloadFileNames?robotUuid=" + uuid + "&" + "uid=" + user+uuid;
        L.e("dbg","url===>"+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject imgObject = null;
                try {
                    L.e("dbg","volleyGetDownFileList=======>"+response);
                    imgObject = new JSONObject(response);
                    int stateCode = imgObject.getInt("rc");
                    if (stateCode == 200) {

                        JSONArray jsonArray = imgObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String fileName = jsonArray.optString(i);
                            L.e("dbg", "my fileName is:" + fileName+user);

                            if (mFtpImpl != null) {
                                if (!fileName.contains(user)) {
                                    msgCount++;
                                    mFtpImpl.executeFileRequest(mFTPClient, mHandler, fileName);
                                }
                            }
                        }
                        L.e("dbg", "msgCount is:" + msgCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        stringRequest.setTag("volleyGetDownFileList");
        HttpHelper.getInstance(getActivity()).getmVolleyQueue().add(stringRequest);
    }

   public FTPFile ftpFile;

   //将单个文件放入列表后更新数据集
    public void fliterFtpUserUuid(FTPFile object) {

        // Wraps the single file in a new list, so the in-place removals in ftpBuildOrUpdateDataset
        // touch no other list.
        List<FTPFile> uuidfiles = new ArrayList<FTPFile>();

        if (object != null) {

            uuidfiles.add(object);
            ftpBuildOrUpdateDataset(uuidfiles);
        }
    }


    /**
     * Downloads one chat or camera file into the file returned by getJLfile(). The file being
     * handled is kept in the task's own tFile field, which onPostExecute reads and then copies to
     * the outer tFile field.
     */
    public class CmdDownloadBackground extends AsyncTask<JLFile, Integer, Boolean> {
        /**
         * Set in doInBackground before the download starts; onPostExecute reads it afterward.
         */
        JLFile tFile;

        @Override
        protected Boolean doInBackground(JLFile... arg0) {
            tFile = arg0[0];
            try {
                downloadCount++;
                L.e("dbg","downloadCount==="+downloadCount);

                L.e("dbg","cmddownloadfilename: "+tFile.getFileName());
                // The remote name is taken relative to the FTP client's current directory. If the
                // listener constructor throws because the size is not positive, the exception is
                // caught and the task reports false.
                mFTPClient.download(tFile.getFileName(), tFile
                        .getJLfile(), new DownloadFTPDataTransferListener(tFile.getSize(),tFile.getFullFilePath()));

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The success or failure message (45 or 46) is posted before the lists are updated;
            // only a downloaded file is added below.
            BaseContainerFragment.this.tFile = tFile;
            mHandler.sendEmptyMessage(result ? 45 : 46);
            L.e("dbg","CmdDownloadBackground====base view");
            // The tab is read when the download finishes, not when it started, so the file goes to
            // the list of whichever tab is current at that moment.
            if (result && tFile.getSize() > 0) {
                if (mApplication.getCurrentTab() == 2) {
                    Log.e("base",tFile.getFileName());
                    // In the chat tab, the file is skipped when the last listed entry already has
                    // the same name; otherwise it is added, the list is deduplicated and sorted,
                    // and FRESH_1 is sent.
                    if (mAllTalkBackFileList == null
                            || !(mAllTalkBackFileList.size() > 0 && mAllTalkBackFileList
                            .get(mAllTalkBackFileList.size() - 1).getFileName()
                            .equals(tFile.getFileName()))) {
                        if (tFile.getSize() > 0) {
                            mAllTalkBackFileList.add(tFile);
                            removeDuplicateWithOrder(mAllTalkBackFileList);
                            Collections.sort(mAllTalkBackFileList, new SortByTime());
                            intent = new Intent("com.jieli.wifibox.FRESH_1");
                            if (getActivity() != null) {

                                getActivity().sendBroadcast(intent);
                            }
                        }

                    }

                } else if (mApplication.getCurrentTab() == 1) {
                    // In the camera tab, the file is added only if no listed file shares its name,
                    // but the broadcast is sent in either case.
                    boolean isRe = false;
                    for ( int i = 0;i<mJLFileList.size(); i++){
                        if (mJLFileList.get(i).getFileName().equals(tFile.getFileName())){
                            isRe = true;
                            break;
                        }
                    }
                    if (!isRe){
                        mJLFileList.add(tFile);

                    }
                    if (result) {

                        intent = new Intent("com.jieli.wifibox.NET_TAKE_ONE_FILE_PIC");
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(intent);
                        }
                    }


                }
            }
        }
    }


    /**
     * Downloads a .dir entry into the local file that ftpBuildOrUpdateDataset set up under
     * APP_DOWNLOAD_PATH_DIR, then may remove the remote copy.
     */
    public class CmdDownloadBackgroundMusic extends AsyncTask<JLDirFile, Integer, Boolean> {
        JLDirFile tFile;

        @Override
        protected Boolean doInBackground(JLDirFile... arg0) {
            tFile = arg0[0];
            try {

                mFTPClient.download(tFile.getfile().getName(), tFile
                        .getfile(), new DownloadFTPDataTransferListener(tFile.getSize(),tFile.getFullFilePath()));

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Message 45 or 46 goes out first; in tab 0, 45 sends the MEDIA_LIST_DIR broadcast.
            mHandler.sendEmptyMessage(result ? 45 : 46);
            L.e(TAG,"CmdDownloadBackground onPostExecute  : "+result);
            //删除服务器未下载完成的音乐路已完成的dir文件
            if (tFile.getfile().length()>0&&mFTPClient!=null&&mFtpImpl!=null){
                mFtpImpl.executeDelRequest(mFTPClient, tFile.getName(), false, mHandler);
            }
        }
    }

    /**
     * Only the constructor does any work. The transfer callbacks are empty, so no progress is
     * reported, and totolTransferred stays 0.
     */
    public class DownloadFTPDataTransferListener implements FTPDataTransferListener {

        public long fileSize = -1;

        public String filePath;

        public DownloadFTPDataTransferListener(long fileSize,String path) {
            // Rejects a size of zero or less with a RuntimeException. Callers check the size
            // before creating the listener, and the download tasks catch the exception as a failed
            // download.
            if (fileSize <= 0) {
                throw new RuntimeException(
                        "the size of file must be larger than zero.");
            }
            this.fileSize = fileSize;
            filePath=path;
        }
        public int totolTransferred = 0;

        public void started() {
        }

        public void transferred(int length) {


        }

        public void completed() {
        }

        public void aborted() {
        }

        public void failed() {
        }

    }

}
