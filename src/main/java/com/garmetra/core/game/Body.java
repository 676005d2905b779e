/*
 * Models one simulated mass of type star, antistar, black hole or static. Each body holds mass,
 * radius, a force accumulator, a per-frame collision queue and a ring-buffer trail. A force
 * calculator adds into force and queues contacts. updatePosition then either moves the body to the
 * proposed point or, when a wall blocks it, only mirrors its velocity. Trail points are recorded
 * there and drawn by drawTail through one static direct vertex buffer. Its vectors come from
 * VectorPool, and release() hands pos, vel, force and lastTailPoint back.
 */
package com.garmetra.core.game;

import com.garmetra.core.geom.Vector2;
import com.garmetra.core.graph.GLSprite;
import com.garmetra.core.graph.Texture;
import com.garmetra.core.graph.TextureHandler;
import com.garmetra.core.util.VectorPool;
import com.garmetra.core.xml.ParticleBean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.opengles.GL10;

public class Body extends GLSprite implements Comparable<Body> {
    private static final float alphaInc = 0.02f;
    public static final float maxMass = 1.0E11f;
    public static final float minMass = 3.0E9f;
    public static final float rbh = 1.0f;
    public static final float rmax = 2.2f;
    public static final float rmin = 0.2f;
    /**
     * Holds two 3D vertices (6 floats). It is rewritten for every segment by every body, so its
     * contents only last for one glDrawArrays call.
     */
    private static FloatBuffer vertexBuffer;
    float[] c;
    public int color;
    public Vector2 force;
    public float mass;
    public float radius;
    Vector2 lastTailPoint;
    StarType starType = StarType.STAR;
    float lastx = 0.0f;
    float lasty = 0.0f;
    float vellength = 0.0f;
    public boolean treated = false;
    int cycle = 1;
    Queue<Body> collide = new LinkedList<Body>();
    /**
     * Static scratch vector shared by all bodies inside updatePosition.
     */
    private static final Vector2 aux = new Vector2();
    /**
     * The trail stores x,y pairs in a ring. tend indexes the last y written, with -1 meaning
     * empty. tailSize counts the stored floats and stops growing once the buffer is full.
     */
    float[] tail = new float[NBodyGame.ntail];
    int tend = -1;
    int tailSize = 0;

    public enum StarType {
        STAR,
        ANTISTAR,
        BLACKHOLE,
        STATIC
    }

    public Body(Vector2 pos, Vector2 vel, float mass, float radius, int color) {
        super(pos, vel);
        this.mass = mass;
        this.radius = radius;
        this.color = color;
        this.force = VectorPool.pool.allocate();
        this.lastTailPoint = VectorPool.pool.allocate();
        updateColor();
    }

    public Body(Vector2 pos, Vector2 vel, float mass, int color) {
        this(pos, vel, mass, color, StarType.STAR);
    }

    public Body(Vector2 pos, Vector2 vel, float mass, int color, StarType type) {
        // Black holes get the fixed radius rbh, while other types derive it from mass.
        this(pos, vel, mass, type != StarType.BLACKHOLE ? computeRadiusFromMass(mass) : rbh, color);
        this.starType = type;
        this.mTexture = getStarTexture(type);
    }

    public Body(Vector2 pos, Vector2 vel, float mass, float radius, int color, StarType type) {
        this(pos, vel, mass, radius, color);
        this.starType = type;
        this.mTexture = getStarTexture(type);
    }

    public float distance(Body b2) {
        return b2.pos.distance(this.pos);
    }

    public Vector2 vector(Body b2) {
        return b2.pos.copy().sub(this.pos);
    }

    public void setPosition(float x, float y) {
        this.pos.set(x, y);
    }

    public void setMass(float mass, float radius) {
        // Merges volumes: the new radius is the cube root of the sum of both radii cubed, capped
        // at rmax. Two radius-1 bodies give about 1.26. The mass argument replaces the old mass
        // rather than being added to it.
        this.radius = Math.min((float) Math.pow(Math.pow(this.radius, 3.0d) + Math.pow(radius, 3.0d), 0.3333333432674408d), rmax);
        this.mass = mass;
    }

    public void addCollision(Body that) {
        this.collide.add(that);
    }

    public boolean hasCollision() {
        return !this.collide.isEmpty();
    }

    public Body nextCollide() {
        return this.collide.poll();
    }

    public void addToTail(float x, float y) {
        // Each coordinate advances the index by one with wraparound. With length 4 starting from
        // -1, x goes to 0 and y to 1, then 2 and 3, then back to 0 and 1.
        this.tend = updateIndex(this.tend, this.tail.length);
        this.tail[this.tend] = x;
        this.tend = updateIndex(this.tend, this.tail.length);
        this.tail[this.tend] = y;
        // Once full, tailSize stays at length, which drawTail reads as a wrapped buffer.
        if (this.tailSize + 2 <= this.tail.length) {
            this.tailSize += 2;
        }
    }

