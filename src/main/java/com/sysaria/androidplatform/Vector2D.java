/*
 * Mutable integer pair, used to return the reduced screen ratio.
 */
package com.sysaria.androidplatform;

class Vector2D {
	public int x;
	public int y;

	Vector2D() {

		x = 0;
		y = 0;
	}

	public void Set(int x, int y) {

		this.x = x;
		this.y = y;
	}
}
