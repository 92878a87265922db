/*
 * Table row for one radio station keyed by the numeric _id. RadioDao copies all five columns to
 * and from RadioCache.
 */
package com.lorratec.wifibox.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Radio {
	@DatabaseField(id = true)
	public int _id;
	@DatabaseField
	public String category;
	@DatabaseField
	public String url;
	@DatabaseField
	public String info;
	@DatabaseField
	public String name;
}
