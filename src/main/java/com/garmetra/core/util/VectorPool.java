package com.garmetra.core.util;

import com.garmetra.core.geom.Vector2;

import java.util.ArrayList;

/**
 * Pool of vectors created up front, so the simulation allocates none while it runs. When the pool
 * is empty a new vector is made; released vectors come back to the pool.
 */
public class VectorPool {

	public static VectorPool pool;

	private final ArrayList<Vector2> free;

	private VectorPool(int size) {
		free = new ArrayList<Vector2>(size);
		for (int i = 0; i < size; i++)
			free.add(new Vector2());
	}

	/**
	 * Replaces the shared pool; vectors taken from an earlier pool stay valid.
	 */
	public static void initVectorPool(int size) {
		pool = new VectorPool(size);
	}

	/**
	 * A zero vector.
	 */
	public Vector2 allocate() {
		int n = free.size();
		Vector2 v = n > 0 ? free.remove(n - 1) : new Vector2();
		v.zero();
		return v;
	}

	public Vector2 allocate(float x, float y) {
		return allocate().set(x, y);
	}

	/**
	 * A copy of v.
	 */
	public Vector2 allocate(Vector2 v) {
		return allocate().set(v);
	}

	public void release(Vector2 v) {
		free.add(v);
	}
}
