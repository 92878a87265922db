/*
 * Caches one radio station copied from a database Radio row: its _id, name, url, category and
 * info. clone returns a separate copy that holds the same String values.
 */
package com.lorratec.wifibox.cache.entity;

import com.lorratec.wifibox.db.entity.Radio;

public class RadioCache implements Cloneable{
	/**
	 * These are category labels. The Radio constructor copies category exactly as stored, without
	 * checking it against these four values.
	 */
	public static final String CATEGORY_MUSIC = "music";
	public static final String CATEGORY_NEWS = "news";
	public static final String CATEGORY_EDUCATION = "education";
	public static final String CATEGORY_SPORTS = "sports";
	
	public int _id;
	
	public String name;
	public String url;
	public String category;
	public String info;
	
	public RadioCache() {
		super();
	}
	
	public RadioCache(Radio radio) {
		this._id = radio._id;
		this.name = radio.name;
		this.url = radio.url;
		this.category = radio.category;
		this.info = radio.info;
	}
	
	@Override
	public RadioCache clone() {
		RadioCache radioCache = null;
		try {
			radioCache = (RadioCache) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return radioCache;
	}

}
