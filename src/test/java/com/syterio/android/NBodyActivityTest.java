/*
 * Drives the main screen through Robolectric's activity lifecycle and checks, through NBodyGame's
 * singleton and static fields, what buttons, touches, menu items and file results do to the
 * running simulation. The helpers build single-pointer touches, drags and two-pointer pinches and
 * dispatch them to the views, so the activity's own listeners handle them. last and Body copy the
 * newest body's values for reading. start fills controller and activity, and finish tears down
 * whatever controller is still set. Preferences are written before start or before a restart, and
 * the assertions expect the next game built to follow them.
 */
package com.syterio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmetra.core.game.Body.StarType;
import com.garmetra.core.game.NBodyGame;
import com.garmetra.core.geom.Vector2;
import com.garmetra.core.xml.DomParser;
import com.garmetra.core.xml.SimulationBean;
import com.lamerman.FileDialog;
import com.syterio.android.prefs.CustomizeDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

/**
 * The main screen's jobs, through NBodyActivity as Robolectric starts it and touches sent to the
 * real listeners. The game thread runs throughout, so movement is checked over a short wait.
 */
@RunWith(RobolectricTestRunner.class)
public class NBodyActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by start. Tests that destroy the activity themselves set it back to null, so finish does
	 * not tear it down a second time.
	 */
	private ActivityController<NBodyActivity> controller;
	private NBodyActivity activity;

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void start() {
		controller = Robolectric.buildActivity(NBodyActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void finish() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0. x and y are raw view coordinates, which
		// the listeners turn into world positions.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, MotionEvent.ACTION_UP, 0, 0);
	}

	private void drag(float x1, float y1, float x2, float y2) {
		// Every drag goes to the GL surface view, where the tool listeners read it. A single move
		// between down and up is enough for these tests.
		View gl = activity.findViewById(R.id.glsurfaceview);
		touch(gl, MotionEvent.ACTION_DOWN, x1, y1);
		touch(gl, MotionEvent.ACTION_MOVE, x2, y2);
		touch(gl, MotionEvent.ACTION_UP, x2, y2);
	}

	/**
	 * Whether the first star moves during a wait longer than the paused thread's 0.5 s sleep.
	 */
	private static boolean moves() throws InterruptedException {
		// Reads body 1, which is the first star after the black hole at index 0 in the default
		// game.
		Vector2 p = NBodyGame.singleton().bodies.get(1).pos.copy();
		Thread.sleep(600);
		return NBodyGame.singleton().bodies.get(1).pos.distance(p) > 0;
	}

	private static boolean tinted(ImageButton b) {
		return b.getColorFilter() != null;
	}

	private static Body last() {
		NBodyGame g = NBodyGame.singleton();
		// Shot and loaded particles are read from index mCount - 1, so the newest body is taken to
		// be the last one. Body copies its values into final fields, so later steps on the game
		// thread leave the snapshot unchanged.
		return new Body(g.bodies.get(g.bodies.mCount - 1));
	}

	/** What a test reads of a body. */
	private static class Body {
		final float x, y, vx, mass;
		final String type;

		Body(com.garmetra.core.game.Body b) {
			x = b.pos.x;
			y = b.pos.y;
			vx = b.vel.x;
			mass = b.mass;
			// The type is read as the bean's string, such as STAR, ANTISTAR or STATIC, so the
			// tests can compare strings.
			type = b.exportToBean().starType;
		}
	}

	@Test
	public void startShowsTheControlsAndRunsARandomSimulationAroundABlackHole() throws Exception {
		start();
		for (int id : new int[] { R.id.glsurfaceview, R.id.shootButton, R.id.repelButton, R.id.wallButton,
				R.id.accelButton, R.id.tailButton, R.id.fpsButton, R.id.menuButton, R.id.velocitySeekbar })
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		// pan and reset camera only serve the large area
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.panButton).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.resetCameraButton).getVisibility());

		NBodyGame game = NBodyGame.singleton();
		// Ten random particles plus the black hole at index 0 make the 11 bodies.
		assertEquals(11, game.bodies.mCount);
		assertSame(game.blackHole, game.bodies.get(0));
		assertEquals(0, game.blackHole.pos.length(), 0);
		assertEquals(NBodyGame.ForceMethod.DIRECT, NBodyGame.forceMethod);
		assertTrue(moves());
	}

	@Test
	public void shootLaunchesParticlesAndCyclesStarAntistarStaticOnlyWithDirect() {
		start();
		ImageButton shoot = (ImageButton) activity.findViewById(R.id.shootButton);
		tap(shoot);
		assertTrue(tinted(shoot));
		int count = NBodyGame.singleton().bodies.mCount;
		// A drag from x 200 to x 250 at y 200 adds one body at the point where the finger is
		// lifted.
		drag(200, 200, 250, 200);
		assertEquals(count + 1, NBodyGame.singleton().bodies.mCount);
		Body shot = last();
		assertEquals("STAR", shot.type);
		// the game thread may have moved it a step or two
		assertEquals(250 - 160, shot.x, 5);
		// launched back towards the press, like a slingshot
		assertEquals(-1.5f, shot.vx, 0.05);
		assertTrue(shot.mass >= 3E9f);

		tap(shoot);
		// Each tap while shooting moves to the next particle type and shows it through the
		// button's drawable. The second tap gives antistars.
		assertEquals(R.drawable.shootanti, shadowOf(shoot.getDrawable()).getCreatedFromResId());
		drag(200, 200, 250, 200);
		assertEquals("ANTISTAR", last().type);
		// another tool and back starts again at stars, with their image
		tap(activity.findViewById(R.id.repelButton));
		tap(shoot);
		assertEquals(R.drawable.shoot, shadowOf(shoot.getDrawable()).getCreatedFromResId());
		drag(200, 200, 250, 200);
		assertEquals("STAR", last().type);
		// Starting again from stars, two more taps reach static particles, which are placed with
		// no speed.
		tap(shoot);
		tap(shoot);
		assertEquals(R.drawable.shootstatic, shadowOf(shoot.getDrawable()).getCreatedFromResId());
		drag(200, 200, 250, 200);
		assertEquals("STATIC", last().type);
		assertEquals(0, last().vx, 0);
		// A fourth tap, counted from stars, ends shooting: the image goes back to shoot, the tint
		// is removed and a drag adds nothing.
		tap(shoot);
		assertEquals(R.drawable.shoot, shadowOf(shoot.getDrawable()).getCreatedFromResId());
		assertFalse(tinted(shoot));
		count = NBodyGame.singleton().bodies.mCount;
		drag(200, 200, 250, 200);
		assertEquals(count, NBodyGame.singleton().bodies.mCount);

		// with PM the second tap ends shooting
		prefs().edit().putString("forceCalculator", "PM").commit();
		// The restart builds a new game under the PM setting written just before it.
		shadowOf(activity).clickMenuItem(R.id.item_restart);
		tap(shoot);
		tap(shoot);
		assertFalse(tinted(shoot));
		assertEquals(R.drawable.shoot, shadowOf(shoot.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void repelFollowsTheFingerWhileItIsDownAtAnyZoom() {
		prefs().edit().putString("simulationArea", "large").commit();
		start();
		ImageButton repel = (ImageButton) activity.findViewById(R.id.repelButton);
		tap(repel);
		assertTrue(tinted(repel));
		View gl = activity.findViewById(R.id.glsurfaceview);
		// The press at (100, 100) starts the repel event, and the move updates repPos. The event
		// lasts only while the finger stays down.
		touch(gl, MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(NBodyGame.Event.REPEL, NBodyGame.currentEvent);
		touch(gl, MotionEvent.ACTION_MOVE, 200, 300);
		// A screen point maps to world coordinates by subtracting 160 and 235, so (200, 300)
		// becomes (40, 65).
		assertEquals(200 - 160, NBodyGame.repPos.x, 0);
		assertEquals(300 - 235, NBodyGame.repPos.y, 0);
		touch(gl, MotionEvent.ACTION_UP, 200, 300);
		assertEquals(NBodyGame.Event.NONE, NBodyGame.currentEvent);

		// Pinching from 50 to 100 pixels apart doubles the zoom to 2. The single-finger UP
		// afterwards ends the gesture.
		pinch(gl, MotionEvent.ACTION_POINTER_2_DOWN, 50);
		pinch(gl, MotionEvent.ACTION_MOVE, 100);
		pinch(gl, MotionEvent.ACTION_POINTER_2_UP, 100);
		touch(gl, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(2, NBodyGame.zoom, 1e-5);
		touch(gl, MotionEvent.ACTION_DOWN, 200, 300);
		// At zoom 2 the same screen point lands at half the world offset, so (40, 65) becomes (20,
		// 32.5).
		assertEquals((200 - 160) / 2f, NBodyGame.repPos.x, 1e-5);
		assertEquals((300 - 235) / 2f, NBodyGame.repPos.y, 1e-5);
		touch(gl, MotionEvent.ACTION_UP, 200, 300);
		tap(repel);
		assertFalse(tinted(repel));
	}

	@Test
	public void wallToolDrawsAWallAlongTheDrag() {
		start();
		ImageButton wall = (ImageButton) activity.findViewById(R.id.wallButton);
		tap(wall);
		drag(60, 100, 260, 100);
		NBodyGame game = NBodyGame.singleton();
		assertEquals(1, game.walls.mCount);
		// pos holds the release point, 260 - 160 = 100 and 100 - 235 = -135. vel.x holds the press
		// point's x, 60 - 160 = -100.
		assertEquals(100, game.walls.get(0).pos.x, 0);
		assertEquals(-100, game.walls.get(0).vel.x, 0);
		assertEquals(-135, game.walls.get(0).pos.y, 0);
		// a second tool clears the first
		tap(activity.findViewById(R.id.shootButton));
		assertFalse(tinted(wall));
	}

	@Test
	public void panZoomAndResetStayWithinTheirLimits() {
		prefs().edit().putString("simulationArea", "large").commit();
		start();
		ImageButton pan = (ImageButton) activity.findViewById(R.id.panButton);
		// The large simulation area makes the pan button visible, unlike the default area in the
		// first test.
		assertEquals(View.VISIBLE, pan.getVisibility());
		tap(pan);
		drag(300, 200, 100, 200);
		// The pan follows the finger: a 200-pixel drag to the left moves the pan by +200.
		assertEquals(200, NBodyGame.camera.getPan().x, 0);
		for (int i = 0; i < 8; i++)
			drag(300, 200, 0, 200);
		// Eight more 300-pixel drags would take the pan to 200 + 2400 = 2600, but it stops at
		// 1500.
		assertEquals(1500, NBodyGame.camera.getPan().x, 0);

		View gl = activity.findViewById(R.id.glsurfaceview);
		pinch(gl, MotionEvent.ACTION_POINTER_2_DOWN, 50);
		pinch(gl, MotionEvent.ACTION_MOVE, 100);
		// Zoom is the ratio of the current finger distance to the starting distance of 50, so 100
		// / 50 = 2.
		assertEquals(2, NBodyGame.zoom, 1e-5);
		pinch(gl, MotionEvent.ACTION_MOVE, 300);
		// The test expects a ratio of 300 / 50 = 6 to be held at maxScale, and 11 / 50 = 0.22 to
		// be held at minScale.
		assertEquals(NBodyGame.maxScale, NBodyGame.zoom, 0);
		pinch(gl, MotionEvent.ACTION_MOVE, 11);
		assertEquals(NBodyGame.minScale, NBodyGame.zoom, 0);
		pinch(gl, MotionEvent.ACTION_POINTER_2_UP, 11);
		touch(gl, MotionEvent.ACTION_UP, 0, 0);

		// Reset brings the zoom back to 1 and the pan back to the origin.
		tap(activity.findViewById(R.id.resetCameraButton));
		assertEquals(1, NBodyGame.zoom, 0);
		assertEquals(0, NBodyGame.camera.getPan().length(), 0);
	}

	/** A two-finger event with the fingers the given distance apart. */
	private static void pinch(View v, int action, float distance) {
		// Two pointers, with ids 0 and 1, sit on the same y: the first at x 100 and the second at
		// 100 + distance. The action is passed as given, so POINTER_2_DOWN starts the pinch and
		// POINTER_2_UP ends it.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		props[1].id = 1;
		coords[0].x = 100;
		coords[1].x = 100 + distance;
		// Pointer count 2 and precision 1 in x and y. Meta state, buttons, device, edge flags,
		// source and flags are all zero.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void accelerometerButtonTogglesTheTiltThatPullsTheParticles() throws Exception {
		// no gravity, and the large area, so that no edge turns a particle back
		prefs().edit().putInt("chooseBh", 2).putString("gStrength", "100").putString("simulationArea", "large").commit();
		// A shadow accelerometer is registered before start, so one exists when the activity
		// starts.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		start();
		ImageButton accel = (ImageButton) activity.findViewById(R.id.accelButton);
		tap(accel);
		assertTrue(NBodyGame.accelerometer);
		assertTrue(tinted(accel));
		// A reading of 300 along x. After 300 ms, every body's x velocity is expected to be
		// negative.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 300, 0, 0 }).build());
		Thread.sleep(300);
		NBodyGame game = NBodyGame.singleton();
		for (int i = 0; i < game.bodies.mCount; i++)
			assertTrue(game.bodies.get(i).vel.x < 0);
		tap(accel);
		assertFalse(NBodyGame.accelerometer);
		assertFalse(tinted(accel));
	}

	@Test
	public void tailButtonTogglesTheTrailsAndBothTogglesShowTheirStateAfterARecreate() {
		start();
		ImageButton tail = (ImageButton) activity.findViewById(R.id.tailButton);
		assertTrue(NBodyGame.showTrail);
		assertTrue(tinted(tail));
		tap(tail);
		assertFalse(NBodyGame.showTrail);
		assertFalse(tinted(tail));
		// The accelerometer is switched on before the recreate, so both toggles can be seen to
		// keep their state and their tint.
		tap(activity.findViewById(R.id.accelButton));

		// recreate replaces the activity instance, so every view is looked up again from the new
		// one.
		controller.recreate();
		activity = controller.get();
		tail = (ImageButton) activity.findViewById(R.id.tailButton);
		ImageButton accel = (ImageButton) activity.findViewById(R.id.accelButton);
		assertFalse(NBodyGame.showTrail);
		assertFalse(tinted(tail));
		assertTrue(NBodyGame.accelerometer);
		assertTrue(tinted(accel));
		tap(accel);
		tap(tail);
		assertTrue(NBodyGame.showTrail);
		assertTrue(tinted(tail));
	}

	@Test
	public void fpsButtonShowsTheInfoRefreshedEverySecond() {
		start();
		View fps = activity.findViewById(R.id.fpsButton);
		TextView count = (TextView) activity.findViewById(R.id.ncount);
		tap(fps);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fps).getVisibility());
		// idle runs the posted refresh so the count text gets filled. The default game gives 10
		// particles, without counting the black hole.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10 particles", count.getText().toString());
		shadowOf(activity).clickMenuItem(R.id.item_restart);
		prefs().edit().putInt("particleCount", 4).commit();
		shadowOf(activity).clickMenuItem(R.id.item_restart);
		// A second of idling lets the once-a-second refresh pick up the restarted game with 4
		// particles.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("4 particles", count.getText().toString());
		tap(fps);
		assertEquals(View.INVISIBLE, count.getVisibility());

		// a destroyed screen is refreshed no more
		tap(fps);
		controller.pause().stop().destroy();
		controller = null;
		// The text is cleared by hand: any refresh still running after destroy would write it
		// again within the two seconds.
		count.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("", count.getText().toString());
	}

	@Test
	public void speedSeekBarSetsTheSpeedAtOnceAndIsKeptForTheNextStart() {
		start();
		SeekBar speed = (SeekBar) activity.findViewById(R.id.velocitySeekbar);
		// The bar starts at 15. Progress 40 gives a dtscale of 0.4, and decodeDtscale turns that
		// scale back into progress 40.
		assertEquals(15, speed.getProgress());
		speed.setProgress(40);
		assertEquals(0.4f, NBodyGame.singleton().dtscale, 1e-6);
		assertEquals(40, NBodyGame.decodeDtscale(NBodyGame.singleton().dtscale));
		controller.pause().stop().destroy();
		controller = null;
		// By the time the activity is destroyed, the progress is stored as simVelocity, and the
		// next start reads it back into both the bar and dtscale.
		assertEquals(40, prefs().getInt("simVelocity", 0));
		start();
		assertEquals(40, ((SeekBar) activity.findViewById(R.id.velocitySeekbar)).getProgress());
		assertEquals(0.4f, NBodyGame.singleton().dtscale, 1e-6);
	}

	@Test
	public void restartStartsANewSimulationFromThePreferences() {
		start();
		NBodyGame first = NBodyGame.singleton();
		// chooseBh 2 gives a game with no black hole, so the five particles are all the bodies.
		prefs().edit().putInt("particleCount", 5).putInt("chooseBh", 2).commit();
		shadowOf(activity).clickMenuItem(R.id.item_restart);
		NBodyGame game = NBodyGame.singleton();
		// The restart replaces the singleton with a new game object.
		assertNotEquals(first, game);
		assertEquals(5, game.bodies.mCount);
		assertFalse(game.bh);
		for (int i = 0; i < game.bodies.mCount; i++)
			assertNotEquals("BLACKHOLE", game.bodies.get(i).exportToBean().starType);
	}

	@Test
	public void aboutPausesTheGameUntilItCloses() throws Exception {
		start();
		// While the about dialog shows, the stars are expected to stay still.
		shadowOf(activity).clickMenuItem(R.id.item_about);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CustomizeDialog);
		assertTrue(dialog.isShowing());
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.about_info)).getText().toString());
		assertFalse(moves());
		// Clicking its about view closes it. The idle lets the dismissal run before the checks.
		dialog.findViewById(R.id.about).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(moves());
	}

	@Test
	public void pauseStopsTheGameAndLeavingEndsTheThreadAndReleasesTheWakeLock() throws Exception {
		// enough particles that a pause lands in the middle of a step
		prefs().edit().putInt("particleCount", NBodyGame.maxBodies).commit();
		start();
		// gameThread is private, so it is read by reflection to follow its state and whether it is
		// still alive.
		Field field = NBodyActivity.class.getDeclaredField("gameThread");
		field.setAccessible(true);
		GameThread thread = (GameThread) field.get(activity);
		// The wake lock is held while the simulation runs, and is released both on pause and on
		// destroy.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Thread.sleep(200);
		// as a restart pauses before it builds the new game: no step goes on after it
		thread.setState(GameThread.STATE_PAUSE);
		NBodyGame game = NBodyGame.singleton();
		// Every x is recorded and compared again after 100 ms: none may change once STATE_PAUSE is
		// set.
		float[] xs = new float[game.bodies.mCount];
		for (int i = 0; i < xs.length; i++)
			xs[i] = game.bodies.get(i).pos.x;
		Thread.sleep(100);
		for (int i = 0; i < xs.length; i++)
			assertEquals(xs[i], game.bodies.get(i).pos.x, 0);
		// The activity's pause stops movement and releases the lock. resume brings both back.
		controller.pause();
		assertFalse(moves());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		assertTrue(moves());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop().destroy();
		controller = null;
		// Destroy ends the thread outright rather than only pausing it.
		assertFalse(thread.isAlive());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// a screen made again from its saved state waits for its resume
		controller = Robolectric.buildActivity(NBodyActivity.class).create(new Bundle());
		thread = (GameThread) field.get(controller.get());
		assertFalse(thread.isStateRunning());
		controller.start().resume();
		assertTrue(thread.isStateRunning());
	}

	@Test
	public void theGameThreadStepsForwardFromItsFirstFrame() throws Exception {
		// A thread made by hand, with no activity. Surface size, the running flag and doStart are
		// all set before start. setRunning(false) and join then stop it before its bodies are
		// read.
		GameThread thread = new GameThread(RuntimeEnvironment.getApplication(), new Handler(), null);
		thread.setSurfaceSize(320, 470);
		thread.setRunning(true);
		thread.doStart();
		thread.start();
		Thread.sleep(20);
		thread.setRunning(false);
		thread.join();
		NBodyGame game = NBodyGame.singleton();
		for (int i = 0; i < game.bodies.mCount; i++)
			assertTrue(game.bodies.get(i).angle >= 0);
	}

	@Test
	public void saveAndLoadBringBackTheParticlesWallsSpeedAndToggles() throws Exception {
		start();
		NBodyGame game = NBodyGame.singleton();
		// A static particle at (30, 40) with zero velocity becomes the last body, so last() finds
		// it again after the load.
		game.addParticle(new Vector2(30, 40), new Vector2(), StarType.STATIC);
		tap(activity.findViewById(R.id.wallButton));
		drag(60, 100, 260, 100);
		((SeekBar) activity.findViewById(R.id.velocitySeekbar)).setProgress(53);
		tap(activity.findViewById(R.id.tailButton));

		shadowOf(activity).clickMenuItem(R.id.item_savexml);
		// Saving asks a FileDialog for a path with SELECTION_MODE 0. Loading below uses 1.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FileDialog.class.getName(), request.getComponent().getClassName());
		assertEquals(0, request.getIntExtra("SELECTION_MODE", -1));
		File file = new File(tmp.getRoot(), "sim");
		// The returned path has no extension, yet the file written is sim.xml, as both the message
		// and the parse show.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
		assertEquals("Simulation saved to sim.xml", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		int count = game.bodies.mCount;
		SimulationBean saved = new DomParser().parseXml(new File(tmp.getRoot(), "sim.xml"));
		assertEquals(count, saved.particles.size());

		((SeekBar) activity.findViewById(R.id.velocitySeekbar)).setProgress(70);
		tap(activity.findViewById(R.id.tailButton));
		shadowOf(activity).clickMenuItem(R.id.item_loadxml);
		request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(1, request.getIntExtra("SELECTION_MODE", -1));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", new File(tmp.getRoot(), "sim.xml").getPath()));
		assertEquals("Simulation loaded successfully from sim.xml",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The test pauses and resumes before reading the singleton, and expects the loaded game to
		// be in place by then.
		controller.pause().resume();

		NBodyGame loaded = NBodyGame.singleton();
		assertNotEquals(game, loaded);
		assertEquals(count, loaded.bodies.mCount);
		Body statik = last();
		assertEquals("STATIC", statik.type);
		assertEquals(30, statik.x, 0);
		assertEquals(40, statik.y, 0);
		assertEquals(1, loaded.walls.mCount);
		assertEquals(100, loaded.walls.get(0).pos.x, 0);
		assertEquals(53, ((SeekBar) activity.findViewById(R.id.velocitySeekbar)).getProgress());
		assertFalse(NBodyGame.showTrail);
		assertFalse(tinted((ImageButton) activity.findViewById(R.id.tailButton)));
		tap(activity.findViewById(R.id.tailButton));

		// saving the loaded simulation works too
		shadowOf(activity).clickMenuItem(R.id.item_savexml);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", new File(tmp.getRoot(), "again.xml").getPath()));
		// The file is parsed to check that the loaded game saves every one of its bodies again.
		assertEquals(count, new DomParser().parseXml(new File(tmp.getRoot(), "again.xml")).particles.size());
	}

	@Test
	public void aMalformedFileFailsToLoadAndLeavesTheSimulationAlone() throws Exception {
		start();
		NBodyGame game = NBodyGame.singleton();
		File bad = tmp.newFile("bad.xml");
		try (FileWriter w = new FileWriter(bad)) {
			// N is not a number, so parsing this file fails.
			w.write("<simulation N=\"ten\"><particles/><walls/></simulation>");
		}
		shadowOf(activity).clickMenuItem(R.id.item_loadxml);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", bad.getPath()));
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Loading of bad.xml failed", shadowOf(message).getMessage());
		// Even across a pause and resume the singleton stays the same game object, so a failed
		// load changes nothing.
		controller.pause().resume();
		assertSame(game, NBodyGame.singleton());
	}
}
