package com.garmetra.core.geom;

/**
 * A general purpose mutable two-dimensional vector.
 */

public final class Vector2
{

  /**
   * Public and mutable: most methods change this vector in place and return it for chaining, so
   * use copy() to keep the original.
   */
  public float x, y;

// Constructors --------------------------------------------------------------

  public Vector2()
  {
  }

  public Vector2(float x0, float y0)
  {
    set(x0, y0);
  }

  public Vector2(Vector2 v)
  {
    set(v);
  }

// Main Methods --------------------------------------------------------------

  /**
   * Return the vector's angle.
   *
   * @return angle in radians.
   */
  public final float angle()
  {
    return (float) Math.atan2(y, x);
  }

  /**
   * Returns the angle between this vector and the specified vector in radians.
   */
  public final float angle(Vector2 v)
  {
    // This is the difference of two atan2 results, left unwrapped, so it ranges from -2π to 2π.
    return (float) Math.atan2(y, x) - (float) Math.atan2(v.y, v.x);
  }

  public final Vector2 add(Vector2 v)
  {
    x += v.x;
    y += v.y;
    return this;
  }

  public final Vector2 add(float x0, float y0)
  {
    x += x0;
    y += y0;
    return this;
  }

  public final Vector2 subtract(Vector2 v)
  {
    this.x -= v.x;
    this.y -= v.y;
    return this;
  }

  public final Vector2 sub(Vector2 v)
  {
    return this.subtract(v);
  }

  public final Vector2 sub(float x, float y)
  {
    return this.add(-x, -y);
  }

  public final Vector2 multiply(float scalar)
  {
    this.x *= scalar;
    this.y *= scalar;
    return this;
  }

  public final Vector2 scale(float scalar)
  {
    return this.multiply(scalar);
  }

  /**
   * Keeps the direction and adds scalar to the length, so (3,4) grown by 1 becomes (3.6,4.8). A
   * zero vector stays zero because normalize leaves it unchanged.
   */
  public final Vector2 growVector(float scalar)
  {
    float length = this.length();
    return this.normalize().scale(length + scalar);
  }

  /**
   * Multiplies component by component, not a dot product.
   */
  public final Vector2 multiply(Vector2 multv)
  {
    x *= multv.x;
    y *= multv.y;
    return this;
  }

  /**
   * Dividing by zero is skipped and leaves the vector unchanged.
   */
  public final Vector2 divide(float v)
  {
    if (v != 0.0f)
    {
      x /= v;
      y /= v;
    }
    return this;
  }

  public final Vector2 set(Vector2 v)
  {
    x = v.x;
    y = v.y;
    return this;
  }

  public final Vector2 set(float x0, float y0)
  {
    x = x0;
    y = y0;
    return this;
  }

  public final void setX(float x0)
  {
    x = x0;
  }

  public final void setY(float y0)
  {
    y = y0;
  }

  public final float dot(Vector2 v)
  {
    return x * v.x + y * v.y;
  }

  public final float length()
  {
    return (float) Math.sqrt(length2());
  }

  public final float length2()
  {
    return x * x + y * y;
  }

  public final float distance2(Vector2 v)
  {
    float _x = x - v.x;
    float _y = y - v.y;
    return _x * _x + _y * _y;
  }

  public final float distance(Vector2 v)
  {
    return (float) Math.sqrt(distance2(v));
  }

  /**
   * A zero-length vector is left as it is rather than turning into NaN.
   */
  public final Vector2 normalize()
  {
    float len = length();
    if (len != 0.0f)
    {
      x /= len;
      y /= len;
    }
    return this;
  }

  // Rotation matrix applied to the offset from rotax; the result stays relative to rotax
  public final Vector2 rotate(float alpha, Vector2 rotax)
  {
    double xi = this.x - rotax.x;
    double yi = this.y - rotax.y;
    double xf = xi * Math.cos(alpha) - yi * Math.sin(alpha);
    double yf = yi * Math.cos(alpha) + xi * Math.sin(alpha);
    // For example, (2,1) rotated by π/2 about (1,1) becomes (0,1), not (1,2).
    this.x = (float) xf;
    this.y = (float) yf;
    return this;
  }

  /** Returns a unit vector parallel to this one, pointing in the same direction */
  public final Vector2 getNormal()
  {
    Vector2 normal = this.copy();
    normal.normalize();
    return normal;
  }

  /** Returns a new vector perpendicular to this one, rotated a quarter turn counter-clockwise */
  public final Vector2 getPerpendicular()
  {
    return new Vector2(-this.y, this.x);
  }

  /**
   * Make this vector perpendicular to its current state.
   */
  public final Vector2 makePerpendicular()
  {
    // temp holds the old x before it is overwritten. This is the same quarter turn as
    // getPerpendicular, but done in place.
    float temp = this.x;
    this.x = -this.y;
    this.y = temp;
    return this;
  }

  public void zero()
  {
    set(0, 0);
  }

  /**
   * Reflects about x/2: with x = 10, a value of 3 becomes 7.
   */
  public void flipHorizontal(float x)
  {
    this.x = x - this.x;
  }

  public void flipVertical(float y)
  {
    this.y = y - this.y;
  }

  public final Vector2 copy()
  {
    return new Vector2(x, y);
  }

// Utility Methods -----------------------------------------------------------

  public final String toString()
  {
    return "[" + x + ", " + y + "]";
  }
}
