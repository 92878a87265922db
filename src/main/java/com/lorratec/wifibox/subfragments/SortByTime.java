package com.lorratec.wifibox.subfragments;

import com.lorratec.wifibox.ftp.JLFile;

import java.util.Comparator;

public class SortByTime implements Comparator
	{
	
	/**
	 * Returns 0 when both times are equal. A name like "x-y-1500.pcm" yields 1500; ".dir"
	 * and ".jpg" names count as 0.
	 */
	public int compare(Object o1, Object o2) 
		  {
			JLFile s1 = (JLFile) o1;
			JLFile s2 = (JLFile) o2; 
			if(subLastTime(s1.getFileName()) < subLastTime(s2.getFileName()))
				return -1;
			else if(subLastTime(s1.getFileName()) == subLastTime(s2.getFileName()))
				return 0;
			else
				return 1;
		  }
	
	public long subLastTime(String path)
		{
		long time = 0;
		if(!path.endsWith(".dir")&&!path.endsWith(".jpg"))
			{
			String[] tmp = path.split("-");
			time = Long.valueOf(tmp[tmp.length-1].split(".pcm")[0]);
			}
		return time;
		}
	}
