package com.garmetra.core.util;

/**
 * Locks shared by the game thread and the GL thread.
 */
public class Locks {

	public static final Locks l = new Locks();

	/**
	 * Held while the body list is drawn or changed.
	 */
	public final Object renderLockBody = new Object();
}
