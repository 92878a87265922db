package com.lorratec.wifibox.search;

import java.util.Comparator;

/**
 * Orders models by their sort letters, with "#" always placed after every other letter.
 */
public class PinyinComparator implements Comparator<SortModel>{

	public int compare(SortModel o1, SortModel o2) {
		//将排序用的字符进行比较，得到排序的先后顺序
		if(o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")){
		    return 0;
		}else if(o2.getSortLetters().equals("#")){
		    return -1;
		}else if (o1.getSortLetters().equals("#")){
		    return 1;
		}else{
		    // Neither side is "#", so plain string order applies; if both are "#", they
		    // compare as equal.
		    return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