    public void updatePosition(float offsetX, float offsetY) {
        NBodyGame game = NBodyGame.singleton();
        boolean collision = false;
        int i = 0;
        // The loop stops at the first wall that collides, so at most one bounce happens per step.
        while (!collision && i < game.walls.mCount) {
            Wall wall = game.walls.get(i);
            // Adding pos back cancels the subtraction, so point is simply (offsetX, offsetY), the
            // proposed new position.
            Vector2 point = aux.set(offsetX - this.pos.x, offsetY - this.pos.y).add(this.pos);
            float d = -1.0f;
            // The move segment crossing the wall counts as a hit, and d stays -1.
            if (wall.intersects(this.pos.x, this.pos.y, point.x, point.y)) {
                collision = true;
            } else {
                float d2 = wall.getDistanceSegment(point.x, point.y);
                if (d2 <= getEffectiveRadius()) {
                    collision = true;
                    d = d2;
                }
            }
            if (collision) {
                // A crossing, or a nearest point strictly inside the segment, mirrors off
                // wall.normal. Otherwise the body is nearest a wall end, so a normal for that
                // point is written into wall.normal2 and used instead. Either way the speed drops
                // to 98% of vellength.
                if (d < 0.0f || (d != wall.getDistPoint1(point.x, point.y) && d != wall.getDistPoint2(point.x, point.y))) {
                    NBodyGame.getMirrorVector(wall.normal, this.vel, this.vellength * 0.98f);
                } else {
                    Wall.ptSegVector(wall.normal2, wall.pos.x, wall.pos.y, wall.vel.x, wall.vel.y, point.x, point.y);
                    NBodyGame.getMirrorVector(wall.normal2, this.vel, this.vellength * 0.98f);
                }
            }
            i++;
        }
        // On a collision the position is left unchanged for this step and only the velocity is
        // redirected.
        if (!collision) {
            this.pos.x = offsetX;
            this.pos.y = offsetY;
            if (NBodyGame.showTrail) {
                if (this.tend == -1) {
                    addToTail(offsetX, offsetY);
                } else {
                    // The newest pair sits at tend-1 and tend because tend points at the y value.
                    this.lastTailPoint.set(this.tail[this.tend - 1], this.tail[this.tend]);
                    // A trail point is added only after moving at least 10 units from the last
                    // one, or while the body is at rest.
                    if (this.pos.distance(this.lastTailPoint) >= 10.0f || this.vellength == 0.0f) {
                        addToTail(offsetX, offsetY);
                    }
                }
            }
        }
    }

    public boolean collision(float touchX, float touchY) {
        // Hit test is an axis-aligned square of side 2*radius, using radius rather than the
        // effective radius.
        return between(touchX, this.pos.x - this.radius, this.pos.x + this.radius) && between(touchY, this.pos.y - this.radius, this.pos.y + this.radius);
    }

    @Override
    public void draw(GL10 gl) {
        super.draw(gl, this.c, this.starType != StarType.BLACKHOLE ? this.radius : rbh);
    }

