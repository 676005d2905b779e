/*
 * Shows the size of the next shot while the current event is SHOOT, and converts that size into a
 * mass. Entering SHOOT resets the size, update then makes it bounce between minSize and maxSize,
 * and draw renders a body of that size inside a frame.
 */
package com.garmetra.core.game;

import com.garmetra.core.geom.Vector2;
import com.garmetra.core.graph.Grid;
import com.garmetra.core.graph.Square;

import javax.microedition.khronos.opengles.GL10;

public class ParticleSizeIndicator {

	private static final float maxSize = 1.3f;
	private static final float minSize = 0.3f;
	
	/**
	 * These positions are static, so the most recently constructed indicator sets them for all
	 * instances.
	 */
	private static float x, y;
	private static float squareSize = 75;
	
	private float ratio, size;
	private Body sizeIndicator;
	private Square frame;
	private boolean active = false; 
	
	public ParticleSizeIndicator(int width, int height) {
		x = width / 2 - 40;
		y = -height / 2 + 75;
		sizeIndicator = new Body(new Vector2(x, y), new Vector2(0, 0), 1, 1); 
		frame = new Square(1, squareSize);
		reset();
	}
	
	public void reset(){
		size = minSize;
		ratio = 0.005f;
		
	}
	
	public void update(float dt) {
		float dx = .2f * dt;
		if (NBodyGame.currentEvent == NBodyGame.Event.SHOOT && sizeIndicator != null) {
			if (!active) {
				active = true;
				reset();
			}
			// Example: at dt = 1 the size moves by 0.005·0.2 = 0.001 per update, and the sign of
			// ratio flips at either bound.
			size += ratio * dx;
			if (size < minSize) {
				ratio = -ratio;
				size = minSize;
			}
			if (size > maxSize) {
				ratio = -ratio;
				size = maxSize;
			}
		}  else 
			active = false;
		
	}
	
	public void draw(GL10 gl, Vector2 vec, float zoom)  {
		if (active) {
			Grid.beginDrawing(gl, true, false);
			gl.glPushMatrix();
			gl.glTranslatef(vec.x + (-20f / zoom), vec.y + 70f / zoom, 0);
			gl.glScalef(1f / zoom, 1f / zoom, 1);
			sizeIndicator.draw(gl, new float[]{1, 1, 1, 1}, size);
			gl.glPopMatrix();
			Grid.endDrawing(gl, true, false);
			gl.glPushMatrix();
			gl.glScalef(1f / zoom, 1f / zoom, 1);
			gl.glTranslatef(x + (-20f) + vec.x * zoom, y + 70f + vec.y * zoom, 0);
			gl.glColor4f(1, 1, 1, 1);
			gl.glLineWidth(1);
			frame.draw(gl);
			gl.glPopMatrix();
		}
	}
	
	
	private float getNormalizedSizeValue() { // 0 - 1
		return (size - minSize);		
	}
	
	public float getMassValue() { // 3E9 - 1E11
		float norm = getNormalizedSizeValue();
		// Linear in size; for example, a size of 0.8 gives the midpoint between Body.minMass and
		// Body.maxMass.
		return Body.minMass +  (norm / (maxSize - minSize)) * (Body.maxMass - Body.minMass);
	}
	
	
	
}
