/*
 * Records mono 16-bit PCM from the microphone on a background thread and sends each buffer to a
 * native ADPCM encoder that writes to the target file. startRecording creates the file if it is
 * missing and starts the thread. The thread keeps reading until it is interrupted by stopRecoder.
 * Its finally block always releases the AudioRecord, deletes the file if the caller gave it up,
 * and calls onRecorderStop. It then clears the thread reference so a new recording can start. Only
 * one recording runs at a time.
 */
package com.jieli.toylib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 录音工具</br>
 * <b>注意</b></br>
 * 1. 需要Native端实现NativeManage.newADPCMEncoder(),<br>
 * closeADPCMEncoder(long nativeHandle),<br>
 * saveADPCMEncoder(long nativeHandle, byte[] data, int size)
 * 三个方法<br>
 */
public class JLAudioRecorder
{
	private static final String AUDIO_RECODER_DIR = ".JLTOY";
	// 录音参数
	private static final int buffer_times = 2;
	private int mBufferSize;
	private AudioRecord mAudioRecord;
	
	private FileOutputStream ostream;
	private File mFile;
	public boolean isRecording = false;
	final Lock lock = new ReentrantLock();
	final Condition cond = lock.newCondition();
	private long mNavtiveADPCM;
	
	private Thread mThreadRecorderTask = null;
	private NativeManager mNativeManager;
	private ADPCMEncoder mEncoder;
	
	private JLAudioRecorderListener mListener;
	private Context mContext;
	private boolean isGiveUp = false; 
	
	/**
	 * 录音事件监听器
	 */
	public interface JLAudioRecorderListener
	{
		/**
		 * 录音开始响应函数
		 * @param file 录音文件
		 */
		public void onRecorderStart(File file);
		/**
		 * 录音停止响应函数
		 * @param file 文件，没有录到数据时为null
		 */
		public void onRecorderStop(File file);
	}

	/**
	 * /构造函数
	 * @param context 上下文
	 * @param talker 本地管理类
	 * @param l 录音事件监听器
	 */
	public JLAudioRecorder(Context context, NativeManager talker, JLAudioRecorderListener l) 
	{
		mContext = context;
		mListener = l;
		// The buffer is twice the platform minimum for 8000 Hz mono 16-bit; each read asks for
		// this many bytes.
		mBufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * buffer_times;
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, 
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
		mNativeManager = talker;
		mEncoder = new ADPCMEncoder();
	}
	
