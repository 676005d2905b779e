/*
 * Draws a backdrop texture scaled so its height matches NBodyGame.boundaryH. It either blits with
 * the OES draw-texture call or draws a grid mesh centred on pos. The grid is fetched lazily on the
 * first draw after the texture has loaded. display() and isReady() let callers wait for that load.
 */
package com.garmetra.core.game;

import com.garmetra.core.geom.Vector2;
import com.garmetra.core.graph.GLSprite;
import com.garmetra.core.graph.GridHandler;
import com.garmetra.core.graph.TextureHandler;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Full-screen backdrop sprite; it ignores its velocity and draws the texture in slot BG_TEXTURE_ID.
 */
public class Background extends GLSprite {
    public static final int BG_TEXTURE_ID = 2;
    public boolean display = false;

    public Background(Vector2 pos) {
        super(pos, null);
        this.mTexture = TextureHandler.getTexture(BG_TEXTURE_ID);
        this.display = false;
    }

    @Override
    public void draw(GL10 gl) {
        // Uniform scale from texture height to boundary height. For example, boundaryH 800 over a
        // 400-pixel texture gives 2.0, and using it on both axes keeps the aspect ratio.
        float aspectRatioH = (float) NBodyGame.boundaryH / this.mTexture.mHeight;
        // The grid is sized from mHeight, so it is only requested once the texture has loaded.
        if (this.mGrid == null && this.mTexture.isLoaded()) {
            this.mGrid = GridHandler.getGrid(this.mTexture.mHeight);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.mTexture.mTextureName);
        if (!GridHandler.useVerts) {
            ((GL11Ext) gl).glDrawTexfOES(this.pos.x, this.pos.y, 0.0f, this.mTexture.mWidth, this.mTexture.mHeight);
        } else {
            gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            // Shifts the origin by half the scaled size so the image is centred on pos. For
            // example, a 512-wide texture at scale 2 shifts left by 512.
            float origX = this.pos.x - ((this.mTexture.mWidth * aspectRatioH) / 2.0f);
            float origY = this.pos.y - ((this.mTexture.mHeight * aspectRatioH) / 2.0f);
            gl.glRotatef(180.0f, 0.0f, 0.0f, 1.0f);
            gl.glTranslatef(origX, origY, 0.0f);
            gl.glScalef(aspectRatioH, aspectRatioH, 1.0f);
            this.mGrid.draw(gl, true, true);
            // Undoes scale, translate and rotate in reverse order, restoring the matrix for the
            // next sprite without a push/pop.
            gl.glScalef(1.0f / aspectRatioH, 1.0f / aspectRatioH, 1.0f);
            gl.glTranslatef(-origX, -origY, 0.0f);
            gl.glRotatef(-180.0f, 0.0f, 0.0f, 1.0f);
        }
        gl.glClear(GL10.GL_TEXTURE);
    }

    public boolean display() {
        return this.display && this.mTexture.isLoaded();
    }

    public boolean isReady() {
        return this.mTexture.isLoaded();
    }
}
