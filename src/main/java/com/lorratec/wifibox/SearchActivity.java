/*
 * Shows a searchable, letter-indexed list of media files and, when one is picked, broadcasts
 * intents that start playback and adjust other screens. onCreate takes the file list from
 * MyApplication, and initViews starts mSearchRunnable on a worker thread. That thread builds and
 * sorts SourceDateList, falling back to the MUSIC table in SQLite when the list is empty. Each
 * text change starts another run of the same runnable, which filters with filterData. Results go
 * back through handler so the adapter is only updated on the main thread. The shared db field is
 * reopened by the database helpers and closed in onDestroy.
 */
package com.lorratec.wifibox;

import DeviceFile.DeviceFile_2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.db.AbDBDao;
import com.ab.db.AbDBHelper;
import com.lorratec.wifibox.search.CharacterParser;
import com.lorratec.wifibox.search.PinyinComparator;
import com.lorratec.wifibox.search.SideBar;
import com.lorratec.wifibox.search.SortAdapter;
import com.lorratec.wifibox.search.SortModel;
import com.lorratec.wifibox.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private ListView id_ps_lv;
    private ClearEditText mClearEditText;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    /**
     * Starts empty but is replaced in onCreate by the application's list, and in mSearchRunnable
     * by the database rows when that list is empty.
     */
    private List<DeviceFile_2> deviceFiles = new ArrayList<>();
    /**
     * Full sorted list, written by the worker thread and read by filterData and handler; stays
     * null until the first run of mSearchRunnable finishes.
     */
    private List<SortModel> SourceDateList;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    private AbDBHelper openHelper;
    private AbDBDao abDBDao;

    private MyApplication application;
    private ImageView id_iv_loading;
    /**
     * Set from the MUSIC table on item click; insert writes it to the _index column.
     */
    private String indexName;
    private String value = "";// 搜索框中的内容
    private String type;

    /** 是否需要初始化数据 （false：不需要  true:需要 **/
    private boolean isInitialize = true;

    /**
     * The two what codes handler switches on: 17 shows the full list, 16 shows a filtered list
     * passed in msg.obj.
     */
    private final int MSG_UPDATE_DATA = 16;
    private final int MSG_INITIALIZE_DATA = 17;
    private PopupWindow mPopupWindow;
    private boolean isPop;// 是否弹出了遮罩
    private Button id_btn_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_search);
        application = (MyApplication) getApplication();
        Intent intent = getIntent();
        type = intent.getStringExtra("type_");
        // If this list is empty, the worker thread later loads the MUSIC table instead.
        deviceFiles = application.getMediaList();
        openHelper = new AbDBHelper(this);
        abDBDao = new AbDBDao();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (abDBDao != null) {
            // db is only assigned by insert, getIndexString and deleteRow, so it is null here
            // unless one of them ran.
            abDBDao.closeDB(null, db);
        }
    }

    private void initViews() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        id_iv_loading = (ImageView) findViewById(R.id.id_iv_loading);
        id_btn_search = (Button) findViewById(R.id.id_btn_search);
        id_btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay popup has to be dismissed before finishing, because it is shown
                // outside this activity's content view.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                finish();
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no entry has that letter, in which case
                // the list is not scrolled.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    id_ps_lv.setSelection(position);
                }
            }
        });

        id_ps_lv = (ListView) findViewById(R.id.id_ps_lv);
        id_ps_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent1 = new Intent("com.jieli.wifibox.HIDE_BOTTOM");
                sendBroadcast(intent1);

                // Reads from the adapter's current list, so position refers to the filtered list
                // on screen, not to SourceDateList.
                DeviceFile_2 itemInfo = ((SortModel) adapter.getList().get(position)).getDeviceFile();
                application.setItemInfo(itemInfo);

                // Looks up the stored _index for this file's sclust before the activity finishes.
                indexName = getIndexString(itemInfo.getSclust());
                setResult(3);

                Intent it = new Intent(Intent.ACTION_MAIN);
                // Every selection sends this ACTION_MAIN broadcast with msg 52; the cmd extra is
                // added only for the music and story types, so any other type sends it without
                // cmd.
                it.putExtra("msg", 52);

                if ("music".equals(type)) {
                    // 通知Bottom Reload
                    Intent intentPlaying = new Intent("com.jieli.wifibox.PLAYING2");
                    intentPlaying.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendBroadcast(intentPlaying);

                    // 隐藏TitleBar
                    Intent intent = new Intent("com.jieli.wifibox.HIDE_TITLE2");
                    sendBroadcast(intent);

                    it.putExtra("cmd", 611);
                } else if ("story".equals(type)) {
                    // 通知Bottom Reload
                    Intent intentPlaying = new Intent("com.jieli.wifibox.PLAYING1");
                    intentPlaying.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendBroadcast(intentPlaying);

                    // 隐藏TitleBar
                    Intent intent = new Intent("com.jieli.wifibox.HIDE_TITLE1");
                    sendBroadcast(intent);

                    it.putExtra("cmd", 601);
                }
                sendBroadcast(it);
                finish();
            }
        });

        // Runs while isInitialize is still true, so this first run builds the full list off the
        // main thread.
        new Thread(mSearchRunnable).start();

        // SourceDateList may still be null here because the thread above has just started; handler
        // gives the adapter the list once it exists.
        adapter = new SortAdapter(this, SourceDateList);
        id_ps_lv.setAdapter(adapter);

        mClearEditText = (ClearEditText) findViewById(R.id.id_et_search);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                value = s.toString();
                if (isInitialize) {
                    isInitialize = false;
                }
                // A separate thread is started for every keystroke; if the list is not built yet,
                // filterData returns at once and the initializing run applies the latest value
                // when it finishes.
                new Thread(mSearchRunnable).start();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mClearEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click on the search field toggles the overlay popup, and isPop records
                // whether it is showing.
                if (isPop) {
                    isPop = false;
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                } else {
                    isPop = true;
                    initPop();
                }
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and the
     * adapter is never touched from the worker threads.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_INITIALIZE_DATA:
                id_iv_loading.setVisibility(View.GONE);
                adapter.updateListView(SourceDateList);
                break;
            case MSG_UPDATE_DATA:
                @SuppressWarnings("unchecked")
                List<SortModel> filterDateList = (List<SortModel>) msg.obj;
                adapter.updateListView(filterDateList);
                break;

            default:
                break;
            }
        };
    };

    /**
     * Keeps only entries whose type equals DeviceFile_2.FILE_TYPE and gives each a section letter.
     * The letter is the first character of getSelling's result, upper-cased: a result starting
     * with "k" gives "K", and one starting with "3" fails the [A-Z] test and goes under "#".
     */
    private List<SortModel> filledData(List<DeviceFile_2> date) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.size(); i++) {
            DeviceFile_2 itemInfo = date.get(i);
            if (itemInfo.type == DeviceFile_2.FILE_TYPE) {
                SortModel sortModel = new SortModel();
                sortModel.setName(itemInfo.getFileName());
                sortModel.setDeviceFile(itemInfo);
                String pinyin = characterParser.getSelling(itemInfo.getFileName());
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }
                mSortList.add(sortModel);
            }
        }
        return mSortList;
    }

    final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isInitialize) {
                if (deviceFiles.size() <= 0) {
                    deviceFiles = getListFiles("MUSIC");
                    if (deviceFiles == null) {
                        deviceFiles = new ArrayList<DeviceFile_2>();
                    }
                }
                List<SortModel> sortedList = filledData(deviceFiles);
                Collections.sort(sortedList, pinyinComparator);
                // Published before the message is sent, so handler reads the finished list.
                SourceDateList = sortedList;
                handler.sendEmptyMessage(MSG_INITIALIZE_DATA);
                // Text typed while the list was being built is applied once it is ready.
                if (!isInitialize) {
                    filterData(value);
                }
            } else {
                filterData(value);
            }
        }
    };

    /**
     * Synchronized because several keystroke threads can run at once; each posts its own result,
     * and the last one posted is what stays on screen.
     */
    private synchronized void filterData(String filterStr) {
        if (SourceDateList == null) {
            return;
        }
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        // An empty filter reuses SourceDateList itself rather than a copy, so the sort below
        // re-sorts the shared list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // Matches case-insensitively on a substring of the name, or on a prefix of
                // getSelling's result; for example filter "ab" keeps a name "xAbc" by the
                // substring rule.
                if (name.toUpperCase().contains(filterStr.toUpperCase())
                        || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        Collections.sort(filterDateList, pinyinComparator);
        handler.obtainMessage(MSG_UPDATE_DATA, filterDateList).sendToTarget();
    }

    private void initPop() {
        // The popup is full width and not focusable, so the search field keeps input focus and the
        // soft keyboard while the overlay is shown under id_rl_search.
        View contentView = getLayoutInflater().inflate(R.layout.pop_for_bg, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);

        // PopupWindow needs a background drawable to handle touches and dismissal, so an empty
        // BitmapDrawable is set.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.showAsDropDown(findViewById(R.id.id_rl_search));
        mPopupWindow.update();
    }

    /**
     * Reads every row of the named table into DeviceFile_2 objects, one per distinct name, newest
     * time first. Returns null if any exception occurs, and mSearchRunnable replaces null with an
     * empty list; the cursor is closed in finally either way.
     */
    private List<DeviceFile_2> getListFiles(String table) {
        Cursor mCursor = null;
        List<DeviceFile_2> dirFileList = null;
        String sql = "select * from " + table + " group by name order by time" + " desc";

        try {
            SQLiteDatabase mSQLiteDatabase = openHelper.getReadableDatabase();
            dirFileList = new ArrayList<DeviceFile_2>();
            mCursor = mSQLiteDatabase.rawQuery(sql, null);
            while (mCursor.moveToNext()) {
                DeviceFile_2 deviceFile = new DeviceFile_2();
                deviceFile.setFileName(abDBDao.getStringColumnValue("name", mCursor));
                deviceFile.setExt(abDBDao.getStringColumnValue("ext", mCursor));
                deviceFile.setRawName(abDBDao.getStringColumnValue("raw", mCursor));
                deviceFile.setType(abDBDao.getIntColumnValue("type", mCursor));
                deviceFile.setFormat(abDBDao.getIntColumnValue("format", mCursor));
                deviceFile.setFather(abDBDao.getIntColumnValue("father", mCursor));
                deviceFile.setSclust(abDBDao.getIntColumnValue("sclust", mCursor));
                dirFileList.add(deviceFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            abDBDao.closeDB(mCursor, null);
        }
        return dirFileList;
    }

    private SQLiteDatabase db = null;

    /**
     * Adds one row to MUSIC with the current indexName and the current time in milliseconds.
     * Returns the row id from SQLiteDatabase.insert, which is -1 if the insert fails, or 0 if an
     * exception is thrown first. Keeps the database in the db field so onDestroy closes it.
     */
    private synchronized long insert(DeviceFile_2 deviceFile) {
        long result = 0;

        Date dt = new Date();
        long time = dt.getTime();
        try {
            db = openHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("_index", indexName);
            values.put("name", deviceFile.getFileName());
            values.put("ext", deviceFile.getExt());
            values.put("raw", deviceFile.getRawName());
            values.put("type", Integer.valueOf(deviceFile.getType()));
            values.put("format", Integer.valueOf(deviceFile.getFormat()));
            values.put("father", Integer.valueOf(deviceFile.getFather()));
            values.put("sclust", Long.valueOf(deviceFile.getSclust()));
            values.put("time", Long.valueOf(time));

            result = db.insert("MUSIC", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Scans every MUSIC row with this sclust; because the loop overwrites indexStr, the last
     * matching row's _index is returned, and null when no row matches or the query fails.
     */
    private String getIndexString(long sclust) {
        Cursor mCursor = null;
        String indexStr = null;
        String sql = "select * from " + "MUSIC" + " where sclust " + "=" + "'" + sclust + "'";
        try {
            db = openHelper.getReadableDatabase();
            mCursor = db.rawQuery(sql, null);
            while (mCursor.moveToNext()) {
                indexStr = abDBDao.getStringColumnValue("_index", mCursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            abDBDao.closeDB(mCursor, null);
        }
        return indexStr;
    }

    /**
     * Removes every row of table tName with this sclust, keeping the database in the shared db
     * field.
     */
    private void deleteRow(String tName, long sclust) {
        db = openHelper.getWritableDatabase();
        String sql = "DELETE FROM " + tName + " WHERE sclust = " + "'" + sclust + "'";
        db.execSQL(sql);
    }

}
