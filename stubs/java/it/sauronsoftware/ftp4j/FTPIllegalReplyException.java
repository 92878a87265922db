// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPIllegalReplyException (not served by any registry): the server sent a reply that is not FTP.
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
}
