/*
 * Collects every visible .pcm file below audioPath and keeps the list ordered by the number at the
 * end of each file name. The constructor starts an AsyncTask that drains mPathLists breadth-first.
 * Each directory it visits adds its subdirectories to that queue, appends matching paths to
 * mGroupChatTalkStrls and re-sorts the whole list with mSortByTime, which keys on subLastTime.
 * When the walk ends, ACTION_LOCAL_TALK_FILES is broadcast on the main thread, and from then on
 * getGroupChatTalkLs holds the full sorted list.
 */
package com.lorratec.wifibox.env;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class GroupChatMetadata {
    /**
     * Directory queue shared with the task: it is both the argument given to execute and the list
     * that loadTalkFileList appends to.
     */
    private LinkedList<String> mPathLists = new LinkedList<String>();
    public final static String ACTION_LOCAL_TALK_FILES = "com.jieli.wifibox.env.GroupChatMetadata.LOCAL_TALK_FILES";
    private List<String> mGroupChatTalkStrls = new ArrayList<String>();
    private Context activity;
    private List<File> mTalkFiles = new ArrayList<>();
    private String TAG = "GroupChatMetadata";

    /**
     * Returns the live list, which the worker thread keeps filling and re-sorting until the
     * broadcast.
     */
    public List<String> getGroupChatTalkLs() {
        return mGroupChatTalkStrls;
    }

    /**
     * Extracts the sort key: the text after the last "-", cut before ".pcm". For
     * "/a/AA-1200-1699.pcm" the last piece is "1699.pcm", which gives 1699. Names ending in .dir
     * or .jpg give 0. A non-numeric tail, as in "/a/note.pcm", makes Long.valueOf throw
     * NumberFormatException.
     */
    public long subLastTime(String str) {
        long temp = 0;
        if (!str.endsWith(".dir") && !str.endsWith(".jpg")) {
            String[] nn = str.split("-");
            // split takes a regular expression, so the dot here matches any character before
            // "pcm".
            String last = nn[nn.length - 1].split(".pcm")[0];
            temp = Long.valueOf(last);
        }
        return temp;
    }

    /**
     * Scanning starts immediately, and audioPath is used as given, without being joined to
     * external storage.
     */
    public GroupChatMetadata(Context context, String bluetoothAddress, String curTime, String audioPath, boolean isCamera) {
        this.activity = context;
        new ScannerJLfiles(bluetoothAddress, curTime, audioPath, isCamera).execute(mPathLists);
    }

    private void sendBroadcast(String str) {
        Intent intent = new Intent(str);
        activity.sendBroadcast(intent);
    }

    /**
     * Processes one directory: it creates the directory if missing, queues visible subdirectories
     * and adds visible .pcm files by their full path.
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
                    ret = (sel.isFile() && !sel.isHidden() && sel.getName().endsWith(".pcm"));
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
                    String f_size = (path + "/" + s);
                    Log.d(TAG, "File str :" + f_size);
                    synchronized (mGroupChatTalkStrls) {
                        mGroupChatTalkStrls.add(f_size);
                    }
                }
            }
            // Sorting after every directory keeps the list ordered at each step. Collections.sort
            // is stable, so entries with equal keys stay in the order they were found.
            synchronized (mGroupChatTalkStrls) {
                if (mGroupChatTalkStrls != null && mGroupChatTalkStrls.size() > 0) {
                    Collections.sort(mGroupChatTalkStrls, new mSortByTime());
                }
            }

        }
    }

    private class ScannerJLfiles extends AsyncTask<LinkedList<String>, Integer, Boolean> {
        private String bluetoothAddress;
        private String curTime;
        private String audioPath;
        private boolean isCamera;

        public ScannerJLfiles(String bluetoothAddress, String curTime, String audioPath, boolean isCamera) {
            this.bluetoothAddress = bluetoothAddress;
            this.curTime = curTime;
            this.audioPath = audioPath;
            this.isCamera = isCamera;
        }

        @Override
        protected Boolean doInBackground(LinkedList<String>... lists) {
            LinkedList<String> mPathLists = lists[0];
            mPathLists.add(audioPath);
            while (!mPathLists.isEmpty()) {
                loadTalkFileList(mPathLists.removeFirst(), bluetoothAddress, curTime, isCamera);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Unlike the camera scan, this scan broadcasts completion every time.
            sendBroadcast(ACTION_LOCAL_TALK_FILES);
        }
    }

    /**
     * Orders by subLastTime ascending; paths whose tail is not numeric sort as 0, and equal keys
     * compare as 0.
     */
    class mSortByTime implements Comparator {
        /**
         * Both items are cast to String, so the list must hold only strings. Returning -1, 0 or 1
         * instead of subtracting the long keys avoids overflowing the int result.
         */
        public int compare(Object o1, Object o2) {
            String item1 = (String) o1;
            String item2 = (String) o2;
            long a = sortKey(item1);
            long b = sortKey(item2);
            if (a < b) {
                return -1;
            } else if (a == b) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * Catching the exception keeps a bad name from escaping Collections.sort and ending the
         * scan in the middle of a directory.
         */
        private long sortKey(String s) {
            try {
                return subLastTime(s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

}
