/*
 * Keeps one square Grid per requested size in a shared static map, building it on first request.
 * When the static useVerts flag is false, no grid is built and null is returned.
 */
package com.garmetra.core.graph;

import java.util.HashMap;
import java.util.Map;

public class GridHandler {

	public static Map<Integer, Grid> grids = new HashMap<Integer, Grid>();
	public static boolean useVerts;
	public static boolean useHardwareBuffers;
	
	public static Grid getGrid(int size) {
		if(!useVerts) {
			return null;
		}
		
		// A size never seen before is built once and stored, so later calls return the same
		// instance.
		if(!grids.containsKey(size)) {
			Grid grid = createGrid(size);
			grids.put(size, grid);
			return grid;
		}
		
		return grids.get(size);
	}
	
	private static Grid createGrid(int width, int height) {
		Grid grid = new Grid(2, 2, false);
		grid.set(0, 0, 0, 0, 0, 0, 1, null);
		grid.set(1, 0, width, 0, 0, 1, 1, null);
		grid.set(0, 1, 0, height, 0, 0, 0, null);
		grid.set(1, 1, width, height, 0, 1, 0, null);
		return grid;
	}
	
	private static Grid createGrid(int size) {
		return GridHandler.createGrid(size, size);
	}
	
}
