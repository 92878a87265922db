/*
 * Holds one media file name with its video settings (frame rate, width, height, bitrate) and audio
 * settings (sample rate, channel count, sample weight), and can travel through an Android Parcel.
 * The Parcel constructor reads the fields in the same order that writeToParcel writes them: the
 * string first, then seven ints. CREATOR wraps that constructor so the framework can rebuild
 * instances. MediaPlayer2 reads the getters to build the JSON configuration for its native player.
 */
package com.jieli.toylib;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaParamsInfo implements Parcelable {
	private String file;
	/**
	 * Plain ints with no range checks; zero is the value when a field is never set.
	 */
	private int videoFps,videoWidth,videoHeight,videobitrate,audioSample,audioChannel,audiosampleweight;	
	public String getFile() {
		return file;
	}
	public int getVideoFps() {
		return videoFps;
	}
	
	public int getVideoWidth() {
		return videoWidth;
	}
	public int getVideoHeight() {
		return videoHeight;
	}
	public int getVideoBitrate() {
		return videobitrate;
	}
	public int getAudioSample() {
		return audioSample;
	}
	public int getAudioChannel() {
		return audioChannel;
	}
	
	/**
	 * MediaPlayer2 sends this value under the JSON key "sampleweigth"; its default parameters use
	 * 16.
	 */
	public int getAudioSampleweight() {
		return audiosampleweight;
	}
	

	public void setFile(String file) {
		this.file = file;
	}
	public void setVideoFps(int videoFps) {
		this.videoFps = videoFps;
	}
	
	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}
	public void setVideoBitrate(int bitrate) {
		this.videobitrate = bitrate;
	}
	public void setAudioSample(int audioSample) {
		this.audioSample = audioSample;
	}
	public void setAudioChannel(int audioChannel) {
		this.audioChannel = audioChannel;
	}
	
	public void setAudioSampleWeight(int sampleweight) {
		this.audiosampleweight = sampleweight;
	}
	
	/**
	 * Must mirror writeToParcel field for field. Adding or reordering a field in only one of the
	 * two shifts every later read, so values land in the wrong fields.
	 */
	public MediaParamsInfo (Parcel in) {  
		file = in.readString();  
		videoFps = in.readInt();  
		videoWidth = in.readInt();  
		videoHeight = in.readInt();
		videobitrate = in.readInt();
		audioSample = in.readInt();
		audioChannel = in.readInt();
		audiosampleweight = in.readInt();
	}

	public MediaParamsInfo(String file, int videoFps, int videoWidth,
			int videoHeight, int videobitrate, int audioSample,
			int audioChannel, int audiosampleweight) {
		super();
		this.file = file;
		this.videoFps = videoFps;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.videobitrate = videobitrate;
		this.audioSample = audioSample;
		this.audioChannel = audioChannel;
		this.audiosampleweight = audiosampleweight;
	}
	
	/**
	 * Returns 0 because only a string and ints are written, with no file descriptors.
	 */
	public int describeContents() {  
		return 0;  
	}  
	/**
	 * The flags are ignored, and a null file is written as a null string.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(file);
		dest.writeInt(videoFps);
		dest.writeInt(videoWidth);
		dest.writeInt(videoHeight);
		dest.writeInt(videobitrate);
		dest.writeInt(audioSample);
		dest.writeInt(audioChannel);
		dest.writeInt(audiosampleweight);
	}
	

	/**
	 * Lets the Parcelable framework rebuild single instances through the Parcel constructor, and
	 * arrays of a requested size.
	 */
	public static final Parcelable.Creator<MediaParamsInfo> CREATOR = new Parcelable.Creator<MediaParamsInfo>() {  
		@Override  
		public MediaParamsInfo createFromParcel(Parcel in) {  
			return new MediaParamsInfo(in);  
		}  
		@Override  
		public MediaParamsInfo[] newArray(int size) {  
			return new MediaParamsInfo[size];  
		}  
	
	};  
	

}
