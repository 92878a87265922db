/*
 * Pairs a channel with an event code and an optional payload; the two-argument constructor leaves
 * obj null.
 */
package com.jieli.toylib;

public class MediaPlayerEvent {
	public final int ch,e;
	public Object obj;
	public MediaPlayerEvent(int ch,int e,Object obj){
		this.ch = ch;
		this.e = e;
		this.obj = obj;
	}
	public MediaPlayerEvent(int ch,int e){
		this.ch = ch;
		this.e = e;
	}
}
