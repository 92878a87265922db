package com.lorratec.wifibox.search;

import DeviceFile.DeviceFile_2;

/**
 * One row of the A-Z lists: the file's display name, the letter it files under and its pinyin.
 */
public class SortModel {
	private String name;
	/**
	 * SortAdapter reads this value's first character, so it must hold at least one.
	 */
	private String sortLetters;
	private String pinyin;
	/**
	 * The device file the row stands for.
	 */
	private DeviceFile_2 deviceFile;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public DeviceFile_2 getDeviceFile() {
		return deviceFile;
	}

	public void setDeviceFile(DeviceFile_2 deviceFile) {
		this.deviceFile = deviceFile;
	}
}
