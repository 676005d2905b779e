package com.garmetra.core.graph;

import com.garmetra.core.geom.Vector2;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * A textured sprite, drawn either with glDrawTexfOES or through its Grid, depending on
 * GridHandler.useVerts.
 */
public abstract class GLSprite extends Renderable
{

  protected Grid mGrid;
  public float angle;
  protected Texture mTexture;

  public GLSprite(Vector2 pos, Vector2 dim)
  {
    super(pos, dim);
  }

  public void setGrid(Grid gr)
  {
    this.mGrid = gr;
  }

  public Grid getGrid()
  {
    return mGrid;
  }

  /**
   * mTexture must be set before drawing. mGrid is picked on the first draw after the texture
   * loads, keyed by the texture height.
   */
  public void draw(GL10 gl, float color[], float size)
  {
    // If the grid hasn't been initialized yet, but the texture has, assign it
    if ( mGrid == null && mTexture.isLoaded())
      mGrid = GridHandler.getGrid(mTexture.mHeight);

    gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.mTextureName);

    // This is a quick ad-hoc rendering method, no use when
    // rotating and resizing are performed
    if (!GridHandler.useVerts)
    {
      // The case of not using vertices
      ((GL11Ext) gl).glDrawTexfOES(pos.x, pos.y,
          0.0f, mTexture.mWidth, mTexture.mHeight);
    }
    else
    {

      gl.glTexEnvx(GL10.GL_TEXTURE_ENV,
          GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

      // This moves the object to the correct location
      if (color != null)
        gl.glColor4f(color[0], color[1], color[2], color[3]);
      // The push/pop pair keeps this sprite's transforms out of later draws.
      gl.glPushMatrix();
      gl.glTranslatef(pos.x, pos.y, 0);
      gl.glScalef(size, size, 1f);
      gl.glRotatef(angle, 0, 0, 1);
      // The transforms apply in reverse order: the texture is centred on the origin, rotated by
      // angle in degrees, scaled by size, then moved to pos.
      gl.glTranslatef(-mTexture.mWidth / 2, -mTexture.mHeight / 2, 0);

      // Draw the object
      mGrid.draw(gl, true, true);

      gl.glPopMatrix();
    }

    gl.glClear(GL10.GL_TEXTURE);
  }

  public void draw(GL10 gl)
  {
    // Leaves the current color as it is and draws at unit size.
    draw(gl,null,1.0f);
  }
}
