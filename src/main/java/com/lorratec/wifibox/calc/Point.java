package com.lorratec.wifibox.calc;

/**
 * A point of a drawn route, in grid units.
 */
public class Point {
	private int x;
	private int y;

	/**
	 * Stored as given; no range is checked.
	 */
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
