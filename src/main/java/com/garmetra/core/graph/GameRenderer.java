package com.garmetra.core.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.garmetra.core.game.Background;
import com.garmetra.core.game.NBodyGame;
import com.garmetra.core.geom.Vector2;
import com.garmetra.core.util.Locks;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer.
 *
 * Responsible for all the fancy openGL ES 1.0 graphics.
 *
 */

public class GameRenderer implements GLSurfaceView.Renderer
{
  private Context mContext;
  public float fps; // Current fps
  /**
   * fcount and sumdt count frames and elapsed milliseconds until a second has passed; see
   * updateFps.
   */
  private long fcount;
  private long lastT, sumdt;
  private boolean mUseVerts, mUseHardwareBuffers;

  public boolean showFps = true;
  private boolean touchCamera = false;

  /**
   * This is static, so the RGB_565 preference set in each constructor is shared by all instances.
   */
  private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

  private int[] mTextureNameWorkspace;
  private int[] mCropWorkspace;
  private Square bounds;
  private float scaleFactor;

  /**
   * Screen dymensions
   */
  private int mWidth;
  private int mHeight;

  float angle = 0;


// Main Methods ------------------------------------------------------------

  public GameRenderer(Context context, int width, int height)
  {
    mContext = context;
    mTextureNameWorkspace = new int[1];
    mCropWorkspace = new int[4];
    sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    mWidth = width;
    mHeight = height;

    // The first frame's delta is measured from construction.
    lastT = System.currentTimeMillis();
    sumdt = 0;
    fps = 0;
  }

  public void setVertMode(boolean useVerts, boolean useHardwareBuffers)
  {
    mUseVerts = useVerts;
    // Hardware buffers only make sense when drawing with vertices
    mUseHardwareBuffers = useVerts && useHardwareBuffers;
  }

// OpenGL Methods ----------------------------------------------------------

  /**
   * Sets up the viewport and a flat orthographic projection for the given size.
   *
   * @param gl
   * @param width
   * @param height
   */
  public void sizeChanged(GL10 gl, int width, int height)
  {
    gl.glViewport(0, 0, width, height);

    /*
     * Set our projection matrix. This doesn't have to be done each time we
     * draw, but usually a new projection needs to be set when the viewport is
     * resized.
     */
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();

    // One unit per pixel, with the origin at the bottom left and y pointing up.
    gl.glOrthof(0, width, 0, height, 0, 1);
    gl.glShadeModel(GL10.GL_FLAT);

    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    // In fixed point 0x10000 is 1.0, so this sets opaque white.
    gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
    gl.glEnable(GL10.GL_TEXTURE_2D);
  }


  /**
   * Called when the surface (actually frame) changes,
   * due to screen rotation for example.
   *
   * Resets the viewport and repositions the camera.
   */
  public void onSurfaceChanged(GL10 gl, int w, int h)
  {
    if (h == 0)
    {                                               // Prevent A Divide By Zero By
      h = 1;                                        // Making Height Equal One
    }
    gl.glViewport(0, 0, w, h);                      // Reset The Current Viewport
    // The projection is rebuilt for the new size.
    mWidth = w;
    mHeight = h;
    positionCamera(gl, NBodyGame.zoom, NBodyGame.camera.getPan(), true);
  }