	/**
	 * /构造函数
	 * @param context 上下文
	 * @param talker 本地管理类
	 * @param l 录音事件监听器
	 * @param SampleRate 录音时候录音指定采样率
	 */
	public JLAudioRecorder(Context context, NativeManager talker, JLAudioRecorderListener l, int SampleRate) 
	{
		mContext = context;
		mListener = l;
		// Same as the constructor above, but uses the caller's sample rate for both the buffer
		// size and the recorder.
		mBufferSize = AudioRecord.getMinBufferSize(SampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * buffer_times;
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SampleRate, 
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
		mNativeManager = talker;
		mEncoder = new ADPCMEncoder();
	}
	
    /** 
     * 将short数据转成byte
     * @param data 待转数据
     * @param size 待转数据长度
     * @return byte[] 数据
     */
    public static byte[] short2byte(short[] data, int size) 
    {
        // Little-endian, low byte first: the sample 0x1234 becomes the bytes 0x34 and then 0x12.
        byte[] bytes = new byte[size * 2];
        for (int i = 0, index = 0; i < size; i++) 
        {
            bytes[index++] = (byte) (data[i] & 0xFF);
            bytes[index++] = (byte) ((data[i] >> 8) & 0xFF);
        }
        return bytes;
    }	
    
    private void encodWrite2file(short[] buffer , int rret)
    {
    	byte [] res = mEncoder.encoder(buffer, rret); //ADPCM编码
    	if(res != null)
    		try
			{
    		ostream.write(res); //存储到文件
			}
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    }
    
	/**
	 * 开始录音
	 * @param file 录音文件
	 */
	public int startRecording(String file)
	{
		if(isRecording == false)
		{
			// 录音文件定位
			try
			{
				mFile = new File(file);
				// An existing file is reused as it is; a file that cannot be created makes the
				// call return -1 without starting a thread.
				if (!mFile.exists())
				{
					if(!mFile.createNewFile())
					{
						new Exception("Can't Create File!").printStackTrace();
						return -1;
					}
				}
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}

			// A running thread keeps this reference non-null until its finally block clears it, so
			// a second start returns -1.
			if(mThreadRecorderTask == null)
			{
				mThreadRecorderTask = new Thread() 
				{
					@Override
					public void run()
					{
						try
						{
						mNavtiveADPCM = mNativeManager.newADPCMEncoder(mFile.getAbsolutePath());
						if(mNavtiveADPCM == 0)
						{
							// Returning here still runs the finally block, so the listener gets
							// onRecorderStop without ever getting onRecorderStart.
							new Exception("NavtiveADPCM Can't Init").printStackTrace();
							return;
						}	
							
						// The previous run released the recorder in its finally block, which
						// leaves it uninitialized. A new one is built with the same sample rate
						// and buffer size.
						if(mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED)
							mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mAudioRecord.getSampleRate(),
									AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
						mAudioRecord.startRecording();
						mListener.onRecorderStart(mFile);
						// The interrupt flag is checked once per buffer, so stopping waits for the
						// current read to return.
						while (!Thread.currentThread().isInterrupted())
						{
							byte[] buffer = new byte[mBufferSize];
							int ret = mAudioRecord.read(buffer, 0, mBufferSize);	
							if(ret == AudioRecord.ERROR_INVALID_OPERATION )
							{
								new Exception().printStackTrace();
								break;
							}
							else if(ret == AudioRecord.ERROR_BAD_VALUE)
							{
								new Exception().printStackTrace();
								break;
							}
	
							// Only the bytes actually read are passed to the native encoder; a
							// failed save is logged and recording continues.
							if(ret > 0)
							{
								if(mNativeManager.saveADPCMEncoder(mNavtiveADPCM, buffer, ret) < 0) 
									new Exception("saveADPCM").printStackTrace();
							}
						}
						mAudioRecord.stop();
						// The encoder is closed only when the loop ends normally; an exception
						// skips this and goes straight to finally.
						mNativeManager.closeADPCMEncoder(mNavtiveADPCM);
						}
						finally
						{
							mAudioRecord.release();
							if(isGiveUp)
							{
								// The flag is reset so the next recording keeps its file unless it
								// is given up again.
								isGiveUp = false;
								String filename = mFile.getName();
								if(mFile != null && mFile.exists())
									mFile.delete();
								Log.d(JLAudioRecorder.class.getName(), "give up file \" "+filename+" \"");
							}
							// A deleted or empty file has length 0, so giving up a recording also
							// reports null to the listener.
							if(mFile.length() <= 0)
								mListener.onRecorderStop(null);//没录到数据
							else
								mListener.onRecorderStop(mFile);
							
							// Clearing the reference is what allows startRecording to launch the
							// next thread.
							mThreadRecorderTask = null;
						}
					}
				};
				mThreadRecorderTask.start();
				return 0;
			}	
		}
		return -1;
	}
	
	// 放弃文件
	private void giveUp(boolean isGiveUp)
	{
		this.isGiveUp = isGiveUp;
	}
	
	/**
	 * 停止录音
	 * @param isGiveUp 是否放弃语音文件
	 */
	public void stopRecoder(boolean isGiveUp)
	{
		if(mThreadRecorderTask !=null)
		{
			// The give-up flag is set before the interrupt so the thread's finally block sees it;
			// without a running thread nothing happens.
			giveUp(isGiveUp);
			mThreadRecorderTask.interrupt();
		}
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// Also runs when the recording thread has already released the recorder.
		mAudioRecord.release();
		super.finalize();
	}
}
