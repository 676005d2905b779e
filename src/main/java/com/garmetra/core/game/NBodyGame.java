/*
 * Keeps the whole state of a gravity simulation and advances it frame by frame. A constructor
 * copies settings from a SimulationBean, either built from shared preferences or passed in, into
 * mostly static fields that other classes read. init() then sizes the simulation area, picks the
 * force calculator, sizes the vector and polygon pools and fills the body and wall lists. update()
 * computes forces, integrates velocities and positions, resolves collisions by the chosen policy
 * and ages sparks, and onTouch() turns gestures into zoom, pan, new particles, a repel point or
 * new walls. The required order is constructor, then setW/setH, then init(), before any update()
 * or onTouch(); any change to the body list happens under Locks.l.renderLockBody.
 */
package com.garmetra.core.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;

import com.garmetra.core.R;
import com.garmetra.core.game.Body.StarType;
import com.garmetra.core.geom.Rectangle;
import com.garmetra.core.geom.Vector2;
import com.garmetra.core.graph.TextureHandler;
import com.garmetra.core.util.Constants;
import com.garmetra.core.util.FixedSizeArray;
import com.garmetra.core.util.Locks;
import com.garmetra.core.util.PolygonPool;
import com.garmetra.core.util.VectorPool;
import com.garmetra.core.util.math.LinearInterpolator;
import com.garmetra.core.xml.ParticleBean;
import com.garmetra.core.xml.SimulationBean;
import com.garmetra.core.xml.WallBean;

/**
 * This class manages the bodies and the algorithms. It also stores the game
 * parameters. The NBodyGame singleton encapsulates the game state and it also
 * manages the game logic.
 */
public class NBodyGame {

	/**
	 * Set only through initSingleton; neither constructor assigns it, so singleton() returns null
	 * until a caller registers an instance.
	 */
	private static NBodyGame singleton;

	/**
	 * Side of the square area used when the simulation is not confined to the screen; init()
	 * copies it or the screen size into boundaryW and boundaryH.
	 */
	public static final int boundaryBigSide = 3000;
	public static int boundaryW = boundaryBigSide, boundaryH = boundaryBigSide;

	public FixedSizeArray<Body> bodies;
	public FixedSizeArray<Sparks> sparks;
	public FixedSizeArray<Wall> walls;

	public static final float rotForceModulus = .45f;
	/**
	 * Caps N from the bean and the number of bodies that touch shooting can add, and is the
	 * minimum capacity of the body array.
	 */
	public static final int maxBodies = 800;
	public static final float minScale = 0.2f;
	public static final float maxScale = 3.0f;

	public static final int maxSparks = 40;
	public static final int maxWalls = 50;
	/**
	 * Upper limit on the launch speed of a particle shot by a touch drag.
	 */
	private static final float vmax = 300.0f;

	/**
	 * Multiplies the elapsed milliseconds in update(); computeDtscale maps a 0..100 preference
	 * slider onto 0..1.
	 */
	public float dtscale;

	/**
	 * Half the smaller screen side, set in init(); passed to setRotationForce, which ignores it.
	 */
	public float r;
	public static Rectangle boundary;

	/**
	 * The strength of the gravitational force for the acceleration due to
	 * gravity the particles also move when the Accelerometer is sending
	 * sensor_events.
	 */
	public static double gstrength;

	/**
	 * friction is mapped to frictionScalar by setFriction; the scalar is speed removed per unit of
	 * scaled time for bodies that did not collide.
	 */
	public static Friction friction = Friction.NONE;
	public static float frictionScalar = 0;
	/**
	 * View parameters
	 */
	public static float zoom;
	/**
	 * Screen width and height
	 */
	public static int w, h;
	/**
	 * Allocated at (0,0) in init(); serves as the rotation centre for new random stars and as the
	 * default black hole position.
	 */
	public static Vector2 centre;
	/**
	 * For camera control
	 */
	public static Event currentEvent = Event.NONE;

	public static Background background;

	/**
	 * Touches
	 */
	public static Vector2 repPos;

	/**
	 * Sparks
	 */
	public static boolean showSparks = true;

	/**
	 * Sound
	 */
	public static boolean sound = false;

	/**
	 * Initialization flag
	 */
	public boolean initialized = false;

	/**
	 * Trails
	 */
	public static boolean showTrail = true;
	public static int ntail = 60;

	/**
	 * Simulation area
	 */
	public boolean simAreaScreen = false;

	/**
	 * Only read when bc is false: true respawns a body that leaves the boundary, false removes it.
	 */
	private static boolean restore = true;

	/**
	 * Vectors for performing calculations (no allocation)
	 */
	public static Vector2 un, ut, aux, fvec;

	/**
	 * When true, moving bodies are clamped inside the boundary and their velocity mirrored at the
	 * edge; when false restore decides what happens.
	 */
	private boolean bc = true;
	/**
	 * Black hole parameters
	 */
	public boolean bh = true;

	/**
	 * Collision policy defines how particles collide.
	 */
	public static CollisionPolicy collisions = CollisionPolicy.NONE;

	/**
	 * Force method defines the implementation of the force calculator.
	 */
	public static ForceMethod forceMethod = ForceMethod.PM;
	public static boolean displayGrid = true;
	public static boolean displayMeshPoints = true;
	/**
	 * Preference value plus 3; init() adds 3 more for the large area before building ForcePM.
	 */
	public static int meshDensity = 5;

	public static IForceCalculator forceCalculator;

	/**
	 * Number of random stars created when init() gets no bean, clamped by initializeFromBean.
	 */
	public int N = 0;

