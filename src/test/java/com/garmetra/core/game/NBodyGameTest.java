/*
 * Exercises NBodyGame's gravity, touch repulsion, collision modes, edge handling, walls and mesh
 * force on small games built from beans. Each test fills a bean, builds a game through game(),
 * steps it with update and checks velocities, positions, masses and counts. Several tests change
 * the bean and build a fresh game to compare modes. NBodyGame keeps static state such as the
 * current event and the repel point, so calm resets the event after each test.
 */
package com.garmetra.core.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garmetra.core.geom.Vector2;
import com.garmetra.core.graph.RecordingGL;
import com.garmetra.core.graph.TextureHandler;
import com.garmetra.core.xml.ParticleBean;
import com.garmetra.core.xml.SimulationBean;
import com.garmetra.core.xml.WallBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the simulation, on games loaded from beans as a saved file loads them, with the
 * textures loaded so that bodies have their real size (a 3E9 star reaches 3.2 from its centre).
 */
@RunWith(RobolectricTestRunner.class)
public class NBodyGameTest {

	/**
	 * Only the force method, the collision mode and the strength vary between callers. bc and
	 * restore start true, and some tests turn them off later.
	 */
	private static SimulationBean bean(String forceMethod, String collisions, float gstrength) {
		SimulationBean b = new SimulationBean();
		b.dtscale = 1;
		b.bc = true;
		b.restore = true;
		b.collisions = collisions;
		b.showSparks = true;
		b.gstrength = gstrength;
		b.bgColor = 0xff000000;
		b.simAreaScreen = true;
		b.forceMethod = forceMethod;
		b.meshDensity = 5;
		b.ntail = 14;
		b.particleMass = 3E9f;
		b.friction = "NO";
		return b;
	}

	private static void add(SimulationBean b, String type, float x, float y, float vx, float vy, float mass) {
		ParticleBean p = new ParticleBean();
		p.starType = type;
		p.x = x;
		p.y = y;
		p.vx = vx;
		p.vy = vy;
		p.mass = mass;
		p.radius = 0.2f;
		b.particles.add(p);
	}

	/** A 320 x 470 screen game, joined as GameThread joins it; with no bean, the preferences' game. */
	private static NBodyGame game(SimulationBean b) {
		Context app = RuntimeEnvironment.getApplication();
		NBodyGame.setW(320);
		NBodyGame.setH(470);
		NBodyGame fromPrefs = new NBodyGame(app);
		// Textures are uploaded to a recording GL only to set their sizes, which the bodies' sizes
		// depend on.
		TextureHandler.loadAll(app, new RecordingGL().gl);
		NBodyGame game = NBodyGame.initSingleton(b == null ? fromPrefs : new NBodyGame(app, b));
		game.init(b);
		return game;
	}

	private static Body body(NBodyGame game, int i) {
		return game.bodies.get(i);
	}

	@After
	public void calm() {
		// Resets the static event so that a REPEL set by one test does not act in the next.
		NBodyGame.currentEvent = NBodyGame.Event.NONE;
	}

	@Test
	public void directGravityAttractsLikeBodiesAndRepelsStarFromAntistar() {
		SimulationBean b = bean("DIRECT", "NONE", 1.2f);
		add(b, "STAR", -50, 0, 0, 0, 1E11f);
		add(b, "STAR", 50, 0, 0, 0, 1E11f);
		NBodyGame game = game(b);
		// The two equal stars, 100 apart, pull each other in along x. Once the second is an
		// antistar, the test expects them to fly apart.
		game.update(10);
		assertTrue(body(game, 0).vel.x > 0);
		assertTrue(body(game, 1).vel.x < 0);

		b.particles.get(1).starType = "ANTISTAR";
		game = game(b);
		game.update(10);
		assertTrue(body(game, 0).vel.x < 0);
		assertTrue(body(game, 1).vel.x > 0);
	}

