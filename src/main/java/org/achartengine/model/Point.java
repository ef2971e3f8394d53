/*
 * Holds one screen coordinate as two floats, set once by the constructor and only read afterwards.
 */
package org.achartengine.model;

import java.io.Serializable;

/**
 * A point on the screen.
 */
public final class Point implements Serializable {
  private float mX;
  private float mY;

  public Point(float x, float y) {
    mX = x;
    mY = y;
  }

  public float getX() {
    return mX;
  }

  public float getY() {
    return mY;
  }
}