	/**
	 * Finger spacing at the last accepted zoom step; each ACTION_MOVE scales zoom by the ratio to
	 * it.
	 */
	float oldDist = 0;

	public Body blackHole;

	/**
	 * Latest accelerometer x and y readings, stored only while accelerometer is enabled and
	 * applied as an extra acceleration in update().
	 */
	private static float gx = 0.0f, gy = 0.0f;

	public static boolean accelerometer = false;

	/**
	 * Speed cap for movable bodies applied after each velocity step; zero or less disables the
	 * cap.
	 */
	public float maxVel = 3.0f;

	/**
	 * Default values
	 */
	public static float bgRed = 0.0f, bgGreen = 0.0f, bgBlue = 0.0f,
			bgAlpha = 1.0f;

	public static int starSprite = 0;
	public static int bhSprite = 0;

	/**
	 * Bean the game was built from; the setters mirror changes into it and exportToSimulationBean
	 * refills and returns it.
	 */
	private SimulationBean sb = null;

	public static float particleMass = 3E9f;

	public static String bgImage = null;

	/**
	 * Half the boundary width and height, recomputed on each pan touch and used to limit how far
	 * the camera can move.
	 */
	public float panBoundX, panBoundY;

	/**
	 * Drag trackers: charge records start and current point while shooting, wall records the two
	 * ends of a wall being drawn.
	 */
	public EventMotion wall, charge;

	public static ParticleSizeIndicator sizeIndicator;

	/**
	 * Builds the bean from the default shared preferences, loads it and allocates textures,
	 * including the second and third star variants; SoundManager is started only if sound is
	 * enabled.
	 */
	@SuppressWarnings("unchecked")
	public NBodyGame(Context context) {

		// Create new simulation from preferences
		sb = getBeanFromPrefs(PreferenceManager
				.getDefaultSharedPreferences(context));
		initializeFromBean(sb);

		TextureHandler.allocateTextures(R.drawable.star, R.drawable.antistar,
				R.drawable.staticstar, R.drawable.star2, R.drawable.antistar2,
				R.drawable.staticstar2, R.drawable.star3, R.drawable.antistar3,
				R.drawable.staticstar3, R.drawable.bh, R.drawable.bh2, R.drawable.cross);
		TextureHandler.allocateTexture(Background.BG_TEXTURE_ID, false);

		if (sound)
			SoundManager.init(context);
	}

	/**
	 * Same as the preference constructor but keeps the given bean and allocates a smaller texture
	 * set without the star variants.
	 */
	public NBodyGame(Context context, SimulationBean sb) {
		// Create new simulation from the given bean
		this.sb = sb;
		initializeFromBean(sb);

		TextureHandler.allocateTextures(R.drawable.star, R.drawable.antistar,
				R.drawable.staticstar, R.drawable.bh, R.drawable.bh2,
				R.drawable.cross);
		TextureHandler.allocateTexture(Background.BG_TEXTURE_ID, false);

		if (sound)
			SoundManager.init(context);
	}

	/**
	 * update simulation size when a new surface is initialised
	 * 
	 * @param sb
	 *            the simulation to load, or null for a random one
	 */
	public void init(SimulationBean sb) {

		// Integer division before assignment: w=1080, h=1920 gives r=540.
		r = Math.min(w, h) / 2;

		if (simAreaScreen) {
			boundaryW = w;
			boundaryH = h;
		} else {
			boundaryW = boundaryBigSide;
			boundaryH = boundaryBigSide;
		}

		// Centres the area on the origin: a 3000 side gives x from -1500 with width 3000, so body
		// coordinates are relative to the centre.
		boundary = new Rectangle(-boundaryW / 2, -boundaryH / 2, boundaryW,
				boundaryH);

		// DIRECT is the only method with its own calculator; PM and P3M both use ForcePM, with a
		// finer mesh parameter when the area is the large square.
		if (forceMethod == ForceMethod.DIRECT) {
			forceCalculator = new ForceDirect();
		} else if (simAreaScreen) {
			forceCalculator = new ForcePM(meshDensity);
		} else {
			forceCalculator = new ForcePM(meshDensity + 3);
		}

		// The pool must cover the calculator's vectors plus a fixed margin, since every
		// VectorPool.allocate call below and in later frames draws from it.
		int totalVectors = forceCalculator.getVectorsUsed() + 3440 + 100;
		VectorPool.initVectorPool(totalVectors);
		PolygonPool.initPolygonPool(maxSparks);
		forceCalculator.initialize(boundary.getX(), boundary.getY(),
				boundary.getWidth(), boundary.getHeight(), displayGrid);

		sparks = new FixedSizeArray<Sparks>(maxSparks);
		// Capacity is the larger of the bean's particle count and maxBodies, so a saved scene with
		// more than 800 particles still fits.
		bodies = new FixedSizeArray<Body>(sb != null ? Math.max(
				sb.particles.size(), maxBodies) : maxBodies);
		walls = new FixedSizeArray<Wall>(maxWalls);

		un = new Vector2();
		ut = new Vector2();
		aux = new Vector2();
		repPos = new Vector2();
		centre = new Vector2();
		fvec = new Vector2();

		// Must run after the pools and centre exist, because it allocates pooled vectors and
		// places the black hole at centre.
		initBodiesAndWalls(sb);
		background = new Background(new Vector2(0, 0));

		charge = new EventMotion(new Vector2(0, 0), new Vector2(0, 0),
				0.5f, 0.5f, 0.1f, 1f);
		wall = new EventMotion(new Vector2(0, 0), new Vector2(0, 0), 0.54f,
				0.352f, 0.168f, 1f);

		sizeIndicator = new ParticleSizeIndicator(w, h);

		// Resets zoom to 1 and recentres the camera on every init().
		initCamera();

		System.gc();
		initialized = true;
	}

