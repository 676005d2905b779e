/*
 * Computes a grid-based force field for the bodies. Each body's mass is spread onto the four
 * shared corner points of the cell that holds it, and a bicubic spline fitted over those corner
 * densities gives a value and gradient at every body position. initialize must run before any
 * other call, because it builds the cells, gathers their corners into an
 * mResolution-by-mResolution map and creates the spline. calculateForces then clears and rebuilds
 * the densities and refits the spline on every call. All grid state is static, so every instance
 * shares one mesh and one resolution.
 */
package com.garmetra.core.game;

import com.garmetra.core.geom.Vector2;
import com.garmetra.core.graph.Square;
import com.garmetra.core.util.FixedSizeArray;
import com.garmetra.core.util.VectorPool;
import com.garmetra.core.util.math.BiCubicSplineFirstDerivative;
import com.garmetra.core.util.math.LinearInterpolator;

import javax.microedition.khronos.opengles.GL10;

public class ForcePM extends IForceCalculator {

	private static final float hmin = -2E6f;
	private static final float hmax = 9E7f;
	
	
	/**
	 * Neighbouring cells hold the same MeshPoint objects at their common corners, so a density
	 * added through one cell is seen by the cells around it; points[a][b] has a as the x offset
	 * and b as the y offset.
	 */
	private class Cell {
		MeshPoint[][] points;
		public Cell(float x, float y, float size, float size2, Cell left, Cell down) {
			
			points = new ForcePM.MeshPoint[2][2];
			// The lower-left corner is reused from the cell passed as left, else from down; a new
			// point is created only for the very first cell.
			points[0][0] = left == null ? (down == null ? new MeshPoint(x, y):down.points[1][0]) : left.points[0][1];
			points[0][1] = down == null ? new MeshPoint(x, y + size2):down.points[1][1];
			points[1][0] = left == null ? new MeshPoint(x + size, y):left.points[1][1];
			points[1][1] = new MeshPoint(x + size, y + size2);
		}
		
		/**
		 * Each corner's share is a bilinear weight times an overlap area over cellArea times
		 * mass/fieldArea. Example: a body at the cell centre gets bilinear weights of 1/4 and
		 * overlaps of fieldLength²/4 each, so every corner gains mass/(16·cellArea).
		 */
		public void updateDensities(Body b) {
			float x = b.pos.x - points[0][0].pos.x, y = b.pos.y - points[0][0].pos.y;
			float i1 = getIntersectionArea(wstep / 2 - (x - fieldLength / 2), hstep / 2 - (y - fieldLength / 2));
			float i2 = getIntersectionArea(fieldLength - (wstep / 2 - (x - fieldLength / 2)),  hstep / 2 - (y - fieldLength / 2));
			float i3 = getIntersectionArea(wstep / 2 - (x - fieldLength / 2), fieldLength - (hstep / 2 - (y - fieldLength / 2)));
			float i4 = getIntersectionArea(fieldLength - (wstep / 2 - (x - fieldLength / 2)), fieldLength - (hstep / 2 - (y - fieldLength / 2)));
			float factor = b.mass / fieldArea;
			
			points[0][0].density += i1 / cellArea * factor * (((wstep - x) * (hstep - y)) / (wstep * hstep));  
			points[1][0].density += i2 / cellArea * factor * (((hstep - y) * x) / (wstep * hstep));
			
			points[0][1].density += i3 / cellArea * factor * (((wstep - x) * y) / (wstep * hstep)); 
			points[1][1].density += i4 / cellArea * factor * ((x * y) / (wstep * hstep));
		}
		
		public void resetDensities() {
			points[0][0].density = 0;points[0][1].density = 0;
			points[1][0].density = 0;points[1][1].density = 0;
		}
		
		@Override
		public String toString() {
			String a = "";
			for (MeshPoint[] pr : points)
				for (MeshPoint p : pr)
					a += p.toString();
			return a;
		}
		
		/**
		 * Returns 0 unless both extents are positive, so an overlap that falls outside the cell
		 * adds nothing.
		 */
		private float getIntersectionArea(float x, float y) {
			if (x > 0 && y > 0)
				return x * y;
			return 0;
		} 
		
	}
 
	private class ScreenSquare {
		float x,y;
		Square square;
		
		public ScreenSquare(float x, float y, Square square) {
			this.x = x;
			this.y = y;
			this.square = square;
		}
		
		public void draw(GL10 gl) {
			square.draw(gl);
		}
		
	}
	
