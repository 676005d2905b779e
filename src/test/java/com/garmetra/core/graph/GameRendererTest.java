package com.garmetra.core.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.garmetra.core.game.NBodyGame;
import com.syterio.android.NBodyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import javax.microedition.khronos.opengles.GL10;

/**
 * A frame of the running app, drawn by a renderer made as NBodyActivity makes it. Robolectric has
 * no GL, so the renderer's callbacks are called with a GL10 that records what is drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRendererTest {

	private static RecordingGL frame() {
		Context app = RuntimeEnvironment.getApplication();
		GameRenderer renderer = new GameRenderer(app, 320, 470);
		renderer.setVertMode(true, true);
		RecordingGL gl = new RecordingGL();
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, 320, 470);
		renderer.onDrawFrame(gl.gl);
		return gl;
	}

	@Test
	public void aFrameLoadsTheTexturesAndDrawsBoundsBodiesAndTrails() throws Exception {
		ActivityController<NBodyActivity> main = Robolectric.buildActivity(NBodyActivity.class).setup();
		Thread.sleep(200);
		RecordingGL gl = frame();
		Texture star = TextureHandler.getStarTexture(0);
		assertTrue(star.isLoaded());
		assertEquals(64, star.mWidth);
		assertEquals(64, star.mHeight);
		assertEquals(12, gl.count("glGenTextures"));
		int bodies = NBodyGame.singleton().bodies.mCount;
		assertEquals(1, gl.count("glDrawArrays:" + GL10.GL_LINE_LOOP));
		assertEquals(bodies, gl.count("glDrawElements:" + GL10.GL_TRIANGLES));
		assertTrue(gl.count("glDrawArrays:" + GL10.GL_LINES) >= bodies);

		// PM draws its grid of 8 x 8 squares and a cross on each of the 5 x 5 mesh points
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("forceCalculator", "PM").commit();
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(NBodyActivity.class).setup();
		// the grid's shades come from the densities of the game thread's first step
		Thread.sleep(200);
		gl = frame();
		bodies = NBodyGame.singleton().bodies.mCount;
		assertEquals(64, gl.count("glDrawArrays:" + GL10.GL_TRIANGLE_FAN));
		assertEquals(bodies + 25, gl.count("glDrawElements:" + GL10.GL_TRIANGLES));
		main.pause().stop().destroy();
	}

	@Test
	public void aTurnedSurfaceGetsAProjectionOfItsOwnSize() {
		ActivityController<NBodyActivity> main = Robolectric.buildActivity(NBodyActivity.class).setup();
		GameRenderer renderer = new GameRenderer(RuntimeEnvironment.getApplication(), 320, 470);
		RecordingGL gl = new RecordingGL();
		renderer.onSurfaceChanged(gl.gl, 470, 320);
		assertEquals(1, gl.count("glOrthof:-235.0"));
		main.pause().stop().destroy();
	}
}
