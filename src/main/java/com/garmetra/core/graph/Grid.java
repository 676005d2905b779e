package com.garmetra.core.graph;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh of across x down vertices, each with a position, texture coordinates and optionally a
 * colour, drawn as two triangles per cell. With fixedPoint the values are passed to GL as 16.16
 * fixed point instead of floats.
 */
public class Grid {

	private final int mAcross, mDown;
	private final boolean mFixedPoint;
	private final int mType;
	private final Buffer mVertexBuffer, mTexCoordBuffer;
	private Buffer mColorBuffer;
	private final ShortBuffer mIndexBuffer;
	private final int mIndexCount;

	public Grid(int across, int down, boolean fixedPoint) {
		mAcross = across;
		mDown = down;
		mFixedPoint = fixedPoint;
		mType = fixedPoint ? GL10.GL_FIXED : GL10.GL_FLOAT;
		int vertices = across * down;
		mVertexBuffer = newBuffer(vertices * 3);
		mTexCoordBuffer = newBuffer(vertices * 2);

		mIndexCount = (across - 1) * (down - 1) * 6;
		mIndexBuffer = ByteBuffer.allocateDirect(mIndexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int j = 0; j < down - 1; j++)
			for (int i = 0; i < across - 1; i++) {
				short a = (short) (j * across + i), b = (short) (a + 1), c = (short) (a + across), d = (short) (c + 1);
				mIndexBuffer.put(a).put(b).put(c).put(b).put(d).put(c);
			}
		mIndexBuffer.position(0);
	}

	private Buffer newBuffer(int values) {
		ByteBuffer bb = ByteBuffer.allocateDirect(values * 4).order(ByteOrder.nativeOrder());
		return mFixedPoint ? bb.asIntBuffer() : bb.asFloatBuffer();
	}

	private void put(Buffer buffer, int index, float... values) {
		for (int k = 0; k < values.length; k++) {
			if (mFixedPoint)
				((IntBuffer) buffer).put(index + k, (int) (values[k] * 65536));
			else
				((FloatBuffer) buffer).put(index + k, values[k]);
		}
	}

	/**
	 * Sets vertex i across, j down. A null color leaves the vertex's colour as it was.
	 */
	public void set(int i, int j, float x, float y, float z, float u, float v, float[] color) {
		int index = j * mAcross + i;
		put(mVertexBuffer, index * 3, x, y, z);
		put(mTexCoordBuffer, index * 2, u, v);
		if (color != null) {
			if (mColorBuffer == null)
				mColorBuffer = newBuffer(mAcross * mDown * 4);
			put(mColorBuffer, index * 4, color);
		}
	}

	/**
	 * The client states must be enabled, see beginDrawing. Vertex colours are passed only where the
	 * grid has them; otherwise the current GL colour applies.
	 */
	public void draw(GL10 gl, boolean useTexture, boolean useColor) {
		gl.glVertexPointer(3, mType, 0, mVertexBuffer.position(0));
		if (useTexture)
			gl.glTexCoordPointer(2, mType, 0, mTexCoordBuffer.position(0));
		if (useColor && mColorBuffer != null)
			gl.glColorPointer(4, mType, 0, mColorBuffer.position(0));
		gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
	}

	public static void beginDrawing(GL10 gl, boolean useTexture, boolean useColor) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		if (useTexture) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}
		if (useColor)
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	}

	public static void endDrawing(GL10 gl, boolean useTexture, boolean useColor) {
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (useTexture) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		if (useColor)
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
}