	@Test
	public void theDefaultStartKeepsMovingRoundTheBlackHole() {
		NBodyGame game = game(null);
		// 600 frames of 16 make about ten seconds, and the test passes while fewer than half of
		// the stars end within 10 of the black hole.
		for (int frame = 0; frame < 600; frame++)
			game.update(16);
		int caught = 0;
		for (int i = 0; i < game.bodies.mCount; i++)
			if (body(game, i) != game.blackHole && body(game, i).pos.distance(game.blackHole.pos) < 10)
				caught++;
		assertTrue(caught + " of 10 stars are caught", caught < 5);
	}

	@Test
	public void repelPushesBodiesAwayFromTheFinger() {
		SimulationBean b = bean("DIRECT", "NONE", 100);
		add(b, "STAR", -50, 0, 0, 0, 3E9f);
		add(b, "STAR", 50, 10, 0, 0, 3E9f);
		NBodyGame game = game(b);
		NBodyGame.currentEvent = NBodyGame.Event.REPEL;
		// The finger at (0, 10) is level with the second star at (50, 10), so its push is along x
		// alone and its y velocity stays 0.
		NBodyGame.repPos.set(0, 10);
		game.update(10);
		assertTrue(body(game, 0).vel.x < 0);
		assertTrue(body(game, 1).vel.x > 0);
		assertEquals(0, body(game, 1).vel.y, 1e-6);

		// each body is pushed once, however many others there are
		float alone = body(game, 0).vel.x;
		// A third star far below must not change the first star's push from the two-body run.
		// currentEvent is still REPEL here because it is static.
		add(b, "STAR", 0, -200, 0, 0, 3E9f);
		game = game(b);
		NBodyGame.repPos.set(0, 10);
		game.update(10);
		assertEquals(alone, body(game, 0).vel.x, 1e-6);
	}

	@Test
	public void elasticCollisionsBounceWithASparkAndMergersJoinTheBodies() {
		SimulationBean b = bean("DIRECT", "ELASTIC", 100);
		// Centres 6 apart are closer than two radii of 3.2, so the stars overlap at once. Equal
		// masses swap velocities, giving -1 and 1.
		add(b, "STAR", -3, 0, 1, 0, 3E9f);
		add(b, "STAR", 3, 0, -1, 0, 3E9f);
		NBodyGame game = game(b);
		game.update(1);
		assertEquals(2, game.bodies.mCount);
		assertEquals(-1, body(game, 0).vel.x, 1e-5);
		assertEquals(1, body(game, 1).vel.x, 1e-5);
		assertEquals(1, game.sparks.mCount);

		b.collisions = "MERGERS";
		game = game(b);
		game.update(1);
		// The momenta 3E9 and -3E9 cancel, so the merged body of 6E9 rests at the midpoint 0.
		assertEquals(1, game.bodies.mCount);
		assertEquals(6E9f, body(game, 0).mass, 1);
		assertEquals(0, body(game, 0).vel.length(), 1e-5);
		assertEquals(0, body(game, 0).pos.x, 1e-5);

		b.collisions = "NONE";
		game = game(b);
		game.update(1);
		assertEquals(2, game.bodies.mCount);
		assertEquals(1, body(game, 0).vel.x, 1e-5);

		// a chain of mergers over two frames keeps the total mass
		b.collisions = "MERGERS";
		b.particles.clear();
		// Four stars of 8E9 sit at -9, -3, 3 and 9, each 6 from the next, for a total of 3.2E10 in
		// whatever order they merge.
		for (int x = -9; x <= 9; x += 6)
			add(b, "STAR", x, 0, 0, 0, 8E9f);
		game = game(b);
		for (int frame = 0; frame < 2; frame++) {
			game.update(1);
			float mass = 0;
			for (int i = 0; i < game.bodies.mCount; i++)
				mass += body(game, i).mass;
			assertEquals(3.2E10f, mass, 1E5f);
		}
	}

