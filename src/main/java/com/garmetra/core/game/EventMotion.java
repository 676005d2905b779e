/*
 * Renderable whose pos and vel are reused as the start (Tini) and current (Tcurrent) points of a
 * touch gesture. It draws them as a 4-wide line in its RGBA colour. The Vector2 setters replace
 * the reference, while the float setters write into the existing vector, so any holder of that
 * vector sees the change.
 */
package com.garmetra.core.game;

import com.garmetra.core.geom.Vector2;
import com.garmetra.core.graph.Line;
import com.garmetra.core.graph.Renderable;

import javax.microedition.khronos.opengles.GL10;

public class EventMotion extends Renderable {
    float a;
    float b;
    float g;
    float r;

    public Vector2 getTini() {
        return this.pos;
    }

    public void setTini(Vector2 pos) {
        this.pos = pos;
    }

    public void setTini(float x, float y) {
        this.pos.x = x;
        this.pos.y = y;
    }

    public Vector2 getTcurrent() {
        return this.vel;
    }

    public void setTcurrent(Vector2 vel) {
        this.vel = vel;
    }

    public void setTcurrent(float x, float y) {
        this.vel.x = x;
        this.vel.y = y;
    }

    public EventMotion() {
        this.r = 1.0f;
        this.g = 1.0f;
        this.b = 1.0f;
        this.a = 1.0f;
    }

    public EventMotion(Vector2 pos, Vector2 vel) {
        super(pos, vel);
        this.r = 1.0f;
        this.g = 1.0f;
        this.b = 1.0f;
        this.a = 1.0f;
    }

    public EventMotion(Vector2 pos, Vector2 vel, float r, float g, float b, float a) {
        super(pos, vel);
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public void draw(GL10 gl) {
        if (this.pos != null && this.vel != null) {
            Line line = new Line(this.pos, this.vel, 4.0f);
            // glLoadIdentity inside the push/pop draws the line without the current transform,
            // then restores it.
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glColor4f(this.r, this.g, this.b, this.a);
            line.draw(gl);
            gl.glPopMatrix();
        }
    }

    private Vector2 coordinateConvert(Vector2 input) {
        // Maps screen pixels to the -1..1 range: x = 0 gives -1 and x = w/2 gives 0.
        return new Vector2(((input.x / NBodyGame.w) * 2.0f) - 1.0f, ((input.y / NBodyGame.h) * 2.0f) - 1.0f);
    }

    @Override
    public void reset() {
        // Zeroes in place, so shared vectors are changed rather than replaced.
        this.pos.set(0.0f, 0.0f);
        this.vel.set(0.0f, 0.0f);
    }
}
