/*
 * Holds one particle's values as read from or written to a particle element.
 */
package com.garmetra.core.xml;

/**
 * Particles generated from xml configuration
 */
public class ParticleBean {
	public boolean bh;
	public String starType;
	public float radius;
	public float mass;
	public int color;
	public float x;
	public float y;
	public float vx;
	public float vy;
}
