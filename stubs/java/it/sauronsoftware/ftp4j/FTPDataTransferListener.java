// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPDataTransferListener (not served by any registry).
package it.sauronsoftware.ftp4j;

/** Told of a transfer's progress: started, each chunk's length, then completed, aborted or failed. */
public interface FTPDataTransferListener {

	void started();

	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
