/*
 * Holds the element names that the parser subclasses share, so reading and writing use the same
 * tags.
 */
package com.garmetra.core.xml;

public abstract class BaseParser implements IParser {

	static final String TAG_SIMULATION = "simulation";
	static final String TAG_PARTICLES = "particles";
	static final String TAG_PARTICLE = "particle";
	static final String TAG_WALLS = "walls";
	static final String TAG_WALL = "wall";
}
