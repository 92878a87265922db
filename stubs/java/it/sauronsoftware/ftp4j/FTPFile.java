// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPFile (not served by any registry): one entry of a
// directory listing, built by FTPClient.list from commons-net's FTPFile.
package it.sauronsoftware.ftp4j;

import java.util.Date;

public class FTPFile {

	private final String name;
	private final long size;
	private final Date modifiedDate;
	private final int type; // 0 file, 1 directory, 2 link

	FTPFile(org.apache.commons.net.ftp.FTPFile file) {
		name = file.getName();
		size = file.getSize();
		modifiedDate = file.getTimestamp() == null ? null : file.getTimestamp().getTime();
		type = file.isDirectory() ? 1 : file.isSymbolicLink() ? 2 : 0;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	/** The modification date the server listed, or null when it listed none. */
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public int getType() {
		return type;
	}
}
