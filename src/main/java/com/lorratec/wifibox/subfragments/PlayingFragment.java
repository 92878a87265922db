/*
 * Shows the track that a remote player is playing, mirrors its play status and position, and sends
 * its playback controls. Device messages reach dataFileHandler, which forwards six codes to
 * updatePlayingInfo. That method either sets the title or copies status, volume and progress into
 * the md* fields, then redraws. Those fields hold two sets of status and progress, and mdVolumeOut
 * picks which set drives the play icon, seek bar and time labels. Button presses and seek-bar
 * releases send commands through mWifiBoxHub. A held volume button starts a worker thread that
 * repeats a volume step every half second until release.
 */
package com.lorratec.wifibox.subfragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorratec.wifibox.R;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;

import hub.MediaInfo;
import hub.MediaProgressInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import pic.ID3v2Info;

/**
 * 正在播放
 */
public class PlayingFragment extends BaseContainerFragment implements View.OnClickListener ,View.OnTouchListener{
    /**
     * Set to true when a 12310 message arrives.
     */
    private boolean mediaChangeResetMusicFile = false;
    //音量
    private byte mdVolumeOut;
    /**
     * Copies of the last values received in a MediaInfo or MediaProgressInfo, overwritten on each
     * such message.
     */
    private byte mdVol;
    private byte mdEq;
    private byte mdCycle;
    private byte mdStorge;
    private Animation animation_big;
    /**
     * Status and progress come in two sets, 0 and 1, taken from the screen-0 and screen-1 fields
     * of the info objects; mdVolumeOut 0 selects set 0 and any other value selects set 1, while
     * mdType must be non-zero before a seek is sent.
     */
    private byte mdStatusV0, mdStatusV1, mdType;
    private int mdDurationV0, mdDurationV1;
    private int mdProgressV0, mdProgressV1;
    private TextView id_tv_left, id_tv_begin, id_tv_end;
    private ImageView id_iv_back,id_iv_album;
    private ImageButton  id_ib_play,id_ib_pre,id_ib_next,id_ib_addVolum,id_ib_decVolum;
    private TextView id_tv_title;
    /**
     * Its max is the track duration and its progress the position, both in the seconds that
     * formatTime expects.
     */
    private SeekBar mMediaSeekBar;
    private Animation animation_small;
    /**
     * Buttons are handled in onTouch, so clicks do nothing here.
     */
    @Override
    public void onClick(View v) {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each animation is loaded once and the same instance is started on whichever button is
        // pressed.
        animation_big= AnimationUtils.loadAnimation(getActivity(), R.anim.anim_big);
        animation_small= AnimationUtils.loadAnimation(getActivity(), R.anim.anim_small);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views that incoming messages update are already bound
        // when dataFileHandler is registered.
        mApplication.setActivityHandler(dataFileHandler);
        // Restores the last title saved under "playing"; the empty default leaves the title view
        // as it is.
        String  playingMusic = (String) SPUtils.get(getActivity(),"playing","");
        // The stored name keeps its extension, so whatever follows the last dot is dropped, e.g.
        // "song.mp3" becomes "song"; a name without a dot is shown whole.
        if(!"".equals(playingMusic)){
            int dot = playingMusic.lastIndexOf('.');
            // The dot must be past index 0, so a name like ".mp3" whose only dot is first is shown
            // whole.
            String temp = dot > 0 ? playingMusic.substring(0, dot) : playingMusic;
            id_tv_title.setText(temp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_playing, container, false);
        initview(view);
        return view;
    }
    /*
         *  初始化控件
         */
    private void initview(View view) {
        // Binds every view field; all update methods dereference these, so this must run before
        // any message is handled.
        id_tv_left = (TextView) view.findViewById(R.id.id_tv_left);
        id_iv_back = (ImageView)view.findViewById(R.id.id_iv_back);
        id_ib_play = (ImageButton) view.findViewById(R.id.id_ib_play);
        mMediaSeekBar = (SeekBar) view.findViewById(R.id.id_sb_progress);
        id_tv_begin = (TextView) view.findViewById(R.id.id_tv_begin);
        id_tv_end = (TextView) view.findViewById(R.id.id_tv_end);
        id_ib_pre = (ImageButton) view.findViewById(R.id.id_ib_pre);
        id_ib_next= (ImageButton) view.findViewById(R.id.id_ib_next);
        id_ib_addVolum = (ImageButton) view.findViewById(R.id.add_volum);
        id_ib_decVolum = (ImageButton) view.findViewById(R.id.dec_volum);
        id_tv_title = (TextView) view.findViewById(R.id.id_tv_title);
        id_iv_album = (ImageView)view.findViewById(R.id.id_iv_album);

        // Touch listeners are used rather than click listeners so both the press and the release
        // of each button can be acted on.
        id_ib_play.setOnTouchListener(this);
        id_ib_pre.setOnTouchListener(this);
        id_ib_next.setOnTouchListener(this);
        id_ib_decVolum.setOnTouchListener(this);
        id_ib_addVolum.setOnTouchListener(this);
        //滚动条
        mMediaSeekBar.setOnSeekBarChangeListener(mMusicSeekBarChangeListener);
        initSeekbar();
    }

    private void initSeekbar() {
    }

    /*
    	 * 音乐部程度条初始化,用来控制播放快进和快退
    	 */
    private boolean isSeekbarTracking = false;
    /**
     * Only the release of a drag does anything; start and move are ignored.
     */
    private SeekBar.OnSeekBarChangeListener mMusicSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress reports are ignored for 1.5 s after release, so a report sent before the
            // device applies the seek cannot move the bar back.
            isSeekbarTracking = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(1500);
                    isSeekbarTracking = false;
                }
            }).start();
            // With mdType 0 no seek command is sent and the start label is not updated.
            if(mdType != 0) {
                byte[] mMuspro = new byte[4];
                int pro = seekBar.getProgress();
                id_tv_begin.setText(formatTime(seekBar.getProgress()));
                // The position goes big-endian into the first two of four bytes, e.g. 200 s gives
                // 0x00, 0xC8, 0, 0; only the low 16 bits are kept.
                mMuspro[0] = (byte) ((pro >> 8) & 0xFF);
                mMuspro[1] = (byte) (pro & 0xFF);
                mWifiBoxHub.tryToSendControlCmd((short) 20563,
                        mMuspro);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 更新媒体信息
     *
     * @param info
     */
    private void updateMediaInfo(MediaInfo info) {
        // Copies status and volume but not durations, so only the play icon is refreshed, not the
        // bar.
        mdStatusV0 = info.MedStatusV0;
        mdStatusV1 = info.MedStatusV1;
        mdType = info.MedType;
        mdVolumeOut = info.mVolumeOut;
        mdVol = info.mVolume;
        mdEq = info.mEqMode;
        mdCycle = info.mCycleMode;
        mdStorge = info.mUsbSdMode;
        updateMediaUI();
    }
    //播放进度
    private void updateMediaProgressInfo(MediaProgressInfo info) {
        // Same copy as updateMediaInfo plus the durations and positions of both sets, then
        // refreshes both the icon and the progress views.
        mdStatusV0 = info.MedStatusV0;
        mdStatusV1 = info.MedStatusV1;
        mdType = info.MedType;
        mdVolumeOut = info.mVolumeOut;
        mdVol = info.mVolume;
        mdEq = info.mEqMode;
        mdCycle = info.mCycleMode;
        mdStorge = info.mUsbSdMode;

        mdDurationV0 = info.vDurationOfScreen0;
        mdProgressV0 = info.vProgressOfScreen0;
        mdDurationV1 = info.vDurationOfScreen1;
        mdProgressV1 = info.vProgressOfScreen1;
        updateMediaUI();
        updateProgressUI();
    }
    /**
     * 更新模式,状态,音量
     */
    private void updateMediaUI() {
        // Picks the status of set 0 or set 1 by mdVolumeOut.
        if (mdVolumeOut == 0) {
            updateMediaStatus(mdStatusV0);
        } else {
            updateMediaStatus(mdStatusV1);
        }
        setSeekBarProgress(mdVol);
    }

    //收到的媒体消息交给 updatePlayingInfo 处理
    private Handler dataFileHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only these six codes reach updatePlayingInfo; it has no case for 12320, so that code
            // ends up ignored.
            switch(msg.what) {
                case 12310:
                case 12313:
                case 12320:
                case 12344:
                case 12352:
                case 12353:
                    updatePlayingInfo(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置播放，暂停图标
     *
     * @param status
     */
    private void updateMediaStatus(byte status) {
        // Status 0 shows play and disables the button; 1, 3 and 17 show play enabled; 2 and 6 show
        // pause enabled and stop the button's animation; any other value leaves the button
        // unchanged.
        ImageButton playPauseBtn = id_ib_play;
        L.e("lym", "==byte=="+status);
        switch (status) {
            case 0:
                playPauseBtn.setImageResource(R.mipmap.study_play_filled);
                playPauseBtn.setEnabled(false);
                L.e("lym", "pause====22");
                break;
            case 1:
                playPauseBtn.setImageResource(R.mipmap.study_play_filled);
                playPauseBtn.setEnabled(true);
                L.e("lym", "pause====11");
                break;
            case 3:
                playPauseBtn.setImageResource(R.mipmap.study_play_filled);
                playPauseBtn.setEnabled(true);
                L.e("lym", "pause====");
                break;
            case 2:
                L.e("lym", "DEVICE_STAUS_PLAY====");
                playPauseBtn.setImageResource(R.mipmap.study_pause_filled);
                playPauseBtn.setEnabled(true);
                playPauseBtn.clearAnimation();
                break;
            case 17:
                playPauseBtn.setImageResource(R.mipmap.study_play_filled);
                playPauseBtn.setEnabled(true);
                L.e("lym", "pause====33");
                break;
            case 6:
                L.e("lym", "DEVICE_STAUS_CHANGE_DEVICE====");
                playPauseBtn.setImageResource(R.mipmap.study_pause_filled);
                playPauseBtn.setEnabled(true);
                playPauseBtn.clearAnimation();
                break;

            default:
                break;
        }
    }

    private void setSeekBarProgress(byte currentVolume) {
        int volumeValue = currentVolume & 0xff;
    }


    //格式化时间  给textview  设置时间
    private void updateProgressUI() {
        if (mdVolumeOut == 0) {
            updateMediaProgress(mdDurationV0, mdProgressV0);
        } else {
            updateMediaProgress(mdDurationV1, mdProgressV1);
        }
    }

    /**
     * 设置当前播放时间
     *
     * @param duration 总时间
     * @param progress 播放的时间
     */
    private void updateMediaProgress(int duration, int progress) {
        // A negative position or a duration of 0 or less is dropped, leaving the bar and labels as
        // they were.
        if (progress < 0 || duration <= 0) {
            return;
        }
        // The max is updated even during the post-seek hold-off, so the range follows a new track
        // while the position is frozen.
        mMediaSeekBar.setMax(duration);
        if (isSeekbarTracking) {
            return;
        } else {
            mMediaSeekBar.setProgress(progress);
            String totalTime = formatTime(duration);
            id_tv_end.setText(totalTime);
            String mProgress = formatTime(progress);
            id_tv_begin.setText(mProgress);
        }
    }

    private String formatTime(int t) {
        // Treats t as seconds after the epoch in the default time zone and prints minutes and
        // seconds, e.g. 125 gives 02:05 in a zone offset by whole hours; hours are not printed, so
        // 3725 also gives 02:05.
        SimpleDateFormat formater = new SimpleDateFormat("mm:ss");
        String time = formater.format(new Date(t * 1000));
        return time;
    }
    private void updateCurrentInfo(Message msg) {
        // A null message is ignored.
        if(msg == null) {
            return;
        }
        // msg.obj must be a String file name, whose extension is dropped the same way as in
        // onActivityCreated.
        String musicName = (String) msg.obj;
        int dot = musicName.lastIndexOf('.');
        String temp = dot > 0 ? musicName.substring(0, dot) : musicName;
        id_tv_title.setText(temp);

    }


    /**
     * 更新ID3信息。
     *
     * @param info 需要更新UI的ID3数据。
     */
    private void updateId3Info(ID3v2Info info) {
        // The title is replaced only when the ID3 file name differs from the one shown.
        if (info == null) {
            return;
        }

        if (info.mFileName != null
                && (!info.mFileName.equals(id_tv_title.getText()
                .toString()))) {
            id_tv_title.setText(info.mFileName);
        }

        Bitmap bmp = null;
        if (info.mInfoBuf != null) {
            // Parses the buffer into the picture frame; the picture bytes are decoded only when
            // the parse yields data.
            info.setApicFrameBuf(info.mInfoBuf);
            info.mApicInfo.setBuf(info.mInfoBuf);

            if (info.mApicInfo.mPictureData != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                bmp = BitmapFactory.decodeByteArray(
                        info.mApicInfo.mPictureData, 0,
                        info.mApicInfo.mPictureData.length);
            } else {
                // A buffer without picture data is cleared, and the default album image is shown.
                info.mInfoBuf = null;
            }
        }
        // A failed or skipped decode leaves bmp null, so the default image replaces any earlier
        // cover.
        if (bmp != null) {
            id_iv_album.setImageBitmap(bmp);
        } else {
            id_iv_album.setImageResource(R.mipmap.study_pic_head);
        }
    }
    /**
     * Resets only the bar; the time labels keep their text until the next progress report.
     */
    private void resetProgress() {
        mMediaSeekBar.setProgress(0);
    }


    /**
     * 更新歌曲信息
     * @param obj
     */
    @Override
    public void updatePlayingInfo(Object obj) {
        // obj must be a Message; null is ignored.
        Message msg = (Message)obj;
        if (msg != null) {
            switch (msg.what) {
                case 12310: //切换上下曲
                    mediaChangeResetMusicFile = true;
                    break;
                case 12313: //切换歌曲之后，更新歌名
                    updateCurrentInfo(msg);
                    break;
                case 12344: // 设置媒体ui
                    updateMediaInfo((MediaInfo) msg.obj);
                    break;
                case 12352: // 设置进度条
                    updateMediaProgressInfo((MediaProgressInfo) msg.obj);
                    break;
                case 12353:
                    updateMediaProgressInfo((MediaProgressInfo) msg.obj);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each button acts on press (enlarge animation, command) and release (shrink animation);
        // returning true consumes every event, so the buttons' own click handling never runs.
        int action = event.getAction();
        switch (v.getId()){
            case R.id.id_ib_play: //播放   暂停
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        clearAnim(R.id.id_ib_play);
                        id_ib_play.startAnimation(animation_big);
                        // One play/pause command per press; the icon changes only when a later
                        // status message arrives.
                        mWifiBoxHub.tryToSendControlCmd((short) 20560);
                        break;
                    case MotionEvent.ACTION_UP:
                        id_ib_play.startAnimation(animation_small);
                        break;
                }
                break;
            case R.id.add_volum:
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        clearAnim(R.id.add_volum);
                        id_ib_addVolum.startAnimation(animation_big);
                        // A new press replaces incVolumThread, so any earlier loop sees it is no
                        // longer the current worker and exits.
                        isIncVolum = true;
                        incVolumThread = new Thread(incVolumRunnable);
                        incVolumThread.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The loop checks the flag only after each half-second sleep, so holding
                        // for 1.2 s sends steps at 0, 0.5 and 1.0 s.
                        isIncVolum = false;
                        id_ib_addVolum.startAnimation(animation_small);
                        break;
                }
                break;
            case R.id.id_ib_pre: //上一曲
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        clearAnim(R.id.id_ib_pre);
                        id_ib_pre.startAnimation(animation_big);
                        // Previous and next send their command on press and clear the bar on
                        // release, before the new track's progress arrives.
                        mWifiBoxHub.tryToSendControlCmd((short) 20525);
                        break;
                    case MotionEvent.ACTION_UP:
                        id_ib_pre.startAnimation(animation_small);
                        resetProgress(); //重置进度条为0
                        break;
                }
                break;
            case R.id.id_ib_next: //下一曲
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        clearAnim(R.id.id_ib_next);
                        id_ib_next.startAnimation(animation_big);
                        mWifiBoxHub.tryToSendControlCmd((short) 20011);
                        break;
                    case MotionEvent.ACTION_UP:
                        id_ib_next.startAnimation(animation_small);
                        resetProgress();
                        break;
                }
                break;
            case R.id.dec_volum: //减小音量
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        clearAnim( R.id.dec_volum);
                        id_ib_decVolum.startAnimation(animation_big);
                        isDecVolum = true;
                        decVolumThread = new Thread(decVolumRunnable);
                        decVolumThread.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        isDecVolum = false;
                        id_ib_decVolum.startAnimation(animation_small);
                        break;
                }
                break;
        }

        return true;
    }

    /**
     * Stops the animation on the four buttons other than the one pressed, so only that button
     * animates.
     */
    private void clearAnim( int i) {
        switch (i) {
            case R.id.id_ib_play:
                id_ib_pre.clearAnimation();
                id_ib_next.clearAnimation();
                id_ib_addVolum.clearAnimation();
                id_ib_decVolum.clearAnimation();
                break;
            case R.id.add_volum:
                id_ib_play.clearAnimation();
                id_ib_pre.clearAnimation();
                id_ib_next.clearAnimation();
                id_ib_decVolum.clearAnimation();
                break;
            case R.id.id_ib_pre:
                id_ib_next.clearAnimation();
                id_ib_addVolum.clearAnimation();
                id_ib_decVolum.clearAnimation();
                id_ib_play.clearAnimation();
                break;
            case R.id.id_ib_next:
                id_ib_play.clearAnimation();
                id_ib_pre.clearAnimation();
                id_ib_addVolum.clearAnimation();
                id_ib_decVolum.clearAnimation();
                break;
            case R.id.dec_volum:
                id_ib_play.clearAnimation();
                id_ib_pre.clearAnimation();
                id_ib_next.clearAnimation();
                id_ib_addVolum.clearAnimation();
                break;
        }
    }


    private boolean isIncVolum = false;
    /**
     * volatile so the worker thread sees the replacement made by a later press.
     */
    private volatile Thread incVolumThread;
    private Runnable incVolumRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs while the button is held and while this thread is still the registered worker.
            while (isIncVolum && Thread.currentThread() == incVolumThread) {
                changeVolum(1);
                SystemClock.sleep(500);
            }
        }
    };
    private boolean isDecVolum = false;
    private volatile Thread decVolumThread;
    /**
     * Mirror of incVolumRunnable for the decrease button, with its own flag and thread.
     */
    private Runnable decVolumRunnable = new Runnable() {
        @Override
        public void run() {
            while (isDecVolum && Thread.currentThread() == decVolumThread) {
                changeVolum(0);
                SystemClock.sleep(500);
            }
        }
    };

    /**
     * 改变音量
     * @param flag
     */
    private void changeVolum(int flag) {
        // Reads the device volume on every step rather than using mdVol, and keeps it within 0 to
        // 31 in steps of 3: up from 30 gives 33, clamped to 31, and at 31 nothing is sent; down
        // from 2 gives -1, clamped to 0, and at 0 nothing is sent. The new level goes in the first
        // byte of a four-byte payload, with command 22059 for increase and 22061 for decrease.
        byte currentVolume = mWifiBoxHub.getDevicePlayVolume();
        int currentProgress = (currentVolume & 0xff);
        int lastProgress = currentProgress;
        if (flag == 1) { // 增加
            if (lastProgress < 31) {
                lastProgress += 3;
                if (lastProgress > 31) {
                    lastProgress = 31;
                }
                byte[] volume = new byte[4];
                volume[0] = (byte) (lastProgress & 0xff);
                Log.e("playingf", "increase volum: " + lastProgress);
                mWifiBoxHub.tryToSendControlCmd((short) 22059,
                        volume);
            }
        } else {
            if (lastProgress > 0) {
                lastProgress -= 3;  //降低音量
                if (lastProgress < 0) {
                    lastProgress = 0;
                }
                byte[] volume = new byte[4];
                volume[0] = (byte) (lastProgress & 0xff);
                Log.e("playingf", "decrease volum: " + lastProgress);
                mWifiBoxHub.tryToSendControlCmd((short) 22061,
                        volume);
            }
        }
    }

}