	@Test
	public void theTopSpeedHoldsAndEdgesBounceWithBoundariesElseParticlesAreRestoredOrLeave() {
		SimulationBean b = bean("DIRECT", "NONE", 100);
		add(b, "STAR", 155, 0, 3, 0, 3E9f);
		NBodyGame game = game(b);
		game.update(5);
		// From 155 at speed 3 for 5 units, the star would reach 170. Instead it is placed at the
		// edge, 160 less its radius 3.2, with its velocity reversed.
		assertEquals(160 - 3.2f, body(game, 0).pos.x, 1e-4);
		assertEquals(-3, body(game, 0).vel.x, 1e-5);

		b.bc = false;
		game = game(b);
		game.update(5);
		assertEquals(1, game.bodies.mCount);
		// With bc off and restore on, the body that left is put back inside the boundary.
		assertTrue(NBodyGame.boundary.contains(body(game, 0).pos.x, body(game, 0).pos.y));

		// both leave in the same frame
		b.restore = false;
		add(b, "STAR", -155, 0, -3, 0, 3E9f);
		game = game(b);
		game.update(5);
		assertEquals(0, game.bodies.mCount);

		// a body shot faster than the top speed is held to it, and so stays in the box
		b.bc = true;
		b.particles.clear();
		// The speed of (6, 6), about 8.49, is expected to be held to maxVel on every frame.
		add(b, "STAR", 150, 5, 6, 6, 3E9f);
		game = game(b);
		for (int frame = 0; frame < 100; frame++) {
			game.update(1);
			assertEquals(game.maxVel, body(game, 0).vel.length(), 1e-4);
			assertTrue(NBodyGame.boundary.contains(body(game, 0).pos.x, body(game, 0).pos.y));
		}
	}

	@Test
	public void aLoadedBlackHoleKeepsItsPlaceInTheCentredWorld() {
		SimulationBean b = bean("DIRECT", "NONE", 1.2f);
		add(b, "BLACKHOLE", -40, -30, 0, 0, 8E11f);
		b.particles.get(0).bh = true;
		NBodyGame game = game(b);
		assertEquals(-40, game.blackHole.pos.x, 0);
		assertEquals(-30, game.blackHole.pos.y, 0);
	}

	@Test
	public void aWallTurnsABodyBack() {
		SimulationBean b = bean("DIRECT", "NONE", 100);
		add(b, "STAR", 10, 0, 3, 0, 3E9f);
		WallBean w = new WallBean();
		w.x1 = 20;
		w.y1 = -100;
		w.x2 = 20;
		w.y2 = 100;
		b.walls.add(w);
		NBodyGame game = game(b);
		game.update(5);
		// A step from 10 at speed 3 for 5 units would end at 25, past the wall at x = 20. The test
		// expects the star to stay at 10 with its velocity turned back.
		assertEquals(10, body(game, 0).pos.x, 0);
		assertTrue(body(game, 0).vel.x < 0);
	}

	@Test
	public void pmForcesPointToTheMass() {
		SimulationBean b = bean("PM", "NONE", 1.2f);
		// the heavy body's mass lands on the mesh points at x = 80; a star sits on either side
		add(b, "STATIC", 60, 60, 0, 0, 1E11f);
		add(b, "STAR", -10, 60, 0, 0, 3E9f);
		add(b, "STAR", 130, 60, 0, 0, 3E9f);
		NBodyGame game = game(b);
		game.update(1);
		Body heavy = body(game, 0);
		for (int i = 1; i < 3; i++) {
			Body star = body(game, i);
			assertTrue(star.vel.dot(heavy.pos.copy().sub(star.pos)) > 0);
		}
		// The static body is expected to stay at rest while the stars move.
		assertEquals(0, heavy.vel.length(), 0);

		// a star pushed past the mesh at a corner gets no mesh force but still moves
		add(b, "STAR", 150, 225, 3, 3, 3E9f);
		game = game(b);
		game.update(5);
		Body corner = body(game, 3);
		Vector2 outside = corner.pos.copy();
		// The test first confirms that the corner star is outside the boundary, then that one more
		// step still moves it.
		assertTrue(!NBodyGame.boundary.contains(outside.x, outside.y));
		game.update(5);
		assertTrue(corner.pos.distance(outside) > 0);
	}
}
