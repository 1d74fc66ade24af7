/*
 * Holds a text, a scale factor, a count and an enabled flag, and the copy constructor duplicates
 * all four. Equality and hashing use text, count and scale only, so two settings that differ just
 * in enabled are equal and hash alike.
 */
package com.lormeno.twintv.data2.content.input;

public final class InputSetting
{
  private String text;
  private float scale;
  private int count;
  private boolean enabled;

  public InputSetting(final String text, final float scale, final int count, final boolean enabled) {
    this.text = text;
    this.scale = scale;
    this.count = count;
    this.enabled = enabled;
  }

  public InputSetting(final InputSetting other) {
    this.text = other.text;
    this.scale = other.scale;
    this.count = other.count;
    this.enabled = other.enabled;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((text == null) ? 0 : text.hashCode());
    result = prime * result + count;
    result = prime * result + Float.floatToIntBits(scale);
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
    InputSetting other = (InputSetting) obj;
    if (text == null) {
      if (other.text != null)
        return false;
    } else if (!text.equals(other.text))
      return false;
    if (count != other.count) return false;
    // Comparing float bit patterns makes NaN equal to NaN and keeps 0.0 and -0.0 apart, which
    // matches the bits hashCode mixes in.
    if (Float.floatToIntBits(scale) != Float.floatToIntBits(other.scale))
      return false;
    return true;
  }

}
