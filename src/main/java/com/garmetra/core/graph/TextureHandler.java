package com.garmetra.core.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import com.garmetra.core.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Registry of the textures, keyed by drawable id (or by a free slot for a texture read from a
 * file). It is static, so it keeps what earlier games allocated; a texture object is created once
 * and loaded again into each new GL context.
 */
public class TextureHandler {

	private static final Map<Integer, Texture> textures = new HashMap<Integer, Texture>();
	/**
	 * The ids that are drawables, loaded by loadAll.
	 */
	private static final Set<Integer> resources = new HashSet<Integer>();

	private static final int[] stars = { R.drawable.star, R.drawable.star2, R.drawable.star3 };
	private static final int[] antiStars = { R.drawable.antistar, R.drawable.antistar2, R.drawable.antistar3 };
	private static final int[] staticStars = { R.drawable.staticstar, R.drawable.staticstar2, R.drawable.staticstar3 };
	private static final int[] blackHoles = { R.drawable.bh, R.drawable.bh2 };

	public static void allocateTextures(int... resourceIds) {
		for (int id : resourceIds)
			allocateTexture(id, true);
	}

	/**
	 * @param fromResource whether id is a drawable that loadAll decodes; otherwise the slot is
	 *                     filled by loadTexture
	 */
	public static Texture allocateTexture(int id, boolean fromResource) {
		Texture t = textures.get(id);
		if (t == null) {
			t = new Texture();
			textures.put(id, t);
		}
		if (fromResource)
			resources.add(id);
		return t;
	}

	public static Texture getTexture(int id) {
		return textures.get(id);
	}

	public static Texture getStarTexture(int sprite) {
		return textures.get(stars[sprite]);
	}

	public static Texture getAntiStarTexture(int sprite) {
		return textures.get(antiStars[sprite]);
	}

	public static Texture getStaticStarTexture(int sprite) {
		return textures.get(staticStars[sprite]);
	}

	public static Texture getBhTexture(int bhSprite) {
		return textures.get(blackHoles[bhSprite]);
	}

	/**
	 * Decodes every allocated drawable at its own size, unscaled for the screen density, and uploads
	 * it into the context of gl.
	 */
	public static void loadAll(Context context, GL10 gl) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		for (int id : resources)
			load(gl, textures.get(id), BitmapFactory.decodeResource(context.getResources(), id, options));
	}

	/**
	 * Uploads the image file at path into slot id.
	 */
	public static void loadTexture(Context context, GL10 gl, String path, int id) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			Log.e("TextureHandler", "Could not read " + path);
		else
			load(gl, allocateTexture(id, false), bitmap);
	}

	private static void load(GL10 gl, Texture t, Bitmap bitmap) {
		int[] name = new int[1];
		gl.glGenTextures(1, name, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		t.mWidth = bitmap.getWidth();
		t.mHeight = bitmap.getHeight();
		t.mTextureName = name[0];
		t.mLoaded = true;
		bitmap.recycle();
	}
}
