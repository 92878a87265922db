/*
 * Decodes an ADPCM recording through a native decoder that is opened on the file in the
 * constructor. play writes the output beside the source, for example "a.adpcm" becomes
 * "a.adpcm.pcm16ble", and throws on a negative native result. release closes the decoder; a
 * failure there is only logged.
 */
package com.jieli.toylib;

/**
 * ADPCM语音连续播放工具
 */
public class JLAudioPlayer
{	
	private NativeManager talker;
	private long nativeDecoder;
	private String mFile;
	
	/**
	 * 构造函数
	 * @param in_talker 本地管理类
	 * @param file 录音文件路径
	 */
	public JLAudioPlayer(NativeManager in_talker, String file)
	{
		nativeDecoder = in_talker.newADPCMDecoder(file);
		talker = in_talker;
		mFile = file;
	}
	
	/**
	 * 释放语音播放工具资
	 */
	public void release()
	{
		int ret = talker.closeADPCMDecoder(nativeDecoder);
		if(ret < 0)
			new Exception("closeADPCMDecoder").printStackTrace();
	}
	
	/**
	 * 播放ADPCM语音录音文件@see JLAudioRecorder
	 * @throws Exception native层解码出错
	 */
	public void play() throws Exception
	{
		int ret =  talker.decodeADPCM2PCM(nativeDecoder, mFile+".pcm16ble") ;	
		if(ret < 0)
			throw new Exception("decodeADPCM2PCM");		
	}
}
