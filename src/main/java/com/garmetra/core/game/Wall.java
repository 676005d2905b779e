/*
 * A wall segment that treats the inherited pos as its start and vel as its end. It offers segment
 * crossing tests, distance to the infinite line and to the segment, and export of both end points
 * to a WallBean.
 */
package com.garmetra.core.game;

import com.garmetra.core.geom.Vector2;
import com.garmetra.core.graph.Line;
import com.garmetra.core.graph.Renderable;
import com.garmetra.core.util.VectorPool;
import com.garmetra.core.xml.WallBean;

import javax.microedition.khronos.opengles.GL10;

public class Wall extends Renderable {
	
	Line line, lineAux;
	Vector2 normal, normal2;
	
	public Wall () {}
	
	public Wall (Vector2 start, Vector2 end) {
		super(start, end);
		line = new Line(start, end, 3);
		lineAux = new Line();
		// normal is the unit perpendicular of the wall direction, and normal2 is the unit
		// direction itself.
		normal = VectorPool.pool.allocate(vel).sub(start).getPerpendicular().normalize();
		normal2 = VectorPool.pool.allocate(vel).sub(start).normalize();
	}
	

	@Override
	public void draw(GL10 gl) {
		if (pos != null && vel != null) {
			lineAux.set(pos, vel);
			gl.glColor4f(.54f, .352f, .168f, 1);			
			lineAux.draw(gl);
		}
	}
	
	public boolean intersects(float x1, float y1, float x2, float y2) {
        float t, u;

        float dx1 = this.vel.x - this.pos.x, dx2 = x2 - x1, 
                dy1 = this.vel.y - this.pos.y, dy2 = y2 - y1;
        
        // den is zero for parallel segments, so even collinear overlapping segments report no
        // crossing.
        float den = (dy2 * dx1) - (dx2 * dy1);

        if (den == 0)
            return false;

        t = (dx2 * (this.pos.y - y1) - dy2 * (this.pos.x - x1)) / den;
        u = (dx1 * (this.pos.y - y1) - dy1 * (this.pos.x - x1)) / den;

        // t is the position along the wall and u the position along the given segment, and both
        // end points count. Example: wall (0,0)-(2,0) and segment (1,-1)-(1,1) give den 4 and t =
        // u = 0.5, so the test returns true.
        if ((t < 0) || (t > 1) || (u < 0) || (u > 1))
        	return false;
        else
            return true;

	}

	public float getM () {
		return (vel.y - pos.y) / (vel.x - pos.x);
	}
	
	public float getB () {
		return pos.y - getM() * pos.x;
	}

	/**
	 * Uses the argument as the slope, not as an x coordinate.
	 */
	public float getB (float x) {
		return pos.y - x * pos.x;
	}	
	
	public float getDistance(Vector2 point) {
		return getDistance(point.x, point.y);
	}
	
	public float getDistance(float x, float y) {
		// Gives the perpendicular distance to the infinite line: the cross product of the
		// direction and the point offset, divided by the length of the direction.
		return (float) Math.sqrt((float) (Math.pow(((vel.y - pos.y) * (x - pos.x) - (vel.x - pos.x) * (y - pos.y)), 2.0) / (Math.pow((vel.x - pos.x), 2) + Math.pow((vel.y - pos.y), 2))));
	}
	
	
	public float getDistanceSegment (Vector2 point) {
		return getDistanceSegment(point.x, point.y);
	}
	
	public float getDistPoint (Vector2 p, float x, float y) {
		float dx = p.x - x, dy = p.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	public float getDistPoint1 (float x, float y) {
		return getDistPoint (pos, x, y);
	}
	
	public float getDistPoint2 (float x, float y) {
		return getDistPoint (vel, x, y);
	}
	
	public float getDistanceSegment (float x, float y) {
	    return (float) Math.sqrt(ptSegDistSq(pos.x, pos.y, vel.x, vel.y, x, y));
	}
	
	public static void ptSegVector(Vector2 v, float x1, float y1, float x2, float y2, float px, float py)
	{
	    float dx = x2 - x1, dy = y2 - y1;
	    float x = px - x1, y = py - y1;

	    // past the segment's midpoint direction, measure from the end point instead
	    if (x * dx + y * dy > 0.0)
	    {
	        x = dx - x;
	        y = dy - y;
	    }
	    v.set (x, y);
	}	
	
	public WallBean exportToBean() {
		WallBean wb = new WallBean();
		wb.x1 = pos.x;
		wb.y1 = pos.y;
		wb.x2 = vel.x;
		wb.y2 = vel.y;
		return wb;
	}
	
	/**
	 * Projects the point onto the segment. Before the start it measures to the start point, past
	 * the end it measures to the end point, and otherwise it subtracts the squared projection from
	 * the squared distance.
	 */
	public static float ptSegDistSq (float x1, float y1, float x2, float y2, float pointx, float pointy)
	{
	    float dx = x2 - x1, dy = y2 - y1;
	    float x = pointx - x1, y = pointy - y1;

	    float fu;
	    
	    if (x * dx + y * dy <= 0.0) {
	    	fu = 0.0f;
	    } else {
	    	x = dx - x;
	    	y = dy - y;
	    	float dot = x * dx + y * dy;
	    	if (dot <= 0.0) {
	    		fu = 0.0f;
	    	} else {
	    		fu = dot * dot / (dx * dx + dy * dy);
	    	}
	    }
	    
	    
	    // Example: segment (0,0)-(4,0) and point (2,3) give fu = 64/16 = 4 and 4 + 9 - 4 = 9,
	    // which is a distance of 3; the clamp stops rounding from producing a negative value.
	    float fdiag2 = x * x + y * y - fu;
	    
	    return fdiag2 < 0 ? 0 : fdiag2;

	}
	
}
