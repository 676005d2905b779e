/*
 * Sums pairwise gravity directly over every unordered pair of bodies. Each force is added to the
 * movable members, attracting or repelling by type. A repel touch adds an extra push. Contacts are
 * queued as collisions for later handling.
 */
package com.garmetra.core.game;

import com.garmetra.core.util.Constants;
import com.garmetra.core.util.FixedSizeArray;

public class ForceDirect extends IForceCalculator {
    public boolean isAttraction(Body b1, Body b2) {
        // Equal types attract, and black holes or static bodies attract anything. Only a star and
        // antistar pair repel.
        return b1.starType == b2.starType || b1.starType == Body.StarType.BLACKHOLE || b1.starType == Body.StarType.STATIC || b2.starType == Body.StarType.BLACKHOLE || b2.starType == Body.StarType.STATIC;
    }

    @Override
    public void initialize(float minX, float minY, float fieldWidth, float fieldHeight, boolean drawFields) {
    }

    @Override
    public void calculateForces(FixedSizeArray<Body> bodies) {
        // Each frame's queues hold only that frame's contacts, and each movable body is pushed
        // once by a repel touch.
        for (int i = 0; i < bodies.mCount; i++) {
            Body b = bodies.get(i);
            b.collide.clear();
            if (NBodyGame.currentEvent == NBodyGame.Event.REPEL && b.isMovable()) {
                b.force.add(getRepulsionForce(b));
            }
        }
        for (int i = 0; i < bodies.mCount - 1; i++) {
            Body b1 = bodies.get(i);
            for (int j = i + 1; j < bodies.mCount; j++) {
                Body b2 = bodies.get(j);
                if (b1 != null && b2 != null) {
                    // NBodyGame.fvec is shared scratch, set here to the unit direction from b1 to
                    // b2.
                    NBodyGame.fvec.set(b2.pos.x - b1.pos.x, b2.pos.y - b1.pos.y).normalize();
                    float distance = b1.pos.distance(b2.pos);
                    // Magnitude is G·m1·m2 / (d^gstrength + eps2)^1.25. With gstrength 1.6, d^1.6
                    // raised to 1.25 gives d², an inverse square. A gstrength above 50 turns
                    // gravity off.
                    float scalar = NBodyGame.gstrength > 50.0d ? 0.0f : (float) ((b1.mass * 6.67428E-11f * b2.mass) / Math.pow(Math.pow(distance, NBodyGame.gstrength) + Constants.eps2, 1.25d));
                    NBodyGame.fvec.scale(scalar);
                    // fvec points from b1 to b2. scale(-1) flips it in place, so the second add
                    // must come after the first.
                    if (isAttraction(b1, b2)) {
                        if (b1.isMovable()) {
                            b1.force.add(NBodyGame.fvec);
                        }
                        if (b2.isMovable()) {
                            b2.force.add(NBodyGame.fvec.scale(-1.0f));
                        }
                    } else {
                        if (b2.isMovable()) {
                            b2.force.add(NBodyGame.fvec);
                        }
                        if (b1.isMovable()) {
                            b1.force.add(NBodyGame.fvec.scale(-1.0f));
                        }
                    }
                    // Only b1, the lower index, records the contact, judged by effective radii.
                    // Nothing is queued when the policy is NONE.
                    if (NBodyGame.collisions != NBodyGame.CollisionPolicy.NONE && b1.distance(b2) <= b1.getEffectiveRadius() + b2.getEffectiveRadius()) {
                        b1.addCollision(b2);
                    }
                    b2.treated = false;
                }
                b1.treated = false;
            }
        }
    }
}
