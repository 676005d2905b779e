package com.garmetra.core.util;

import java.util.Random;

public class Constants {

	/**
	 * Shared random generator for positions and colours.
	 */
	public static final Random rng = new Random();

	/**
	 * Softening added to the distance term of the gravity law, so that two bodies at the same
	 * point do not get an infinite force: a length of 10, about a star's size on screen, keeps the
	 * pull near a black hole within what a capped step can turn round.
	 */
	public static final float eps2 = 100.0f;
}