	/**
	 * Initialize the bodies and walls. If sb is null a random initial condition
	 * will be computed.
	 * 
	 * @param sb
	 */
	private void initBodiesAndWalls(SimulationBean sb) {

		// Holding the render lock keeps the renderer from drawing a half-filled body list.
		synchronized (Locks.l.renderLockBody) {

			if (sb == null) {
				/**
				 * Black hole at center
				 */
				if (bh) {
					// Default black hole: fixed mass 8e11 at the centre with zero velocity, added
					// first so it precedes every star.
					blackHole = new Body(VectorPool.pool.allocate(
							centre.x, centre.y), VectorPool.pool.allocate(),
							8e11f, ColorHelper.ch.getBHColor(),
							StarType.BLACKHOLE);
					bodies.add(blackHole);
				}

				/**
				 * Insert stars
				 */
				for (int i = 0; i < N; i++) {
					Vector2 tmpPos = VectorPool.pool.allocate();
					// Random position in a screen-sized rectangle around the origin, then a
					// velocity of magnitude rotForceModulus perpendicular to the radius so the
					// stars start circling the centre.
					setNewRandomPosition(tmpPos);
					Vector2 tmpVel = VectorPool.pool.allocate();
					setRotationForce(tmpVel, tmpPos, centre, rotForceModulus,
							r);
					bodies.add(new Body(tmpPos, tmpVel, particleMass,
							ColorHelper.ch.generateColor()));
				}
			} else {

				/**
				 * Insert black hole
				 */
				for (ParticleBean pb : sb.particles) {
					// With a 3000 side, pb.x=1800 is outside and becomes 1499, while pb.x=400 is
					// kept.
					if (pb.bh) {
						// The area is centred on 0,0: a black hole outside it is placed just
						// inside its right or bottom edge.
						float bhx = between(pb.x, -boundaryW / 2, boundaryW / 2) ? pb.x : boundaryW / 2 - 1;
						float bhy = between(pb.y, -boundaryH / 2, boundaryH / 2) ? pb.y : boundaryH / 2 - 1;
						blackHole = new Body(VectorPool.pool.allocate(bhx,
								bhy), VectorPool.pool.allocate(), pb.mass,
								pb.color, StarType.BLACKHOLE);
						bodies.add(blackHole);
					}
				}

				/**
				 * Insert stars
				 */
				for (ParticleBean pb : sb.particles) {
					// Black holes were added in the previous loop, so they sit ahead of all stars
					// in the list.
					if (pb.bh)
						continue; // inserted above
					Vector2 tmpPos = VectorPool.pool.allocate();
					tmpPos.set(pb.x, pb.y);
					Vector2 tmpVel = VectorPool.pool.allocate();
					tmpVel.set(pb.vx, pb.vy);
					// StarType.valueOf throws IllegalArgumentException if the bean holds an
					// unknown star type name.
					bodies.add(new Body(tmpPos, tmpVel, pb.mass, pb.radius,
							pb.color, StarType.valueOf(pb.starType)));
				}

				/**
				 * Insert walls
				 */
				for (WallBean wb : sb.walls) {

					Vector2 tmpPos1 = VectorPool.pool.allocate();
					tmpPos1.set(wb.x1, wb.y1);

					Vector2 tmpPos2 = VectorPool.pool.allocate();
					tmpPos2.set(wb.x2, wb.y2);

					walls.add(new Wall(tmpPos1, tmpPos2));
				}
			}
		}
	}

	/**
	 * Called from init() and usable on its own to reset the view to unit zoom at the origin.
	 */
	public void initCamera() {
		zoom = 1.0f;
		camera = new Camera(0f, 0f);
	}

	public static Camera camera;

