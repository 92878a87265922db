/*
 * Callback that receives the media files PhoneFileScaner found.
 */
package com.lorratec.wifibox.env;

import com.lorratec.wifibox.beans.SongInfo;

import java.util.List;

public interface PhoneScanListener {
    void onPhoneFilesFound(List<SongInfo> songs);
}
