/*
 * Holds a text entry's mode, label, current value, masking flag and length, using nullable wrapper
 * types so that null means not set. mergeFrom overlays another input's set fields onto this one,
 * and the copy constructor duplicates all five fields. Equality and hashing ignore value, so
 * inputs that differ only in their entered text compare equal.
 */
package com.lormeno.twintv.data2.content.input;

/**
 * Represents base text input functionality.
 */
public final class TextInput
{
  private InputMode mode;
  private String label;
  private String value;
  private Boolean masked;
  private Integer length;

  public TextInput(final InputMode mode, final String label, final String value, final Boolean masked, final Integer length) {
    this.mode = mode;
    this.label = label;
    this.value = value;
    this.masked = masked;
    this.length = length;
  }

  public TextInput(final TextInput other) {
    this.mode = other.mode;
    this.label = other.label;
    this.value = other.value;
    this.masked = other.masked;
    this.length = other.length;
  }

  public InputMode getMode() {
    return this.mode;
  }

  public String getLabel() {
    return this.label;
  }

  public String getValue() {
    return this.value;
  }

  public Boolean getMasked() {
    return this.masked;
  }

  public Integer getLength() {
    return this.length;
  }

  /**
   * A null argument leaves this input unchanged; otherwise each non-null field of other replaces
   * this one's, and null fields keep the current value. Example: merging (null, null, "12", null,
   * null) into (text, "PIN", null, true, 4) gives (text, "PIN", "12", true, 4).
   */
  public void mergeFrom(final TextInput other) {
    if (other != null) {
      if (other.masked != null)
        this.masked = other.masked;
      if (other.label != null)
        this.label = other.label;
      if (other.length != null)
        this.length = other.length;
      if (other.mode != null)
        this.mode = other.mode;
      if (other.value != null)
          this.value = other.value;
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((label == null) ? 0 : label.hashCode());
    result = prime * result + length;
    // 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
    result = prime * result + (masked ? 1231 : 1237);
    result = prime * result + ((mode == null) ? 0 : mode.hashCode());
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
    TextInput other = (TextInput) obj;
    if (label == null) {
      if (other.label != null)
        return false;
    } else if (!label.equals(other.label))
      return false;
    if (!length.equals(other.length))
      return false;
    if (masked != other.masked)
      return false;
    if (mode != other.mode)
      return false;
    return true;
  }

  @Override
  public String toString() {
    return "TextInput [mode=" + mode + ", label=" + label + ", value=" + value + ", masked=" + masked + ", length=" + length + "]";
  }

}