	/**
	 * Solves the equations of motion and updates the bodies and sparks
	 * 
	 * @param deltat
	 *            elapsed time
	 */
	public synchronized void update(long deltat) {

		// Whole frame runs under the object's monitor and a try, so an exception logs and abandons
		// the rest of the frame instead of reaching the caller.
		try {
			// Scaled time step: deltat=16 ms with dtscale=0.15 gives dt=2.4.
			float dt = deltat * dtscale;
			// Forces for all bodies are computed before any body moves, so every body feels the
			// positions from the start of this frame.
			forceCalculator.calculateForces(bodies);

			// A lone body has no partner to reset it, so its treated flag is cleared here to let
			// the loop below process it.
			if (bodies.mCount == 1) {
				Body b = bodies.get(0);
				b.treated = false;
			}

			// Remains null unless a merger turns a body into a black hole; then the list is
			// re-sorted after the loop.
			Body.StarType st_other = null;
			Body a, b;

			synchronized (Locks.l.renderLockBody) {
				for (int i = 0; i < bodies.mCount; i++) {
					a = bodies.get(i);
					if (!a.treated) {
						/**
						 * Update speed and position
						 */
						if (a.isMovable()) {
							// Acceleration is force divided by mass; the accelerometer adds gx/600
							// and gy/600 with x inverted, e.g. gx=9.8 subtracts about 0.0163.
							Vector2 acc = a.force.scale(1 / a.mass);

							if (accelerometer) {
								acc.x -= gx / 600f;
								acc.y += gy / 600f;
							}

							a.vel.add(acc.scale(dt));
							a.vellength = a.vel.length();

							// Example: maxVel=3 and velocity (3,4) of length 5 becomes (1.8,2.4).
							if (maxVel > 0) {
								if (a.vellength > maxVel) {
									a.vel.normalize().scale(maxVel);
									a.vellength = maxVel;
								}
							}
						}
						/**
						 * If a body has collided with another body
						 */
						if (a.hasCollision() && a.starType != StarType.BLACKHOLE) {

							switch (collisions) {
							/**
							 * Apply the correct collision policy
							 */
							case ELASTIC:
								/**
								 * Elastic scattering
								 */
								b = a.nextCollide();

								// Drains a's collision partners one by one and stops at the first
								// black hole partner.
								while (b != null
										&& (b.starType != StarType.BLACKHOLE)) {

									float uifmod = a.vellength;
									float ujfmod = b.vellength;

									// Center of mass coordinates
									// The normal vector passes through the
									// centers of the body in the
									// collision point.
									un.set(b.pos).sub(a.pos).normalize();
									// ut is un turned by 90 degrees, so (un, ut) form the axes
									// along and across the line joining the centres.
									ut.set(-un.y, un.x);

									// Separate the components of the speed
									// parallel and normal to the collision axis
									float ain = a.vel.dot(un);
									float ait = a.vel.dot(ut);
									float bin = b.vel.dot(un);
									float bit = b.vel.dot(ut);

									// Swap the components of the speed parallel
									// to
									// the collision axis
									float aifn = ((a.mass - b.mass) * ain + 2
											* b.mass * bin)
											/ (a.mass + b.mass);
									float bifn = ((b.mass - a.mass) * bin + 2
											* a.mass * ain)
											/ (b.mass + a.mass);

									// Both movable: each body keeps its tangential part and takes
									// its new normal part; if only one is movable, only its
									// direction changes and its pre-collision speed is restored.
									if (a.isMovable() && b.isMovable()) {
										a.vel.set(un);
										b.vel.set(un);
										aux.set(ut);
										a.vel.multiply(aifn).add(
												aux.multiply(ait));
										aux.set(ut);
										b.vel.multiply(bifn).add(
												aux.multiply(bit));
									} else {
										if (a.isMovable() && !b.isMovable()) {
											a.vel.set(un);
											aux.set(ut);
											a.vel.multiply(aifn)
													.add(aux.multiply(ait))
													.normalize()
													.multiply(uifmod);
										} else if (b.isMovable()
												&& !a.isMovable()) {
											b.vel.set(un);
											aux.set(ut);
											b.vel.multiply(bifn)
													.add(aux.multiply(bit))
													.normalize()
													.multiply(ujfmod);
										}
									}

									// If they still overlap, push them apart by the overlap plus
									// 0.2: radii 5 and 5 at d=9 give sepdist 1.2, i.e. 0.6 each
									// when both are movable.
									float d = a.distance(b);
									if (d <= a.getEffectiveRadius()
											+ b.getEffectiveRadius()) {

										float sepdist = a
												.getEffectiveRadius()
												+ b.getEffectiveRadius() - d
												+ 0.2f;
										if ((a.isMovable() && b.isMovable())
												|| (!a.isMovable() && !b
														.isMovable())) {
											aux.set(un).normalize()
													.scale(sepdist / 2);
											a.pos.sub(aux);
											b.pos.add(aux);
										} else if (a.isMovable()
												&& !b.isMovable()) {
											aux.set(un).normalize()
													.scale(sepdist);
											a.pos.sub(aux);
										} else if (b.isMovable()
												&& !a.isMovable()) {
											aux.set(un).normalize()
													.scale(sepdist);
											b.pos.add(aux);
										}
									}

									// Reset the forces of both bodies
									a.force.zero();
									b.force.zero();

									// Marks b so the outer loop does not process it a second time
									// in this frame.
									b.treated = true;
									/**
									 * Collision spark and sound
									 */
									if (showSparks) {
										if (this.sparks.mCount < maxSparks) {
											// Spark sits on a's surface on the side facing b; the
											// sparks capacity limits how many exist at once.
											Vector2 pos = VectorPool.pool
													.allocate(un)
													.normalize()
													.multiply(
															a.getEffectiveRadius())
													.add(a.pos);
											this.sparks.add(new Sparks(pos,
													0.2f, -0.02f, 15));
										}
									}
									if (sound)
										SoundManager.instance.playRandom();

									b = a.nextCollide();
								}
								break;
							// Merger: a is absorbed into b, b takes the combined velocity and
							// mass, and a is removed from the list.
							case MERGERS:
								/**
								 * Mergers
								 */
								b = a.nextCollide();

								// Change star type
								if (a.starType == StarType.BLACKHOLE) {
									b.makeBlackHole();
									st_other = b.starType;

								} else if (a.starType == StarType.STATIC) {
									b.makeStatic();
								}

								// Velocity mixing
								float totm = a.mass + b.mass;
								float wi = a.mass / totm;
								float wj = b.mass / totm;
								if (a.radius > b.radius) {
									b.color = a.color;
									b.updateColor();
								}
								b.vel.scale(wj).add(a.vel.scale(wi));

								// Position mixing
								if (a.mass != b.mass) {
									if (a.mass > b.mass) {
										b.pos.set(a.pos);
										if (b.isMovable())
											b.starType = a.starType;
									}
								} else {
									// Equal masses: b moves by half of b.vector(a), as wi is 0.5.
									b.pos.add(b.vector(a).scale(wi));
								}
								if (!a.isMovable()) {
									b.pos.set(a.pos);
								}

								// Mass mixing
								b.setMass(totm, a.radius);

								// Clear tail
								if (showTrail) {
									b.clearTail();
									b.addToTail(b.pos.x, b.pos.y);
								}

								// Remove a from the body's list
								a.release();
								bodies.remove(i--);

								b.treated = true;

								/**
								 * Collision spark and sound
								 */
								if (showSparks) {
									if (this.sparks.mCount < maxSparks)
										this.sparks
												.add(new Sparks(
														VectorPool.pool
																.allocate(b.pos),
														5f, -0.01f));
								}
								break;
							case NONE:

							default:
								break;

							}
						} else { // no collision
							// Friction lowers the speed by frictionScalar*dt, floored at zero:
							// speed 1, scalar 0.01, dt 2.4 give 0.976.
							if (a.isMovable()) {
								float rfdt = frictionScalar * dt;
								float fmod = Math.max(a.vellength - rfdt, 0);
								a.vel.normalize().scale(fmod);

								float x = a.pos.x;
								float y = a.pos.y;

								float vx = a.vel.x, vy = a.vel.y;

								x += vx * dt;
								y += vy * dt;

								// Half extents of the centred boundary, reduced below by the body
								// radius so the whole disc stays inside.
								float maxw = boundary.getWidth() / 2, maxh = boundary
										.getHeight() / 2;

								if (bc) {
									float radius = a.getEffectiveRadius();
									float minx = -maxw + radius;
									float miny = -maxh + radius;
									float maxx = maxw - radius;
									float maxy = maxh - radius;

									// Revert back at edges
									if (x < minx)
										a.updatePosition(minx, y);
									else if (x > maxx)
										a.updatePosition(maxx, y);
									else if (y < miny)
										a.updatePosition(x, miny);
									else if (y > maxy)
										a.updatePosition(x, maxy);
									else
										a.updatePosition(x, y);

									// Velocity is mirrored only when the body sits exactly on a
									// clamped edge; at a corner the vertical-edge normal wins
									// because it is assigned last.
									Vector2 normal = null;

									if (a.pos.x == minx || a.pos.x == maxx)
										normal = new Vector2(1, 0);
									if (a.pos.y == miny || a.pos.y == maxy)
										normal = new Vector2(0, 1);

									if (normal != null)
										getMirrorVector(normal, a.vel,
												a.vellength);
								} else {
									// Without boundary conditions a body that leaves the area is
									// either removed, with i-- as in mergers, or respawned at a
									// random spot with a new orbital velocity and an empty tail.
									a.updatePosition(x, y);
									if (!boundary.contains(a.pos.x, a.pos.y)) {
										if (!restore) {
											a.release();
											bodies.remove(i--);
										} else {
											setNewRandomPosition(a.pos);
											setRotationForce(a.vel, a.pos,
													centre, rotForceModulus, r);
											a.clearTail();
										}
									}
								}
								a.treated = true;
							}
						}

						// Sprite rotation angle grows 0.8 per unit of scaled time and wraps to 0
						// past 360.
						a.angle += 0.8f * dt;
						if (a.angle > 360) {
							a.angle = 0;
						}
					}
				}

				/**
				 * Update sparks
				 */
				if (showSparks) {
					// Finished sparks are released and removed, and i-- keeps the next spark from
					// being skipped.
					for (int i = 0; i < sparks.mCount; i++) {
						Sparks s = sparks.get(i);
						s.update(dt);

						if (s.finished()) {
							s.release();
							sparks.remove(i--);
						}
					}
				}
			}

			// Size indicator advances on raw milliseconds, independent of dtscale.
			sizeIndicator.update(deltat);

			// Sorting only happens after a merger created a new black hole, so the list order is
			// restored once per frame.
			if (st_other != null) {
				bodies.sort(true);
			}

		} catch (Exception e) {
			Log.e("NBodyGame", e + " : " + e.getMessage());
		}
	}

