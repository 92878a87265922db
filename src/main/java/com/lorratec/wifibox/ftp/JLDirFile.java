package com.lorratec.wifibox.ftp;

import java.io.File;

/**
 * A media listing (.dir) file on the FTP server and the local file it is downloaded to.
 */
public class JLDirFile {
    private String name;
    private long size;
    private File mFile;
    private String fullFilePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Null until setFile has been called.
     */
    public File getfile() {
        return mFile;
    }

    /**
     * Only wraps the path in a new File each call; the disk is not touched.
     */
    public void setFile(String path) {
        mFile = new File(path);
    }

    public String getFullFilePath() {
        return fullFilePath;
    }

    public void setFullFilePath(String fullFilePath) {
        this.fullFilePath = fullFilePath;
    }
}