	private class MeshPoint {
		
		Vector2 pos;
		float density;
		
		public MeshPoint(float x, float y) {
			pos = VectorPool.pool.allocate(x, y);
			density = 0; 
		}
		
		@Override
		public String toString() {
			return pos != null ? pos.toString() : "[]";
		}
		
	}
	
	/**
	 * There are cellRes = mResolution - 1 cells per side; for example, 6 mesh points per side give
	 * 5 cells.
	 */
	private static int cellRes;
	private static int sideSquares;
	private static Cell[][] cells;
	private static MeshPoint[][] meshPoints;
	private static ScreenSquare[][] squares;
	private static float[][] xy;
	private static float wstep;
	private static float hstep;
	private static float squareLength;
	private static float cellArea;
	private static float fieldLength;
	private static float fieldArea;
	private static BiCubicSplineFirstDerivative spline; 
	private static int mResolution = 6;
	private static int mDrawResolution = 2;
	private static Cross cross;
	
	public ForcePM(int resolution) {
		super();
		mResolution = resolution;
	}
	
	public ForcePM() {
		super();
	}
 
	@Override
	public void initialize(float minX, float minY, float fieldWidth, float fieldHeight, boolean drawFields) {
		 
		// Example: with fieldWidth 100 and mResolution 6 this gives cellRes 5, wstep 20 and
		// fieldLength 10, which is half a cell width and is taken from the width only.
		cellRes = mResolution - 1;
		fieldLength = fieldWidth / (2 * cellRes);
		wstep = fieldWidth / cellRes;
		hstep = fieldHeight / cellRes;
		
		cellArea = wstep * hstep;
		fieldArea = fieldLength * fieldLength;
		cells = new Cell[cellRes][cellRes];
		float x0 = minX, y0 = minY, currentX = x0, currentY = y0;
		for (int i = 0; i < cellRes; i++) {
			currentY = y0;
			for (int j = 0; j < cellRes; j++) {
				// i steps in x and j steps in y, so the cell passed as left is the previous one in
				// y and the cell passed as down is the previous one in x, which matches the
				// corners the Cell constructor reuses.
				cells[i][j] = new Cell(currentX, currentY, wstep, hstep, j > 0 ? cells[i][j - 1] : null, i > 0 ? cells[i - 1][j] : null);
				currentY += hstep;
			}
			currentX += wstep;
		}
		meshPoints = getMeshPointMap(); 
		xy = getXYs();
		spline = new BiCubicSplineFirstDerivative();
		if (drawFields)
			initDraw(minX, minY, fieldWidth, fieldHeight);
		if (NBodyGame.displayMeshPoints)
			cross = new Cross(VectorPool.pool.allocate(0, 0));
	}
	
	private void initDraw(float minX, float minY, float fieldWidth, float fieldHeight) {
		
		// Example: 5 cells at draw resolution 2 give 10 squares per side; with a width of 100 each
		// square is 10 wide and the first centre is at minX + 5.
		sideSquares = cellRes * mDrawResolution;
		squareLength = fieldWidth / sideSquares;
		squares = new ScreenSquare[sideSquares][sideSquares];
		float cellWidth = fieldWidth / sideSquares, cellHeight = fieldHeight / sideSquares, ratio = cellHeight / cellWidth;
		float currentX = minX + cellWidth / 2, currentY = minY + cellHeight / 2;
		
		for (int i = 0; i < sideSquares; i++) {
			currentY = minY + cellHeight / 2;
			for (int j = 0; j < sideSquares; j++) {
				squares[i][j] = new ScreenSquare(currentX, currentY, new Square(ratio));
				currentY += cellHeight;
			}
			currentX += cellWidth;
		}
	}

	
	@Override 
	public void draw(GL10 gl) {
		ScreenSquare d;
		for (int i = 0; i < sideSquares; i++)
			for (int j = 0; j < sideSquares; j++) {
				d = squares[i][j];
				try {
					float x = spline.interpolate(d.x, d.y)[0],
							alpha = x > hmax ? 0.9f : new LinearInterpolator(new float[] {hmin, hmax}, new float[] {0.05f, 0.9f}).value(x);
					gl.glColor4f(0f, alpha, 0f, 1);
					gl.glTranslatef(d.x, d.y, 0);
					gl.glScalef(squareLength, squareLength, 1);
					d.square.draw(gl, GL10.GL_TRIANGLE_FAN);
					gl.glScalef(1.0f / squareLength, 1.0f / squareLength, 1);
					gl.glTranslatef(-d.x, -d.y, 0);
				} catch (Exception e) {}
			}
	}
	
