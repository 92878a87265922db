/*
 * Maps screen and control actions to analytics event ids, one field per id, event_0 through
 * event_52 in field order. The fields are not final, so any code can reassign them at run time,
 * and every reader then sees the new id.
 */
package com.lorratec.wifibox.utils;

public class UmengEventConst {
	/**
	 * Each id must stay unique; a new event should take the next free number, event_53, because
	 * reusing a number merges two events in the reports.
	 */
	public static String TAB_PLAY="event_0";
	public static String PLAY_DRIVER="event_1";
	public static String DRIVER_INSIDE="event_2";
	public static String INSIDE_LETTER="event_3";
	public static String DRIVER_REMOTE="event_4";
	public static String REMOTE_DIRECTION_CLICK="event_5";
	public static String PLAY_DANCE="event_6";
	public static String DANCE_SHOWME="event_7";
	
	/**
	 * Song, space-dance, game and energy ids continue the play section started above.
	 */
	public static String SHOWME_SONG1="event_8";
	public static String SHOWME_SONG2="event_9";
	public static String DANCE_SPACEDANCE="event_10";
	public static String SPACEDANCE_START="event_11";
	public static String SPACEDANCE_STOP="event_12";
	public static String SPACEDANCE_SELECTSONG="event_13";
	public static String SPACEDANCE_SELECTLIGHT="event_14";
	public static String SPACEDANCE_SELECTACTION="event_15";
	public static String PLAY_GAME="event_16";
	public static String GAME_START="event_17";
	public static String GAME_STOP="event_18";
	public static String GAME_CLICK_DIRECTION="event_19";
	public static String PLAY_ENERGY="event_20";
	public static String ENERGY_SELECTFOOD="event_21";
	/**
	 * The story and music tabs follow one pattern: tab, search, select item, more, jump to
	 * playing.
	 */
	public static String TAB_STORY="event_22";
	public static String STORY_SEARCH="event_23";
	public static String STORY_SELECTSTORY="event_24";
	public static String STORY_MORE="event_25";
	public static String STORY_TO_PLAYING="event_26";
	public static String TAB_MUSIC="event_27";
	public static String MUSIC_SEARCH="event_28";
	public static String MUSIC_SELECTMUSIC="event_29";
	public static String MUSIC_MORE="event_30";
	public static String MUSIC_TO_PLAYING="event_31";
	/**
	 * Camera events, then the more tab and its entries, including feedback send and cancel.
	 */
	public static String TAB_CAMERA="event_32";
	public static String CAMERA_TAKEPHOTO="event_33";
	public static String CAMERA_VIEWPHOTO="event_34";
	public static String TAB_MORE="event_35";
	public static String MORE_POWER="event_36";
	public static String MORE_TUREOFF="event_37";
	public static String MORE_LIST="event_38";
	public static String MORE_PHONE="event_39";
	public static String MORE_TBZ="event_40";
	public static String MORE_FEEDBACK="event_41";
	public static String FEEDBACK_SEND="event_42";
	public static String FEEDBACK_CANCLE="event_43";
	public static String MORE_PRIVACY="event_44";
	/**
	 * The lower-case l is part of these two names and must be kept when they are referenced.
	 */
	public static String lINK_CANCLE="event_45";
	public static String lINK_NEXT="event_46";
	/**
	 * Playing-screen controls take the last ids, event_47 to event_52.
	 */
	public static String PLAYING_INCVOLUM="event_47";
	public static String PLAYING_DECVOLUM="event_48";
	public static String PLAYING_NEXT="event_49";
	public static String PLAYING_PRE="event_50";
	public static String PLAYING_PLAYORSTOP="event_51";
	public static String PLAYING_CHANGEPROGRESS="event_52";
	
}
