/*
 * Carries the whole simulation configuration between the XML parser and the rest of the program:
 * each scalar field maps to one attribute of the simulation element.
 */
package com.garmetra.core.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Attributes -> simulation attributes Children 0 -> particles 1 -> walls
 */
public class SimulationBean {
	public int N;
	public float dtscale;
	public boolean bc;
	public String collisions;
	public int colorPolicy;
	public boolean showSparks;
	public float gstrength;
	public boolean accelerometer;
	public boolean restore;
	public int bgColor;
	public String bgImage;
	public boolean simAreaScreen;
	public int bhSprite;
	public boolean bh;
	public int starSprite;
	public String forceMethod;
	public boolean displayGrid;
	public boolean displayMeshPoints;
	public int meshDensity;
	public boolean showTail;
	public int ntail;
	public float particleMass;
	public String friction;
	/**
	 * Both lists start empty, so parseXml appends to them directly, and writeXml emits one child
	 * element per entry.
	 */
	public List<ParticleBean> particles = new ArrayList<ParticleBean>();
	public List<WallBean> walls = new ArrayList<WallBean>();

}
