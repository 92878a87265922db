/*
 * Callbacks for push and pull file transfer progress and completion.
 */
package server;

public interface FastTrackListener {
	public void OnPushFileProgress(long total, long remain);
	public void OnPushFileFinished();
	
	public void OnPullFileProgress(long total, long remain);
	public void OnPullFileFinished();
}
