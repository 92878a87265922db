package com.jieli.toylib;

/**
 * Talkback with the toy through the native talker of NativeManager: the talker listens for
 * voice from the toy and sends recorded voice files to it at the toy's talkback port.
 */
public class JLTalk2Talk {

	/**
	 * Talker events; the native side reports them on its own thread.
	 */
	public interface JLTalk2TalkListener {
		void onTalk2TalkServerStateChanged(int stat);

		void onTalk2TalkVoiceRecved(String file);

		void onSpeakStart();

		void onSpeakStop();
	}

	private final NativeManager mNativeManager;
	private final JLTalk2TalkListener mListener;
	private final long mTalker;

	/**
	 * Creates the native talker for the current toy and starts its listener.
	 */
	public JLTalk2Talk(NativeManager nativemanager, int mode, JLTalk2TalkListener l) throws Exception {
		String ip = nativemanager.getToyIp();
		int port = nativemanager.getTalkbackClientPort();
		// Construction stops on a null ip or port -1 before any native talker is created.
		if (ip == null || port == -1) {
			throw new Exception("Invalid Network");
		}
		mNativeManager = nativemanager;
		mListener = l;
		mTalker = nativemanager.newTalk2Talk(this, 0, ip, port, mode);
		// 0 means no native handle was created.
		if (mTalker == 0) {
			throw new NativeInitException("Can not Init Native Talker");
		}
		if (nativemanager.talkerListenerStart(mTalker) < 0) {
			throw new NativeInitException("Can not Start Native Talker Listener");
		}
	}

	/**
	 * Sends one voice file to the toy.
	 */
	public void syncItem(String path) throws Exception {
		// Both callbacks run on the caller's thread around the native call. onSpeakStop fires even
		// when the call fails, before the exception is thrown.
		if (mListener != null)
			mListener.onSpeakStart();
		int ret = mNativeManager.talkerSpeak(mTalker, path);
		if (mListener != null)
			mListener.onSpeakStop();
		if (ret < 0) {
			throw new Exception("Talker speak failed: " + path);
		}
	}

	/**
	 * Asks the talker to send the items the toy has not read yet.
	 */
	public void syncAllUnReadItem() {
		mNativeManager.talkerSyncDB(mTalker);
	}

	/**
	 * Called from native code by name.
	 */
	private void onTalk2TalkServerStateChanged(int stat) {
		if (mListener != null)
			mListener.onTalk2TalkServerStateChanged(stat);
	}

	/**
	 * Called from native code by name with the path of a received voice file.
	 */
	private void onTalk2TalkVoiceRecved(String file) {
		if (mListener != null)
			mListener.onTalk2TalkVoiceRecved(file);
	}
}
