/*
 * Plain record of one image's file path, name and lastModified value.
 */
package com.lorratec.wifibox.photoalbum;

public class ImageInfo {
    public String path;
    public String name;
    public long lastModified;
}
