/*
 * Finds camera or recorder files for one device and session on external storage, and announces
 * when the camera scan ends. The constructor starts a background AsyncTask that walks the tree
 * below external storage plus cameraPath breadth-first. mPathLists is the queue: each visited
 * directory adds its subdirectories to it, and matching file paths go into mCameraLs. When the
 * walk ends, the camera variant sends ACTION_LOCAL_CAMERA_FILES on the main thread. Callers should
 * read getCameraLs only after that, because the worker thread fills the list.
 */
package com.lorratec.wifibox.env;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CameraMetadata {

    /**
     * Queue of directories still to visit. The same object is passed to the task, so
     * loadTalkFileList appends to the queue that the task drains.
     */
    private LinkedList<String> mPathLists = new LinkedList<String>();
    public final static String ACTION_LOCAL_CAMERA_FILES = "com.jieli.wifibox.env.CameraMetadata.LOCAL_CAMERA_FILES";

    private List<String> mCameraLs = new ArrayList<String>();
    private Context activity;
    private List<File> mTalkFiles = new ArrayList<>();

    /**
     * Returns the live list, not a copy, and it keeps growing while the scan runs.
     */
    public List<String> getCameraLs() {
        return mCameraLs;
    }

    /**
     * Scanning starts at once, and its results are reachable only through getCameraLs and the
     * broadcast.
     */
    public CameraMetadata(Context context, String bluetoothAddress, String curTime, String cameraPath, boolean isCamera) {
        this.activity = context;
        new ScannerJLfiles(bluetoothAddress, curTime, cameraPath, isCamera).execute(mPathLists);
    }

    private void sendBroadcast(String str) {
        Intent intent = new Intent(str);
        activity.sendBroadcast(intent);
    }

    /**
     * Handles one queued directory: it creates the directory if it is absent, queues its visible
     * subdirectories and adds the full paths of matching files to mCameraLs.
     */
    private void loadTalkFileList(String path, final String bluetoothAddress, final String curTime, final boolean isCamera) {
        File f = new File(path);
        try {
            f.mkdirs();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (f.exists()) {
            FilenameFilter filenameFilter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    boolean ret;
                    if (isCamera) {
                        // In camera mode, with bluetoothAddress "AA" and curTime "1200",
                        // "AA-1200x.jpg" and "AA-1200y.avi" match, but "AA-1300.jpg" does not.
                        ret = (sel.isFile() && !sel.isHidden() && sel.getName().endsWith(".jpg") && sel.getName().startsWith
                                (bluetoothAddress + "-" + curTime)) || (sel.getName().endsWith(".avi") && sel.getName().startsWith
                                (bluetoothAddress + "-" + curTime));
                    } else {
                        // Recorder mode uses two prefix orders: ".rec" names start with the time
                        // first ("1200-AA..."), while ".pcm" names start with the address first
                        // ("AA-1200...").
                        ret = (sel.isFile() && !sel.isHidden() && sel.getName().endsWith(".rec") && sel.getName().startsWith
                                (curTime + "-" + bluetoothAddress)) || (sel.getName().endsWith(".pcm") && sel.getName().startsWith
                                (bluetoothAddress + "-" + curTime));
                    }
                    return ret;
                }
            };

            FilenameFilter filepathFilter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    boolean ret = (!sel.isHidden() && sel.isDirectory());
                    return ret;
                }
            };

            String[] sPaths = f.list(filepathFilter);
            for (String ss : sPaths) {
                mPathLists.add(path + "/" + ss);
            }

            String[] fList = f.list(filenameFilter);
            if (fList.length > 0) {
                for (String s : fList) {
                    String f_size = (f.getAbsolutePath() + "/" + s);
                    mCameraLs.add(f_size);
                }
            }

        }
    }

    private class ScannerJLfiles extends AsyncTask<LinkedList<String>, Integer, Boolean> {
        private String bluetoothAddress;
        private String curTime;
        private String cameraPath;
        private boolean isCamera;

        public ScannerJLfiles(String bluetoothAddress, String curTime, String cameraPath, boolean isCamera) {
            this.bluetoothAddress = bluetoothAddress;
            this.curTime = curTime;
            this.cameraPath = cameraPath;
            this.isCamera = isCamera;
        }

        @Override
        protected Boolean doInBackground(LinkedList<String>... lists) {
            LinkedList<String> mPathLists = lists[0];
            // The root is external storage joined directly to cameraPath with no separator added,
            // so cameraPath must begin with its own "/".
            mPathLists.add(Environment.getExternalStorageDirectory().getAbsolutePath() + cameraPath);
            // Breadth-first order: removeFirst takes the oldest directory, while loadTalkFileList
            // appends new ones at the end.
            while (!mPathLists.isEmpty()) {
                loadTalkFileList(mPathLists.removeFirst(), bluetoothAddress, curTime, isCamera);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Only the camera scan announces completion, so recorder mode sends no broadcast.
            if (isCamera)
                sendBroadcast(ACTION_LOCAL_CAMERA_FILES);
        }
    }

}
