// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPDataTransferException (not served by any registry):
// the data connection of a transfer failed.
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {

	public FTPDataTransferException(Throwable cause) {
		super(cause);
	}
}
