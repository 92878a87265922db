package com.lorratec.wifibox.calc;

/**
 * A turn between two route segments: direction is their cross product (its sign gives the side),
 * angle their dot product.
 */
public class Turning {
	private int direction;
	private int angle;

	/**
	 * Stored as given; the caller computes the cross and dot products.
	 */
	public Turning(int direction, int angle) {
		this.direction = direction;
		this.angle = angle;
	}

	public int getDirection() {
		return direction;
	}

	public int getAngle() {
		return angle;
	}
}