    public void drawTail(GL10 gl, float lineWidth) {
        float alpha = 0.0f;
        // After wrapping, the oldest pair starts just after tend; before that it starts at 0.
        int start = this.tend + 1;
        if (this.tailSize < this.tail.length || start >= this.tail.length - 1) {
            start = 0;
        }
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glLineWidth(lineWidth * 1.6f);
        // Draws tailSize/2 - 1 segments from oldest to newest. Alpha rises by 0.02 per segment
        // until it passes 0.7, so the older end is fainter.
        for (int i = 2; i < this.tailSize; i += 2) {
            float startX = this.tail[start];
            float startY = this.tail[start + 1];
            if (start + 2 < this.tail.length - 1) {
                start += 2;
            } else {
                start = 0;
            }
            float endX = this.tail[start];
            float endY = this.tail[start + 1];
            vertexBuffer.clear();
            vertexBuffer.put(new float[]{startX, startY, 0.0f, endX, endY, 0.0f});
            vertexBuffer.position(0);
            if (alpha <= 0.7f) {
                alpha += alphaInc;
            }
            gl.glColor4f(this.c[0], this.c[1], this.c[2], alpha);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glDrawArrays(GL10.GL_LINES, 0, 2);
        }
        vertexBuffer.clear();
        // Closing segment from the current position to the newest stored point, so the trail
        // reaches the body.
        vertexBuffer.put(new float[]{this.pos.x, this.pos.y, 0.0f, this.tail[start], this.tail[start + 1], 0.0f});
        vertexBuffer.position(0);
        gl.glColor4f(this.c[0], this.c[1], this.c[2], alpha + alphaInc);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    public void updateColor() {
        this.c = ColorHelper.ch.getColor(this.color);
    }

    public void clearTail() {
        // Allocates a new array using the current NBodyGame.ntail, so a changed trail length takes
        // effect here.
        this.tail = new float[NBodyGame.ntail];
        this.tend = -1;
        this.tailSize = 0;
    }

    public void release() {
        VectorPool.pool.release(this.pos);
        VectorPool.pool.release(this.vel);
        VectorPool.pool.release(this.force);
        VectorPool.pool.release(this.lastTailPoint);
    }

    public void makeBlackHole() {
        this.starType = StarType.BLACKHOLE;
        // radius is kept, but draw and getEffectiveRadius use rbh for black holes.
        this.mTexture = TextureHandler.getBhTexture(NBodyGame.bhSprite);
        this.color = ColorHelper.ch.getBHColor();
        this.c = ColorHelper.ch.getColor(this.color);
        this.mGrid = null;
    }

    public void makeStatic() {
        this.starType = StarType.STATIC;
        this.mTexture = TextureHandler.getStaticStarTexture(NBodyGame.starSprite);
        this.mGrid = null;
    }

    public float getEffectiveRadius() {
        float realRadius;
        if (this.starType != StarType.BLACKHOLE) {
            realRadius = this.radius;
        } else {
            realRadius = rbh;
        }
        // Sprite width minus getUnusedPixels, times radius, halved. For example, width 128 with
        // starSprite 1 (36 pixels) and radius 1 gives 46.
        return (realRadius * (this.mTexture.mWidth - getUnusedPixels())) / 2.0f;
    }

    public float getInverseRadius(float radius) {
        // Inverse of the scale above: radius 64 on a 128-wide texture gives 1.0.
        return (radius * 2.0f) / this.mTexture.mWidth;
    }

    private Texture getStarTexture(StarType starType) {
        switch (starType) {
            case STAR:
                return TextureHandler.getStarTexture(NBodyGame.starSprite);
            case ANTISTAR:
                return TextureHandler.getAntiStarTexture(NBodyGame.starSprite);
            case BLACKHOLE:
                return TextureHandler.getBhTexture(NBodyGame.bhSprite);
            case STATIC:
                return TextureHandler.getStaticStarTexture(NBodyGame.starSprite);
            default:
                return null;
        }
    }

    @Override
    public int compareTo(Body o) {
        // Sorting puts black holes after all other bodies; other pairs compare equal.
        if (this.starType == StarType.BLACKHOLE) {
            return o.starType == StarType.BLACKHOLE ? 0 : 1;
        }
        if (o.starType == StarType.BLACKHOLE) {
            return -1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return this.pos != null ? this.pos.toString() : "[]";
    }

    public boolean isMovable() {
        // Static bodies and black holes are never moved by forces.
        return this.starType == StarType.STAR || this.starType == StarType.ANTISTAR;
    }

    public ParticleBean exportToBean() {
        ParticleBean bean = new ParticleBean();
        bean.bh = this.starType == StarType.BLACKHOLE;
        bean.starType = this.starType.toString();
        bean.radius = this.radius;
        bean.mass = this.mass;
        bean.color = this.color;
        bean.x = this.pos.x;
        bean.y = this.pos.y;
        bean.vx = this.vel.x;
        bean.vy = this.vel.y;
        return bean;
    }

    private int getUnusedPixels() {
        if (this.starType == StarType.BLACKHOLE) {
            return 24;
        }
        switch (NBodyGame.starSprite) {
            case 1:
                return 36;
            case 2:
                return 28;
            default:
                return 32;
        }
    }

    public int updateIndex(int i, int len) {
        // Index len-1 wraps to 0.
        if (i >= len - 1) {
            return 0;
        }
        return i + 1;
    }

    private boolean between(float x, float lowerBound, float upperBound) {
        return x >= lowerBound && x <= upperBound;
    }

    private static float computeRadiusFromMass(float mass) {
        // Linear map where the divisor is maxMass - minMass. minMass gives rmin 0.2, and maxMass
        // gives 0.2 + 2 = 2.2, which is rmax.
        return ((mass - minMass) / 9.7E10f) * 2.0f + rmin;
    }

    static {
        // 24 bytes holds 6 floats, in native order as OpenGL reads direct buffers.
        ByteBuffer vbb = ByteBuffer.allocateDirect(24);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
    }
}
