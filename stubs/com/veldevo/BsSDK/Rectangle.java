/*
 * Stand-in for the maker's game engine SDK (com.veldevo.BsSDK): an integer rectangle.
 */
package com.veldevo.BsSDK;

public class Rectangle {
	public int x, y, w, h;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int w, int h) {
		set(x, y, w, h);
	}

	public void set(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
}
