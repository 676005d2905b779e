/*
 * Builds the vertex and index buffers of a regular polygon for a triangle fan, and rebuilds them
 * in place so that a pooled object can take a new shape. Callers read the buffers through the
 * getters and draw getNumberOfIndecies indices, because a reused buffer can be longer than the
 * current shape.
 */
package com.garmetra.core.graph;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A regular polygon for GL_TRIANGLE_FAN: the centre, then the corners, the first corner repeated
 * to close the fan.
 */
public class RegularPolygon {

	private FloatBuffer mVertexBuffer;
	private ShortBuffer mIndexBuffer;
	private int mNumberOfIndecies;

	public RegularPolygon(float x, float y, float z, float radius, int sides) {
		set(x, y, z, radius, sides);
	}

	/**
	 * Rebuilds the buffers for a new shape; used by PolygonPool.
	 */
	public void set(float x, float y, float z, float radius, int sides) {
		// The count is the centre plus sides + 1 corners, and the last corner, at angle 2π, lands
		// on the first to close the fan. For sides = 6 that is 8 vertices, or 24 floats.
		mNumberOfIndecies = sides + 2;
		// Both buffers are sized from the same count, so one check covers both, and a smaller
		// shape reuses larger buffers.
		if (mVertexBuffer == null || mVertexBuffer.capacity() < mNumberOfIndecies * 3) {
			mVertexBuffer = ByteBuffer.allocateDirect(mNumberOfIndecies * 3 * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			mIndexBuffer = ByteBuffer.allocateDirect(mNumberOfIndecies * 2)
					.order(ByteOrder.nativeOrder()).asShortBuffer();
		}
		mVertexBuffer.clear();
		mIndexBuffer.clear();
		mVertexBuffer.put(x).put(y).put(z);
		for (int i = 0; i <= sides; i++) {
			double angle = 2 * Math.PI * i / sides;
			mVertexBuffer.put(x + radius * (float) Math.cos(angle))
					.put(y + radius * (float) Math.sin(angle)).put(z);
		}
		for (short i = 0; i < mNumberOfIndecies; i++)
			mIndexBuffer.put(i);
		mVertexBuffer.position(0);
		mIndexBuffer.position(0);
	}

	public FloatBuffer getVertexBuffer() {
		return mVertexBuffer;
	}

	public ShortBuffer getIndexBuffer() {
		return mIndexBuffer;
	}

	public int getNumberOfIndecies() {
		return mNumberOfIndecies;
	}
}
