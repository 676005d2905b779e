package com.garmetra.core.geom;

/**
 * Axis-aligned rectangle given by its lower corner and its size.
 */
public class Rectangle
{

  private float x, y, width, height;

  public Rectangle(float x, float y, float width, float height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public float getX()
  {
    return x;
  }

  public float getY()
  {
    return y;
  }

  public float getWidth()
  {
    return width;
  }

  public float getHeight()
  {
    return height;
  }

  /**
   * Edges count as inside.
   */
  public boolean contains(float px, float py)
  {
    return px >= x && px <= x + width && py >= y && py <= y + height;
  }
}
