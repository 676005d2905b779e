/*
 * Tracks a drag-to-pan offset. pos is the drag start and vel the current touch, as in EventMotion.
 * difference is the committed pan and currentDifference the drag in progress. During a drag
 * updateCurrentDifference refreshes the live part, updateDifference commits it when the drag ends,
 * and clearCurrentDifference resets it.
 */
package com.garmetra.core.game;

import com.garmetra.core.geom.Vector2;

public class Camera extends EventMotion {
    public Vector2 currentDifference;
    public Vector2 difference;
    public boolean panning = false;
    public Vector2 pan;

    public Camera(float x, float y) {
        super(new Vector2(), new Vector2());
        this.difference = new Vector2(x, y);
        this.currentDifference = new Vector2();
        this.pan = new Vector2();
    }

    public void updateCurrentDifference() {
        // Start minus current, so dragging right gives a negative x.
        this.currentDifference.set(this.pos.x - this.vel.x, this.pos.y - this.vel.y);
    }

    public void clearCurrentDifference() {
        this.currentDifference.set(0.0f, 0.0f);
    }

    public void updateDifference() {
        this.difference.add(this.currentDifference);
    }

    public Vector2 getPan() {
        // Reuses pan, so the returned vector is overwritten by the next call. When not panning,
        // difference itself is returned.
        return this.panning ? this.pan.set(this.difference).add(this.currentDifference) : this.difference;
    }

    public Vector2 getPan(float touchX, float touchY) {
        return this.panning ? this.difference.copy().add(this.pos.x - touchX, this.pos.y - touchY) : this.difference;
    }

    public Vector2 getPan(float touchX, float touchY, float z) {
        // Both branches copy before dividing by zoom z, so difference is untouched. For example,
        // (100,0) with z 2 gives (50,0).
        return this.panning ? this.difference.copy().add(this.pos.x - touchX, this.pos.y - touchY).divide(z) : this.difference.copy().divide(z);
    }
}
