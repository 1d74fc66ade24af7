/*
 * Holds a start and end bound plus a chosen position, with a copy constructor that carries the
 * position over. Equality and hashing cover all three fields, so changing the position through
 * setPosition changes the hash, and a Selection kept in a hash-based collection must not be
 * repositioned while stored.
 */
package com.lormeno.twintv.data2.content.input;

/**
 * A range with a selected position; the position is -1 until one is set.
 */
public final class Selection
{
  private int start;
  private int end;
  private int position;

  public Selection(final int start, final int end) {
    this.start = start;
    this.end = end;
    this.position = -1;
  }

  public Selection(final Selection other) {
    this.start = other.start;
    this.end = other.end;
    this.position = other.position;
  }

  public void setPosition(final int value) {
    this.position = value;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + end;
    result = prime * result + start;
    result = prime * result + position;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Selection other = (Selection) obj;
    if (end != other.end)
      return false;
    if (start != other.start)
      return false;
    if (position != other.position)
      return false;
    return true;
  }

}
