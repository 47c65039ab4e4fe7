package com.obdevex.mobiletool;

/**
 * A rectangle given by its edges (right and bottom exclusive), as the desktop grid uses it.
 */
public class Rectangle {
	public int left, top, right, bottom;

	public Rectangle(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	// True when the two overlap; rectangles that only touch at an edge do not
	public static boolean intersectRect(Rectangle a, Rectangle b) {
		if (a == null || b == null)
			return false;
		return a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom;
	}
}
