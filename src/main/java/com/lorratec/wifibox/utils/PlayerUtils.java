/*
 * Holds the broadcast action names and intent extra keys for player and device events, so senders
 * and receivers match on the same strings. Each action starts with the INTENT_PREFIX text but is
 * written out in full, so changing INTENT_PREFIX does not change any action.
 */
package com.lorratec.wifibox.utils;

public interface PlayerUtils {
    String INTENT_PREFIX = "com.jieli.wifibox.";

    String ACTION_DEV_PAUSING = "com.jieli.wifibox.device_pausing";
    String ACTION_DEV_PLAYING = "com.jieli.wifibox.device_playing";
    String ACTION_DEV_STOPPED = "com.jieli.wifibox.device_stopped";
    String ACTION_UPDATE_FAV = "com.jieli.wifibox.update_fav";
    String ACTION_PLAY_MODE_CHANGE = "com.jieli.wifibox.PLAY_MODE_CHANGE";
    String ACTION_SELECTION_COMPLETED = "com.jieli.wifibox.player_selection_completed";
    String ACTION_AUDIO_DURATION = "com.jieli.wifibox.audio_duration";
    String ACTION_PLAYER_VOL_CHANGED = "com.jieli.wifibox.player_volume_changed";
    String ACTION_NO_DEV = "com.jieli.wifibox.no_device";
    String ACTION_TRACK_CHANGE = "com.jieli.wifibox.TRACK_CHANGE";
    
    /**
     * Extra keys carry no prefix; they only need to be unique within one intent.
     */
    String INTENT_KEY_PLAY_MODE = "play_mode";
    String INTENT_KEY_SELECTED_INDEX = "selected_index";
    String INTENT_KEY_PLAYER_KEY = "player_key";
    String INTENT_KEY_PLAYER_VOL = "player_volume";
    String INTENT_KEY_AUDIO_SEEK = "audio_seek";
    String INTENT_KEY_DEVICE_NUMBER = "device_number";
    String INTENT_KEY_FAV = "update_fav";
    String INTENT_KEY_MUSIC_FLAG = "flag_music";
}
