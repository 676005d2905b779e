package com.garmetra.core.util;

import com.garmetra.core.graph.RegularPolygon;

import java.util.ArrayList;

/**
 * Pool of polygons for the sparks. A released polygon is rebuilt with the next caller's shape.
 */
public class PolygonPool {

	public static PolygonPool pool;

	private final ArrayList<RegularPolygon> free;

	private PolygonPool(int size) {
		free = new ArrayList<RegularPolygon>(size);
	}

	public static void initPolygonPool(int size) {
		pool = new PolygonPool(size);
	}

	public RegularPolygon allocate(float x, float y, float z, float radius, int sides) {
		int n = free.size();
		if (n == 0)
			return new RegularPolygon(x, y, z, radius, sides);
		RegularPolygon p = free.remove(n - 1);
		p.set(x, y, z, radius, sides);
		return p;
	}

	public void release(RegularPolygon p) {
		free.add(p);
	}
}
