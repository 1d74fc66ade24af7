/*
 * Splits a path on '/' into up to four segments, leaving later ones null when there are fewer.
 * toString joins the segments back with '/', and toPattern builds the search pattern that
 * ContentReference.toUrlString writes.
 */
package com.lormeno.twintv.data2.reference;

import java.io.Serializable;

public final class ReferencePath implements Serializable
{
  private String first;
  private String second;
  private String third;
  private String fourth;

  public ReferencePath(final String path)
  {
    super();
    if (path.indexOf( "/" ) == -1)
    {
      first = path;
    }
    else
    {
      // Limit 4 keeps any further slashes in the fourth segment, and empty pieces stay as empty
      // strings: "a/b/c/d/e" gives fourth "d/e", "a//c" gives second "", and "a/" gives second "".
      final String[] paths = path.split( "/", 4 );
      for (int i = 0; i < paths.length; i++)
        switch (i)
        {
          case 0:
            first = paths[0];
            break;
          case 1:
            second = paths[1];
            break;
          case 2:
            third = paths[2];
            break;
          case 3:
            fourth = paths[3];
            break;
        }
    }
  }

  /**
   * @return the first
   */
  public final String getFirst()
  {
    return first;
  }

  /**
   * @return the second
   */
  public final String getSecond()
  {
    return second;
  }

  /**
   * @return the third
   */
  public final String getThird()
  {
    return third;
  }

  /**
   * @return the fourth
   */
  public final String getFourth()
  {
    return fourth;
  }

  @Override
  public final String toString()
  {
    String ret = first;
    if (second != null)
    {
      ret += "/" + second;
      if (third != null)
      {
        ret += "/" + third;
        if (fourth != null)
        {
          ret += "/" + fourth;
        }
      }
    }

    return ret;
  }

  /**
   * @return a pattern to search Content
   */
  public final String toPattern()
  {
    String ret = first;
    if (second != null)
    {
      ret += "/*";
    }
    if (third != null)
    {
      ret += "/" + third;
    }

    return ret;
  }
}
