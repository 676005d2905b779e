package com.garmetra.core.graph;

/**
 * A GL texture: its size in pixels and its GL name, set once it is loaded into a context.
 */
public class Texture {

	public int mWidth;
	public int mHeight;
	public int mTextureName;
	boolean mLoaded = false;

	public boolean isLoaded() {
		return mLoaded;
	}
}
