/*
 * Holds three public, mutable float coordinates, all zero unless the three-argument constructor
 * sets them.
 */
package net.elvivio.sketchapp.utils;

@SuppressWarnings("unused")
public class Vector {
	public float x = 0, y = 0, z = 0;

	public Vector() {
	}

	public Vector(float _x, float _y, float _z) {
		x = _x;
		y = _y;
		z = _z;
	}
}