	/**
	 * Sets dest to a vector perpendicular to the direction from pos to
	 * center, scaled by strength.
	 * 
	 * @param dest
	 *            the velocity
	 * @param pos
	 *            position of the body
	 * @param center
	 *            center of rotation
	 * @param strength
	 *            force strength
	 * @param rc
	 *            unused
	 */
	private static void setRotationForce(Vector2 dest, Vector2 pos,
			Vector2 center, float strength, float rc) {
		// Direction is perpendicular to the vector from pos to center, length strength: pos (10,0)
		// about the origin gives a vector of length 0.45 along the y axis.
		dest.set(center).sub(pos).makePerpendicular().normalize()
				.scale(strength);
	}

	/**
	 * Sets v to the mirror image of vector v wrt vector n. Result is
	 * multiplied by speed -- factor normalizes
	 * 
	 * @param n
	 *            plane normal vector
	 * @param v
	 *            the vector
	 * @param speed
	 *            scalar.
	 */
	public static void getMirrorVector(Vector2 n, Vector2 v, float speed) {
		// Reflects v across the line of n, then restores the given speed: n=(1,0), v=(3,4) becomes
		// (3,-4), normalised and scaled by -5 to (-3,4). Uses the shared aux vector.
		aux.set(n);
		v.set(aux.scale(v.dot(n) / n.dot(n) * 2).sub(v).normalize()
				.scale(-speed));
	}

	/**
	 * Get screen width
	 */
	public static int getW() {
		return w;
	}

	/**
	 * Set screen width
	 * 
	 * @param wi
	 */
	public static void setW(int wi) {
		w = wi;
	}

	/**
	 * Get screen height
	 */
	public static int getH() {
		return h;
	}

	/**
	 * Set screen height
	 * 
	 * @param he
	 */
	public static void setH(int he) {
		h = he;
	}

	/**
	 * Getter for the singleton
	 */
	public static NBodyGame singleton() {
		return singleton;
	}

