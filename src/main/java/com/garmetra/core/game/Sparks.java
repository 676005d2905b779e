/*
 * A growing translucent polygon effect. update adds scaleAccel to velocity and velocity to scale,
 * and finished reports true once velocity has clamped to 0. release returns the position vector
 * and the polygon to their pools.
 */
package com.garmetra.core.game;

import com.garmetra.core.geom.Vector2;
import com.garmetra.core.graph.RegularPolygon;
import com.garmetra.core.graph.Renderable;
import com.garmetra.core.util.PolygonPool;
import com.garmetra.core.util.VectorPool;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sparks extends Renderable {

	float velocity = 0.6f;
	float scaleAccel;
	float scale;
	RegularPolygon polygon;
 	FloatBuffer mVertexBuffer;
	ShortBuffer mIndexBuffer;
	int mIndexNumber;
	
	public Sparks (Vector2 pos, float scale, float scaleAccel, int sides) {
		this.pos = pos;
		this.scaleAccel = scaleAccel;
		this.scale = scale;
		
		polygon = PolygonPool.pool.allocate(0, 0, 0, 5, sides);
		mVertexBuffer = polygon.getVertexBuffer();
		mIndexBuffer = polygon.getIndexBuffer();
		mIndexNumber = polygon.getNumberOfIndecies();
	}
	
	public Sparks (Vector2 pos, float scale, float scaleAccel) {
		this (pos, scale, scaleAccel, 25);
	}
	
	public void update (float dt) {
		// The assignment happens inside the test, and the result is then clamped at 0. Example:
		// velocity 0.6 with scaleAccel -0.3 and dt 1 gives 0.3, then 0, which finishes the effect.
		// A non-negative scaleAccel never reaches 0.
		velocity = (velocity += scaleAccel * dt) < 0 ? 0 : velocity;
		scale += velocity * dt;
	}
	
	public boolean finished() {
		return (velocity == 0);
	}
	
	public void release() {
		VectorPool.pool.release(pos);
		PolygonPool.pool.release(polygon);
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glPushMatrix();
		gl.glColor4f(1,1,1, 0.05f);
		gl.glTranslatef(pos.x, pos.y, 0);
		gl.glScalef(scale, scale, 1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// position(0) rewinds each buffer before GL reads it.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer.position(0));
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 
				mIndexNumber, GL10.GL_UNSIGNED_SHORT, mIndexBuffer.position(0));
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPopMatrix();
	}

}
