/*
 * Base for drawable objects holding a position and velocity; subclasses draw themselves with GL10,
 * and reset sets both to null.
 */
package com.garmetra.core.graph;

import com.garmetra.core.geom.Vector2;

import javax.microedition.khronos.opengles.GL10;

public abstract class Renderable {

	public Vector2 pos;
	public Vector2 vel;

	public Renderable(Vector2 pos, Vector2 vel) {
		this.pos = pos;
		this.vel = vel;
	}

	public Renderable() {
	}

	public void reset() {
		this.pos = null;
		this.vel = null;
	}
	
	public abstract void draw(GL10 gl);
}
