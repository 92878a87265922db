// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPException (not served by any registry): the server
// answered a command with a failure reply.
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

	/** The message is the server's reply, code and text. */
	public FTPException(String reply) {
		super(reply);
	}
}
