/*
 * Base type for the force strategies. Subclasses must supply initialize and calculateForces, while
 * the drawing hooks do nothing and getVectorsUsed returns 0 unless overridden.
 */
package com.garmetra.core.game;

import com.garmetra.core.geom.Vector2;
import com.garmetra.core.util.FixedSizeArray;

import javax.microedition.khronos.opengles.GL10;

public abstract class IForceCalculator {
	
	public abstract void initialize(float minX, float minY, float fieldWidth, float fieldHeight, boolean drawFields);
	
	public void draw(GL10 gl) {};
	
	public void drawMeshPoints(GL10 gl) {};
	
	public abstract void calculateForces (FixedSizeArray<Body> bodies);
	
	
	public int getVectorsUsed() {
		return 0;
	}
	
	/**
	 * Pushes a body away from repPos with magnitude mass·k/(dist²+8)^1.2, where the +8 keeps it
	 * finite at zero distance. It returns the shared NBodyGame.aux, which the next call
	 * overwrites.
	 */
	public Vector2 getRepulsionForce(Body b) {
		NBodyGame.aux.set(b.pos);
		NBodyGame.aux.sub(NBodyGame.repPos).normalize();
		float dist = NBodyGame.repPos.distance(b.pos),
				force = (float) (b.mass * 60.06852f  / (Math.pow(Math.pow(dist, 2) + 8, 1.2)));
		NBodyGame.aux.scale(force);
		return NBodyGame.aux;
	}

	
}
