/*
 * Plane geometry on Point pairs for computing turns: coordinate differences, straight-line
 * distance, a direction and angle term from three points, and conversion of an angle cosine into a
 * rounded whole number.
 */
package com.lorratec.wifibox.calc;

/**
 * 用于转向角度计算的工具类
 */
public class RoutingUtils {

	public static int getXDistance(Point firstPoint, Point secondPoint) {
		return secondPoint.getX() - firstPoint.getX();
	}

	public static int getYDistance(Point firstPoint, Point secondPoint) {
		return secondPoint.getY() - firstPoint.getY();
	}

	public static double getDistance(Point firstPoint, Point secondPoint) {
		int x = getXDistance(firstPoint, secondPoint);
		int y = getYDistance(firstPoint, secondPoint);
		return Math.sqrt(x * x + y * y);
	}

	public static Turning computeTurning(Point firstPoint, Point secondPoint, Point thirdPoint) {
		int x1 = getXDistance(firstPoint, secondPoint);
		int x2 = getXDistance(secondPoint, thirdPoint);
		int y1 = getYDistance(firstPoint, secondPoint);
		int y2 = getYDistance(secondPoint, thirdPoint);

		// The cross product of the two legs gives the side of the turn, and the dot product gives
		// the unnormalised cosine. Example: (0,0),(1,0),(1,1) gives x1=1, y1=0, x2=0, y2=1, so
		// direction 1 and angle 0.
		int turnDirection = y2 * x1 - y1 * x2;
		int turnAngle = x1 * x2 + y1 * y2;

		return new Turning(turnDirection, turnAngle);
	}

	public static int computeTimeByAngle(double angle) {
		double pi = 2 * Math.acos(0);
		// acos yields 0..π, which this scales to 0..90. Adding 0.5 before floor rounds the result:
		// a cosine of 0 gives 45.5, so 45. Input outside -1..1 gives NaN, which casts to 0.
		double time = Math.acos(angle) * 90 / pi;
		time = time + 0.5;
		int floorTime = (int) Math.floor(time);
		return floorTime;
	}

}