	@Override 
	public void drawMeshPoints(GL10 gl) {	
		for (int i = 0; i < mResolution; i++)
			for (int j = 0; j < mResolution; j++) {
				cross.setPosition(meshPoints[i][j].pos);
				cross.draw(gl);
			}
	}
	
	
	@Override 
	public int getVectorsUsed() {
		// Counts one pooled vector for each mesh point.
		return mResolution * mResolution;
	}
	
	@Override
	public void calculateForces(FixedSizeArray<Body> bodies) {
		// The densities must be rebuilt before the spline is reset, or the spline would fit the
		// previous frame's densities.
		updateDensities(bodies);
		spline.reset(xy[0], xy[1], getDensities());
		Body b;
		for (int i = 0; i < bodies.mCount; i++) {
			b = bodies.get(i);
			b.treated = false;
			// If interpolation throws, the body gets no mesh force.
			try{
				float[] fd = spline.interpolate(b.pos.x, b.pos.y);
				float d = fd[0], mx = fd[1], my = fd[2];
				// interpolate returns value, x-gradient and y-gradient; the force points along the
				// gradient with magnitude 20·|value|, and the shared NBodyGame.fvec is overwritten
				// for each body.
				NBodyGame.fvec.set(mx, my).normalize().scale(20 * Math.abs(d));
				
				if (NBodyGame.currentEvent == NBodyGame.Event.REPEL && b.isMovable()) 
					b.force.add(getRepulsionForce(b));
					
				if (b.isMovable())
					b.force.add(NBodyGame.fvec);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Reads axis coordinates from the diagonal: on this rectangular grid, point [i][i] carries
	 * column i's x and row i's y.
	 */
	private float[][] getXYs() {
		float[][] xy = new float[2][mResolution];
		for (int i = 0; i < mResolution; i++) {
			MeshPoint mp = meshPoints[i][i];
			xy[0][i] = mp.pos.x;
			xy[1][i] = mp.pos.y;
		}
		return xy;
	}
	
	private float[][] getDensities() {
		float[][] densities = new float[mResolution][mResolution];
		for (int i = 0 ; i < mResolution; i++)
			for (int j = 0 ; j < mResolution; j++)
				densities[i][j] = meshPoints[i][j].density;
		return densities;
	}
	
	private MeshPoint[][] getMeshPointMap() {
		MeshPoint[][] map = new MeshPoint[mResolution][mResolution];
		for (int i = 0 ; i < cellRes; i++)
			for (int j = 0 ; j < cellRes; j++) {
				// Corners are shared objects, so keeping the first entry or overwriting it stores
				// the same point.
				map[i][j] = (map[i][j] == null) ? cells[i][j].points[0][0] : map[i][j];
				map[i + 1][j] = (map[i + 1][j] == null) ? cells[i][j].points[1][0] : map[i + 1][j];
				map[i][j + 1] = (map[i][j + 1] == null) ? cells[i][j].points[0][1] : map[i][j + 1];
				map[i + 1][j + 1] = (map[i + 1][j + 1] == null) ? cells[i][j].points[1][1] : map[i + 1][j + 1];
			}
		return map;
	}
	
	private Cell getCell(Body b) {
		// Example: with a boundary width of 100 and wstep 20, x = 60 gives index 5, which is
		// clamped to 4, so bodies outside the grid use the nearest edge cell.
		int i = (int) ((b.pos.x + NBodyGame.boundary.getWidth() / 2) / wstep), j = (int) ((b.pos.y + NBodyGame.boundary.getHeight() / 2) / hstep);
		i = i < 0 ? 0 : i > cellRes - 1 ? cellRes - 1 : i;
		j = j < 0 ? 0 : j > cellRes - 1 ? cellRes - 1 : j;
		return cells[i][j];
	}
	
	private void updateDensities(FixedSizeArray<Body> bodies) {
		// Densities accumulate with +=, so every cell is cleared first; shared corners are simply
		// zeroed more than once.
		for (int i = 0; i < cellRes; i++)
			for (int j = 0; j < cellRes; j++)
				cells[i][j].resetDensities();
		for (int k = 0; k < bodies.mCount; k++) {
			Body b = bodies.get(k);
			getCell(b).updateDensities(b);
		}
		
	 
	}
	
}
