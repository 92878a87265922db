/*
 * Describes one file entry by its path, name, date, timestamp, size, type and direction, plus
 * display fields such as nickname, image URL, user, read flag and animation state. The three full
 * constructors differ in where the timestamp and path come from. A File plus a Date takes time
 * from the file's lastModified; a File plus a long uses that long for both date and time; a name
 * plus a directory builds the path and creates the directory if it is missing. CmdRename reads
 * entries of this type by index and sends getFileName() as the old remote name.
 */
package com.lorratec.wifibox.ftp;

import android.util.Log;

import java.io.File;
import java.util.Date;

public class JLFile {

    private File mFile;
    private long time;
    private String fileName;
    private String fullFilePath;
    private Date buildDate;



    private long size;
    private int type, direction, anim;
    private String nickName, imgUrl,user;
    private boolean isRead;

    public static final int PHONE_TALK = 0;
    public static final int DEV_TALK = 1;
    public static final int DEV_JPG = 2;
    public static final int DEV_AVI = 3;

    public static final int TYPE_FILE = 0x00;
    public static final int TYPE_DIRECTORY = 0x01;
    public static final int TYPE_LINK = 0x02;

    public JLFile(File mfile, Date date, long filetime, int fileSize, int filedirection) {
        fullFilePath = mfile.getAbsolutePath();
        fileName = mfile.getName();
        buildDate = date;
        // time comes from the file on disk, not from date, so a missing file gives 0 while
        // buildDate still holds date.
        time = mfile.lastModified();
        // The third argument is stored as size and the fourth as type, whatever their parameter
        // names.
        size = filetime;
        type = fileSize;
        direction = filedirection;
        mFile = mfile;

    }

    public JLFile() {
    }


    public JLFile(File mFile, long date, long filetime, int fileSize, int filedirection) {
        this.fullFilePath = mFile.getAbsolutePath();
        this.fileName = mFile.getName();
        this.buildDate = new Date(date);
        this.time = date;
        // Same mapping as the first constructor: the third argument is size and the fourth is
        // type.
        this.size = filetime;
        this.type = fileSize;
        this.direction = filedirection;
        this.mFile = mFile;
    }

    public JLFile(String fileName, long date, long filetime, int fileSize, int filedirection, String mGCpath) {
        Log.e("jlfile", "name :" + fileName);
        File file = new File(mGCpath);
        // mkdir creates only the last path level and its result is ignored, so the entry is still
        // built if the directory cannot be made.
        if (!file.exists()) {
            file.mkdir();
        }
        // With mGCpath "/x/chat" and name "a.jpg", this gives "/x/chat/a.jpg"; a trailing slash in
        // mGCpath is kept, giving a double slash.
        this.fullFilePath = mGCpath + "/" + fileName;
        this.mFile = new File(this.fullFilePath);
        this.fileName = fileName;
        this.buildDate = new Date(date);
        this.time = date;
        this.size = filetime;
        this.type = fileSize;
        this.direction = filedirection;
    }


    public File getJLfile() {
        return this.mFile;
    }


    public String getFullFilePath() {
        return fullFilePath;
    }

    /**
     * Also rebuilds mFile so getJLfile stays in step with the path; fileName is left unchanged.
     */
    public void setFullFilePath(String fullFilePath) {
        this.fullFilePath = fullFilePath;
        this.mFile = new File(fullFilePath);

    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Changes only the name; fullFilePath and mFile keep the old name.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public Date getFileDate() {
        return this.buildDate;
    }

    /**
     * buildDate and time are set independently, so after either setter they may disagree.
     */
    public void setFileDate(Date fileDate) {
        buildDate = fileDate;
    }

    public void setFileTime(long fileTime) {
        time = fileTime;
    }

    public long getFileTime() {
        return this.time;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long fileSize) {
        this.size = fileSize;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getAnim() {
        return anim;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setAnim(int anim) {
        this.anim = anim;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    @Override
    public String toString() {
        return "FileInfo [ fileName=" + fileName + "\ndirection=" + direction
                + "\nsize=" + size + "\ntime="
                + time + "]";
    }

}