  /**
   * Called when surface created - this is only
   * called first time a surface (context) is created,
   * which is when the program becomes visible and hidden
   * (ie. is paused).
   */
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    // This runs for every new context, so textures are loaded again into it.
    TextureHandler.loadAll(mContext, gl);
      /*
       * Some one-time OpenGL initialization can be made here
       * probably based on features of this particular context
       */
         gl.glClearColor(0.f, 0.f, 0.f, 1.0f); // Black background and alpha level
         gl.glShadeModel (GL10.GL_SMOOTH); // Enable Smooth Shading
         gl.glClearDepthf(1.0f); // Depth Buffer Setup
         gl.glEnable(GL10.GL_DEPTH_TEST); // Enables Depth Testing
         gl.glDepthFunc(GL10.GL_LEQUAL); // The Type Of Depth Testing To Do
         gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
         gl.glEnable(GL10.GL_BLEND);
         gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST); // Really Nice Perspective Calculations


         // Draw the game boundaries
         bounds = new Square(NBodyGame.boundary.getHeight() /
                             NBodyGame.boundary.getWidth());
         // bounds gets the height-to-width ratio. scaleFactor scales it back up by the width every
         // frame, so later boundary changes show only after the surface is recreated.
         scaleFactor = NBodyGame.boundary.getWidth();

         // Load the background image, if any
         String bg = NBodyGame.bgImage;

         // Both null and an empty name mean no background.
         if ( bg != null && bg.length() > 0 )
         {
           TextureHandler.loadTexture(mContext, gl, bg, Background.BG_TEXTURE_ID);
           NBodyGame.background.display = true;
           Log.i("GameRenderer", "Background texture loaded: " + bg);
         } else {
           NBodyGame.background.display = false;
           Log.i("GameRenderer", "Not using background");
         }
  }

  /**
   * Position the camera. The projection is only rebuilt when a reset is
   * requested or the camera has been touched; the modelview is always
   * translated by the pan.
   *
   * @param gl    The GL product
   * @param zoom  The current zoom factor, 1 is normal, 2 is double, 0.5 is halfwway.
   * @param pan   The current touch pan.
   * @param reset Whether to rebuild the projection matrix.
   */
  public synchronized void positionCamera(GL10 gl, float zoom, Vector2 pan, boolean reset)
  {
    // See if there are any events to be dealt with.
    if (this.touchCamera)
    {
      // A pending touchCamera request forces one projection rebuild and is then cleared.
      reset = true;
      this.touchCamera = false;
    }

    if (reset)
    {
      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glLoadIdentity();

      // If zoom is 1, don't scale.
      float scale = 1.0f / zoom;
      // The visible area is the screen size divided by zoom. For example, at zoom 2 on a 480 px
      // wide screen, x spans -120 to 120.
      int w = mWidth;
      int h = mHeight;

      // Top and bottom are swapped so that y grows downward, with the origin at the screen centre.
      gl.glOrthof(-w * scale / 2, w * scale / 2, h * scale / 2, -h * scale / 2, 0.0f, 1.0f);
    }

    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    // The modelview is reloaded on every call, so pan never builds up across frames.
    gl.glTranslatef(-pan.x, -pan.y, 0);
  }

  /**
   * Sets a normal camera position, centred on 0,0 with y pointing down.
   */
  public synchronized void positionStandardCamera(GL10 gl)
  {
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();

    // Integer division is used here, so an odd width such as 481 gives a half-width of 240.
    gl.glOrthof(-mWidth / 2, mWidth / 2, mHeight / 2, -mHeight / 2, 0.0f, 1.0f);

    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
  }

  /**
   * Accepts any depth buffer size and leaves the other attributes unspecified; EGL_NONE ends the
   * list.
   */
  public int[] getConfigSpec()
  {
    // Depth size of at least zero; the details of the
    // color buffer don't matter.
    int[] configSpec = {EGL10.EGL_DEPTH_SIZE, 0,
                        EGL10.EGL_NONE
    };
    return configSpec;
  }

  /**
   * Called each frame to draw the surface.
   */
  public synchronized void onDrawFrame(GL10 gl)
  {
    // Update fps
    if (showFps)
      updateFps();

    NBodyGame nbg = NBodyGame.singleton();

    Vector2 pan = NBodyGame.camera.getPan();
    float zoom = NBodyGame.zoom;

    /* These are the important ones: changing the camera. */
    positionCamera(gl, zoom, pan,
        NBodyGame.currentEvent == NBodyGame.Event.ZOOM ||
        NBodyGame.currentEvent == NBodyGame.Event.PAN);

    // Other things that don't require a lock and can be called at anytime
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    // A clear color set after glClear only takes effect at the next frame's clear.
    gl.glClearColor(NBodyGame.bgRed, NBodyGame.bgGreen, NBodyGame.bgBlue, NBodyGame.bgAlpha);

    /*
     * Draw the game boundaries
     */
    gl.glPushMatrix();
    gl.glScalef(scaleFactor, scaleFactor, 1);
    gl.glColor4f(1, 1, 1, 1);
    // glLineWidth is in pixels and ignores the projection. Multiplying by zoom makes lines thicker
    // as the view zooms in.
    gl.glLineWidth(4.0f * zoom);
    bounds.draw(gl); // Note this relies on a modelview matrix that has
    // the square around 0,0, which is at the center.
    gl.glPopMatrix();

    // Bodies, sparks and the force grid are drawn while holding renderLockBody. Any other code
    // synchronized on that lock waits until they are done.
    synchronized (Locks.l.renderLockBody) {

      /*
       * Draw the force calculator grid
       */
      if ( NBodyGame.displayGrid && (NBodyGame.forceCalculator != null))
        NBodyGame.forceCalculator.draw(gl);

      // Common texture settings
      if (mUseVerts)
        Grid.beginDrawing(gl, true, false);
      else  {
        // Texture under verts
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
      }

      /*
       * Draw the particles
       */

      if (nbg != null && nbg.initialized)
      {

        // Possibly draw the background
        if ( NBodyGame.background != null && NBodyGame.background.display() &&
                   // Don't draw background over the PM grid if it's unpacked
              ! (NBodyGame.forceMethod == NBodyGame.ForceMethod.PM &&
                 NBodyGame.displayGrid) )
          NBodyGame.background.draw(gl);

        for (int k = 0; k < nbg.bodies.mCount; k++)
          nbg.bodies.get(k).draw(gl);

        /*
        * Draw PM mesh points
        */
        if (NBodyGame.displayMeshPoints && (NBodyGame.forceCalculator != null))
          NBodyGame.forceCalculator.drawMeshPoints(gl);

      }

      /* Undo common states */
      if (mUseVerts)
        Grid.endDrawing(gl, true, false);
      else {
        // Restores the depth and texture state changed by the non-vertex branch above.
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_TEXTURE_2D);
      }

      // Draw trails
      if (NBodyGame.showTrail)
        for (int k = 0; k < nbg.bodies.mCount; k++)
          nbg.bodies.get(k).drawTail(gl, 2.5f * zoom);

      // Draw sparks
      if (NBodyGame.showSparks)
        for (int k = 0; k < nbg.sparks.mCount; k++)
          nbg.sparks.get(k).draw(gl);
    }

    // Draw walls - these are static objects and
    // so don't require locks (that's the idea)
    int nwalls = nbg.walls.mCount;

    gl.glLineWidth(3f * zoom);
    for (int k = 0; k < nwalls; k++)
      nbg.walls.get(k).draw(gl);

    // Draw new body, if available
    if (NBodyGame.currentEvent == NBodyGame.Event.SHOOT)
      nbg.charge.draw(gl);

    // Draw initial wall scratch, if available
    if (NBodyGame.currentEvent == NBodyGame.Event.WALL)
      nbg.wall.draw(gl);

    // Draw the size indicator
    NBodyGame.sizeIndicator.draw(gl, pan, zoom);

  }

  public void shutdown(GL10 gl)
  {
    // No cleanup is performed here.
  }

  private void updateFps()
  {
    long now = System.currentTimeMillis();
    long dt = now - lastT;
    lastT = now;

    // Frames are counted until at least 1000 ms has passed. For example, 58 frames in 1015 ms
    // gives 57, because the long division truncates before the float cast.
    if (sumdt >= 1000)
    {
      fps = (float) (fcount * 1000 / sumdt);
      fcount = 0;
      sumdt = 0;
    } else
    {
      fcount++;
      sumdt += dt;
    }
  }

  /**
   * Only sets a flag. The projection is rebuilt on the next positionCamera call.
   */
  public synchronized void touchCamera()
  {
    this.touchCamera = true;
  }
}
