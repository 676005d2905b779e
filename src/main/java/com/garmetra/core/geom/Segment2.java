/*
 * Holds a 2D segment as two public endpoint vectors, built from existing vectors or from four
 * coordinates.
 */
package com.garmetra.core.geom;

/**
 * 2D line segment class
 */

public class Segment2
{

  public Vector2 p1, p2;

  public Segment2(Vector2 x1, Vector2 x2)
  {
    // Keeps the passed vectors themselves, not copies, so later changes to x1 or x2 also move this
    // segment.
    p1 = x1;
    p2 = x2;
  }

  public Segment2(float x1, float y1, float x2, float y2)
  {
    p1 = new Vector2(x1, y1);
    p2 = new Vector2(x2, y2);
  }

// Utility Methods ---------------------------------------------------------

  public String toString()
  {
    return p1.toString() + " - " + p2.toString();
  }

}