	/**
	 * Setter for the singleton
	 * 
	 * @param b
	 */
	public static NBodyGame initSingleton(NBodyGame b) {
		// Registers the instance that singleton() returns from then on.
		singleton = b;
		return singleton;
	}

	/**
	 * Add a particle
	 * 
	 * @param pos
	 *            Position
	 * @param vel
	 *            Velocity
	 * @param st
	 *            StarType
	 */
	public void addParticle(Vector2 pos, Vector2 vel, StarType st, float mass) {
		// Position and velocity vectors go to the Body as given; the colour comes from the current
		// colour policy.
		bodies.add(new Body(pos, vel, mass,
				ColorHelper.ch.generateColor(), st));
	}

	public void addParticle(Vector2 pos, Vector2 vel, StarType st) {
		addParticle(pos, vel, st, particleMass);
	}

	/**
	 * Get a new random positon
	 */
	public void setNewRandomPosition(Vector2 v) {
		// Integer coordinates in [-w/2, w - w/2): w=1080 gives -540..539.
		v.set(Constants.rng.nextInt(w) - w / 2, Constants.rng.nextInt(h) - h
				/ 2);
	}

	/**
	 * Process sensor_events
	 * 
	 * @param event
	 */
	public void onSensorChanged(SensorEvent event) {
		// Readings are stored only while the accelerometer option is enabled, so turning it off
		// freezes gx and gy at their last values.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (accelerometer) {
				gx = event.values[0];
				gy = event.values[1];
			}
		}
	}

	// Used for zooming
	private static float spacing(MotionEvent event) {
		// Distance between the first two pointers; only called when at least two are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Set when a secondary pointer goes up, until the gesture ends
	 */
	public static boolean pointerup = false;

	/**
	 * Process touch_events
	 */
	public void onTouch(MotionEvent event, TouchState currentTouchState) {
		// Multi-touch is handled only for the large area, where pinching zooms; the method returns
		// afterwards, so no other tool sees the event.
		if (event.getPointerCount() > 1 && !simAreaScreen) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_POINTER_2_DOWN:
				oldDist = spacing(event);
				// Zoom starts only when fingers are more than 10 px apart, which also keeps the
				// later ratio from dividing by a tiny spacing.
				if (oldDist > 10f) {
					currentEvent = Event.ZOOM;

					Log.d("Touch", "Multitouch down - Dist: " + oldDist);
				}
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				if (currentEvent == Event.ZOOM) {
					currentEvent = Event.NONE;
				}
				pointerup = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (currentEvent == Event.ZOOM) {
					currentEvent = Event.NONE;
				}
				pointerup = true;
				break;

			case MotionEvent.ACTION_MOVE:
				if (currentEvent == Event.ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						// Ratio example: 200 px to 250 px multiplies zoom by 1.25, then zoom is
						// held within 0.2..3.
						float scale = newDist / oldDist;
						zoom *= scale;

						if (zoom > maxScale) {
							zoom = maxScale;
						} else if (zoom < minScale) {
							zoom = minScale;
						}

						oldDist = newDist;
						Log.d("Touch", "New Dist: " + oldDist);
					}
				}
				break;
			}
			return;
		} else if (pointerup) {// POINTER_UP && POINTER_2_UP
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pointerup = false;
			}
			return;
		}

		Vector2 cpan = camera.getPan();
		// Converts screen pixels to coordinates centred on the screen; the tools below divide by
		// zoom and add the camera pan.
		float x = event.getX() - w / 2;
		float y = event.getY() - h / 2;

		if (currentTouchState == TouchState.SHOOT
				|| currentTouchState == TouchState.SHOOT_ANTI
				|| currentTouchState == TouchState.SHOOT_STATIC) {
			float curx = x;
			float cury = y;
			curx /= zoom;
			cury /= zoom;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				charge.setTini(curx, cury);
				charge.setTcurrent(curx, cury);
				currentEvent = Event.SHOOT;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				charge.setTcurrent(curx, cury);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				charge.setTcurrent(curx, cury);

				// Launch velocity is the drag reversed and scaled by 0.03: dragging from (0,0) to
				// (100,0) launches at (-3,0); only drags longer than 10000 units reach vmax.
				if (bodies.mCount < maxBodies) {
					Vector2 vel = VectorPool.pool
							.allocate(charge.getTini())
							.sub(charge.getTcurrent()).scale(0.03f);
					if (vel.length() > vmax) {
						vel.normalize().scale(vmax);
					}
					
					// Particle appears where the finger lifted, shifted by the camera pan into
					// world coordinates.
					Vector2 Tposition = VectorPool.pool.allocate(charge.getTcurrent());
					Tposition.add(cpan.x, cpan.y);
					// List is modified under the render lock; a static star gets its velocity
					// scaled to zero.
					synchronized (Locks.l.renderLockBody) {
						StarType st = getStarType(currentTouchState);
						// Velocity null if st is STATIC
						addParticle(Tposition,
								(st == StarType.STATIC) ? vel.scale(0) : vel,
								st, sizeIndicator.getMassValue());
					}
					charge.reset();
				} else {
					Log.d("NBodyGame", "Maximum number of bodies reached");
				}
				currentEvent = Event.NONE;
			}

		} else if (currentTouchState == TouchState.REPEL) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				currentEvent = Event.REPEL;
				// Repel point follows the finger in world coordinates while currentEvent is REPEL.
				repPos.set(x / zoom, y / zoom).add(cpan);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				repPos.set(x / zoom, y / zoom).add(cpan);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				currentEvent = Event.NONE;
			}

		} else if (currentTouchState == TouchState.WALL) {
			float curx = x;
			float cury = y;
			curx /= zoom;
			cury /= zoom;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				wall.setTini(curx, cury);
				wall.setTcurrent(curx, cury);
				currentEvent = Event.WALL;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				wall.setTcurrent(curx, cury);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				wall.setTcurrent(curx, cury);
				// Keeps the wall count below maxWalls-1; endpoints are the release and start
				// points shifted by the camera pan.
				if (walls.mCount < (maxWalls - 1)) {
					walls.add(new Wall(VectorPool.pool.allocate(wall
							.getTcurrent().add(cpan)), VectorPool.pool
							.allocate(wall.getTini().add(cpan))));
				}
				wall.reset();
				currentEvent = Event.NONE;
			}
		} else if (currentTouchState == TouchState.PAN) {
			// Pan is ignored when the simulation area is the screen itself.
			if (simAreaScreen) {
				return;
			} else {

				x /= zoom;
				y /= zoom;
				panBoundX = boundary.getWidth() / 2;
				panBoundY = boundary.getHeight() / 2;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					camera.setTini(x, y);
					camera.panning = true;
					currentEvent = Event.PAN;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Pan on each axis is held to half the boundary size; on reaching the limit
					// the touch coordinate is replaced with the camera position.
					Vector2 pan = camera.getPan(x, y);
					if (Math.abs(pan.x) > panBoundX) {
						camera.difference.x = Math.signum(pan.x) * panBoundX;
						x = camera.pos.x;
					}
					if (Math.abs(pan.y) > panBoundY) {
						camera.difference.y = Math.signum(pan.y) * panBoundY;
						y = camera.pos.y;
					}
					camera.setTcurrent(x, y);
					camera.updateCurrentDifference();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// On release the running difference is committed and cleared, so the next drag
					// starts from the new camera position.
					camera.updateDifference();
					camera.clearCurrentDifference();
					camera.panning = false;
					currentEvent = Event.NONE;
				}
			}
		}
	}

	// General methods
	private boolean between(Number a, Number min, Number max) {
		// Inclusive range test done in double, so int, float and double arguments compare the same
		// way.
		return a.doubleValue() >= min.doubleValue()
				&& a.doubleValue() <= max.doubleValue();
	}

	private boolean gr(Number a, Number min) {
		return a.doubleValue() > min.doubleValue();
	}

	private boolean geq(Number a, Number min) {
		return a.doubleValue() >= min.doubleValue();
	}

	/**
	 * Initializes the simulation from a bean
	 * 
	 * @param sb
	 */
	private void initializeFromBean(SimulationBean sb) {

		// Number of particles
		N = between(sb.N, 0, maxBodies) ? sb.N : maxBodies;
		// Velocity scale
		dtscale = between(sb.dtscale, 0, 100) ? sb.dtscale : 0;
		// Boundary conditions
		bc = sb.bc;
		// Collision policy
		collisions = CollisionPolicy.valueOf(sb.collisions);
		// Color policy
		ColorHelper.initialize(sb.colorPolicy);
		// Show sparks
		showSparks = sb.showSparks;
		// Gravitational strength
		gstrength = geq(sb.gstrength, 0) ? sb.gstrength : 0.0;
		// Accelerometer
		accelerometer = sb.accelerometer;
		// Particle restore
		restore = sb.restore;
		// Background color
		bgRed = Color.red(sb.bgColor) / 255.0f;
		bgGreen = Color.green(sb.bgColor) / 255.0f;
		bgBlue = Color.blue(sb.bgColor) / 255.0f;
		bgAlpha = Color.alpha(sb.bgColor) / 255.0f;
		// Sim area screen
		simAreaScreen = sb.simAreaScreen;
		// Black Hole Texture
		bhSprite = sb.bhSprite;
		// Black Hole
		bh = sb.bh;
		// Star Texture
		starSprite = sb.starSprite;
		// Force Method
		forceMethod = ForceMethod.valueOf(sb.forceMethod);
		// Display Grid
		displayGrid = sb.displayGrid;
		// Display Mesh Points
		displayMeshPoints = sb.displayMeshPoints;
		// Mesh Density
		meshDensity = sb.meshDensity;
		// Background Image
		bgImage = sb.bgImage;
		// Show Trail
		showTrail = sb.showTail;
		// NTail
		ntail = geq(sb.ntail, 0) ? sb.ntail : 60;
		// Particle mass
		particleMass = gr(sb.particleMass, 0) ? sb.particleMass : 3E9f;
		// Friction
		friction = Friction.valueOf(sb.friction);
		// Converts the enum into the numeric frictionScalar used in update().
		setFriction(friction);
	}

	/**
	 * Return simulation bean from preferences
	 * 
	 * @param sp
	 *            the shared preferences
	 * @return the simulation bean
	 */
	private SimulationBean getBeanFromPrefs(SharedPreferences sp) {

		// Reads each setting with a default, so a fresh install still yields a complete bean.
		SimulationBean sb = new SimulationBean();

		// Number of particles
		sb.N = sp.getInt("particleCount", 10);
		// Velocity scale
		sb.dtscale = computeDtscale(sp.getInt("simVelocity", 15));
		// Boundary conditions
		sb.bc = sp.getBoolean("boundaryConditions", true);
		// Collision policy
		sb.collisions = sp.getString("collisionPolicy",
				CollisionPolicy.NONE.toString()).toUpperCase();
		// Color policy
		String val = sp.getString("color", "4");
		// Stored as a string preference; Integer.parseInt throws NumberFormatException on
		// non-numeric text.
		sb.colorPolicy = Integer.parseInt(val);
		// Show sparks
		sb.showSparks = sp.getBoolean("showSparks", true);
		// Gravitational strength
		val = sp.getString("gStrength", "1.2");
		sb.gstrength = Float.parseFloat(val);
		// Accelerometer
		sb.accelerometer = accelerometer;
		// Particle restore
		sb.restore = sp.getBoolean("restoreParticles", true);
		// Background color
		sb.bgColor = sp.getInt("bgColor", Color.BLACK);
		// Sim area screen
		sb.simAreaScreen = sp.getString("simulationArea", "screen").equals(
				"screen");
		// Black Hole Texture
		sb.bhSprite = sp.getInt("chooseBh", 0);
		// Black Hole
		sb.bh = sb.bhSprite != 2;
		// Star Texture
		sb.starSprite = sp.getInt("chooseStar", 0);
		// Force Method
		sb.forceMethod = sp.getString("forceCalculator",
				ForceMethod.DIRECT.toString());
		// Display Grid
		sb.displayGrid = sp.getBoolean("displayGrid", true);
		sb.displayMeshPoints = sp.getBoolean("displayMeshPoints", true);
		// Mesh Density
		sb.meshDensity = sp.getInt("meshDensity", 2) + 3;
		// Background Image
		sb.bgImage = sp.getString("bgImage", null);
		// Show Trail
		sb.showTail = showTrail;
		// NTail
		val = sp.getString("tailLength", "14");
		sb.ntail = Integer.parseInt(val);
		// Only 14, 24 and 34 are accepted; any other length falls back to 14.
		if (sb.ntail != 14 && sb.ntail != 24 && sb.ntail != 34) {
			sb.ntail = 14;
		}
		// Particle Mass
		val = sp.getString("particleMass", "8E9");
		sb.particleMass = Float.parseFloat(val);
		// Friction
		val = sp.getString("friction", "no");
		// Uppercased so "no" and similar values match Friction enum names.
		sb.friction = val.toUpperCase();
		return sb;
	}

	private void setFriction(Friction friction2) {
		// NO and NONE both mean zero; larger settings remove more speed per unit of time.
		switch (friction2) {
		case NONE:
		case NO:
			frictionScalar = 0;
			break;
		case SMALL:
			frictionScalar = 0.002f;
			break;
		case MEDIUM:
			frictionScalar = 0.005f;
			break;
		case LARGE:
			frictionScalar = 0.01f;
			break;
		case EXTRALARGE:
			frictionScalar = 0.033f;
			break;

		default:
			break;
		}
	}

	private static final float outmin = 0f, outmax = 1.0f;

	/**
	 * Maps a 0..100 slider value linearly onto 0..1: 15 gives 0.15.
	 */
	public static float computeDtscale(int input) {
		LinearInterpolator interpolator = new LinearInterpolator(new float[] {
				0f, 100f }, new float[] { outmin, outmax });
		return interpolator.value(input);
	}

	/**
	 * Inverse of computeDtscale, rounded to the nearest step.
	 */
	public static int decodeDtscale(float input) {
		// Maps 0..1 back to 0..100 and rounds: 0.154 gives 15.4, rounded to 15.
		LinearInterpolator interpolator = new LinearInterpolator(new float[] {
				outmin, outmax }, new float[] { 0f, 100f });
		return Math.round(interpolator.value(input));
	}

	/**
	 * init() builds ForceDirect only for DIRECT; PM and P3M both use ForcePM.
	 */
	public static enum ForceMethod {
		P3M, DIRECT, PM
	}

	public static enum CollisionPolicy {
		ELASTIC, MERGERS, NONE
	}

	public static enum Event {
		SHOOT, REPEL, WALL, PAN, ZOOM, NONE
	}

	/**
	 * The three SHOOT states differ only in the star type chosen by getStarType.
	 */
	public static enum TouchState {
		PAN, SHOOT, SHOOT_ANTI, SHOOT_STATIC, REPEL, WALL, NONE
	}

	public static enum Friction {
		NO, NONE, SMALL, MEDIUM, LARGE, EXTRALARGE
	}

	/**
	 * SHOOT and every state that is not ANTI or STATIC give a normal star.
	 */
	private StarType getStarType(TouchState state) {
		if (state == TouchState.SHOOT_ANTI)
			return StarType.ANTISTAR;
		else if (state == TouchState.SHOOT_STATIC)
			return StarType.STATIC;
		else
			return StarType.STAR;
	}

	/**
	 * Clears and refills the stored bean's lists from the current bodies and walls, then returns
	 * that same bean, so each call overwrites the previous export.
	 */
	public SimulationBean exportToSimulationBean() {
		sb.particles.clear();
		sb.walls.clear();
		for (int i = 0; i < bodies.mCount; i++) {
			Body b = bodies.get(i);
			ParticleBean pb = b.exportToBean();
			sb.particles.add(pb);
		}
		for (int i = 0; i < walls.mCount; i++) {
			Wall w = walls.get(i);
			WallBean wb = w.exportToBean();
			sb.walls.add(wb);
		}
		return sb;

	}

	/**
	 * The setters also update the stored bean so a later export carries the new value.
	 */
	public void setShowTail(boolean showTail) {
		showTrail = showTail;
		if (sb != null)
			sb.showTail = showTail;
	}

	public void setAccelerometer(boolean accelerometer_) {
		accelerometer = accelerometer_;
		if (sb != null)
			sb.accelerometer = accelerometer;
	}

	public void setDtscale(float dtscale_) {
		dtscale = dtscale_;
		if (sb != null)
			sb.dtscale = dtscale;
	}

}
