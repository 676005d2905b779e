package com.garmetra.core.graph;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A rectangle centred on 0,0, size wide and size * ratio high. Callers scale and translate it.
 */
public class Square {

	private FloatBuffer mVertexBuffer;

	/**
	 * One unit wide and ratio high.
	 */
	public Square(float ratio) {
		this(ratio, 1);
	}

	public Square(float ratio, float size) {
		float w = size / 2, h = size * ratio / 2;
		float[] vertices = { -w, -h, 0, w, -h, 0, w, h, 0, -w, h, 0 };
		mVertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertexBuffer.put(vertices).position(0);
	}

	/**
	 * The outline.
	 */
	public void draw(GL10 gl) {
		draw(gl, GL10.GL_LINE_LOOP);
	}

	/**
	 * The four corners in the given primitive mode, such as GL_TRIANGLE_FAN for a filled square.
	 */
	public void draw(GL10 gl, int mode) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glDrawArrays(mode, 0, 4);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
