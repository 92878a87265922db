/*
 * Describes one media file. The constructor sets the path, display name and playing flag. Only the
 * playing flag can change afterwards. Duration and size are only written through setters and have
 * no getters.
 */
package com.lorratec.wifibox.beans;

import java.io.Serializable;

/**
 * One local media file on the phone: its path, name, play state, duration and size.
 */
public class SongInfo implements Serializable {
    /**
     * An explicit serialVersionUID means serialization does not compute one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String path;
    private String displayName;
    private boolean playing;
    private long duration;
    private long size;

    public SongInfo(String path, String displayName, boolean playing) {
        this.path = path;
        this.displayName = displayName;
        this.playing = playing;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
