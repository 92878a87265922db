package com.lorratec.wifibox.ftp;

import java.io.File;

/**
 * A media side file received from the device (an ID3 picture), by its full path.
 */
public class MediaFile {
    private File mFile;

    public File getfile() {
        return mFile;
    }

    /**
     * Only wraps the path; the file need not exist yet.
     */
    public void setFile(String path) {
        mFile = new File(path);
    }
}
