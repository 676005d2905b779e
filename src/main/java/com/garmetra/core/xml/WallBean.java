package com.garmetra.core.xml;

/**
 * Attributes -> color, x1, y1, x2, y2
 */
public class WallBean {
	/**
	 * Each field is read from and written to the same-named attribute of a wall element.
	 */
	public int color;
	public float x1;
	public float y1;
	public float x2;
	public float y2;
}
