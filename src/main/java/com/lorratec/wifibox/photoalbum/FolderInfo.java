/*
 * Plain data holder for one photo folder: name, count, image list and a bitmap.
 */
package com.lorratec.wifibox.photoalbum;

import android.graphics.Bitmap;

import java.util.List;

public class FolderInfo {
    public String name;
    public int count;
    public List<ImageInfo> images;
    public Bitmap bitmap;
}
