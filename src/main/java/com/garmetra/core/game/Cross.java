/*
 * Sprite showing the cross drawable, drawn opaque red at scale 1.0. It can be moved by coordinates
 * or by copying another vector's values.
 */
package com.garmetra.core.game;

import com.garmetra.core.R;
import com.garmetra.core.geom.Vector2;
import com.garmetra.core.graph.GLSprite;
import com.garmetra.core.graph.TextureHandler;

import javax.microedition.khronos.opengles.GL10;

public class Cross extends GLSprite {
    public Cross(Vector2 pos) {
        super(pos, null);
        this.mTexture = TextureHandler.getTexture(R.drawable.cross);
    }

    public void setPosition(float x, float y) {
        this.pos.set(x, y);
    }

    public void setPosition(Vector2 newPos) {
        this.pos.set(newPos);
    }

    @Override
    public void draw(GL10 gl) {
        super.draw(gl, new float[]{1.0f, 0.0f, 0.0f, 1.0f}, 1.0f);
    }
}
