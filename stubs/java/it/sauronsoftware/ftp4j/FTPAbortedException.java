// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPAbortedException (not served by any registry): a data transfer was aborted.
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {
}
