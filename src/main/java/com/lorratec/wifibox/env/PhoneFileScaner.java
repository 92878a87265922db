/*
 * Searches a directory tree for audio and video files and reports them as SongInfo items.
 * startScan replaces the result list and runs a ScanTask. The task walks the tree breadth-first
 * through mPathLists, queuing visible subdirectories and adding each name the file filter accepts.
 * On completion the listener receives the list on the main thread, and stopScan cancels the
 * running task.
 */
package com.lorratec.wifibox.env;

import android.os.AsyncTask;

import com.lorratec.wifibox.beans.SongInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhoneFileScaner {
    /**
     * Directory queue that the scan drains; startScan does not clear it.
     */
    LinkedList<String> mPathLists = new LinkedList<String>();
    private List<SongInfo> mMediaList = new ArrayList<SongInfo>();
    /**
     * Matches by case-sensitive suffix, so "song.MP3" is not accepted.
     */
    private FilenameFilter file_filter = new FilenameFilter() {
        public boolean accept(File dir, String filename) {
            File sel = new File(dir, filename);
            boolean ret = (sel.isFile() && !sel.isHidden() && sel.getName().endsWith
                    (".mp4")) || sel.getName().endsWith(".avi")
                    || sel.getName().endsWith(".mkv")
                    || sel.getName().endsWith(".3gp")
                    || sel.getName().endsWith(".mpeg")
                    || sel.getName().endsWith(".flv")
                    || sel.getName().endsWith(".mp3")
                    || sel.getName().endsWith(".wav")
                    || sel.getName().endsWith(".flac")
                    || sel.getName().endsWith(".ape");
            return ret;
        }
    };
    private FilenameFilter dir_filter = new FilenameFilter() {
        public boolean accept(File dir, String filename) {
            File sel = new File(dir, filename);
            boolean ret = (!sel.isHidden() && sel.isDirectory());
            return ret;
        }
    };
    private PhoneScanListener mMediaScanListener;
    private ScanTask mScanTask;

    public PhoneFileScaner(PhoneScanListener listener) {
        mMediaScanListener = listener;
    }

    /**
     * Must be called after startScan, since mScanTask is assigned only there. After a cancel,
     * AsyncTask calls onCancelled instead of onPostExecute, so the listener receives nothing for
     * that run.
     */
    public void stopScan() {
        if (!mScanTask.isCancelled()) {
            mScanTask.cancel(true);
        }

    }

    public void startScan(String scanPath) {
        // Each scan starts with a new empty list rather than clearing the old one.
        mMediaList = new ArrayList<SongInfo>();
        mScanTask = new ScanTask();
        mScanTask.execute(scanPath);
    }

    private class ScanTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int count = 0;
            // With no path given, the task returns -1 without scanning.
            if (strings.length < 1) {
                return -1;
            }
            String path_root = strings[0];
            mPathLists.add(path_root);

            // Each pass removes the oldest directory, and new subdirectories go to the back of the
            // queue.
            while (!mPathLists.isEmpty()) {
                String path = mPathLists.removeFirst();
                File f = new File(path);
                if (f.exists() && f.isDirectory()) {
                    String[] sPaths = f.list(dir_filter);
                    // A directory that cannot be listed is skipped, including its own files.
                    if (sPaths == null) {
                        continue;
                    }
                    for (String ss : sPaths) {
                        mPathLists.add(path + "/" + ss);
                    }
                    String[] fList = f.list(file_filter);
                    if (fList == null) {
                        continue;
                    }
                    count += fList.length;
                    if (fList.length > 0) {
                        for (String s : fList) {
                            // SongInfo receives the full path, the bare file name and false.
                            mMediaList.add(new SongInfo(path + "/" + s, s, false));
                        }
                    }
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (mMediaScanListener != null) {
                // Receives the current mMediaList, which the next startScan replaces.
                mMediaScanListener.onPhoneFilesFound(mMediaList);
            }
        }

    }
}
