/*
 * Parses a reference string into a scheme, a slash-separated path, and query and fragment
 * parameter maps, then supports matching references against each other and rebuilding a normalized
 * string. Full parsing happens only for the zw scheme: other schemes keep just the string and
 * scheme, and a string with no colon keeps only the string. matches compares paths segment by
 * segment in pairs, and toUrlString writes the path through ReferencePath.toPattern.
 */
package com.lormeno.twintv.data2.reference;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A content reference of the form scheme:path?query#fragment.
 */
public final class ContentReference implements Serializable
{
  private String uri;
  private String scheme;
  private ReferencePath path;
  private LinkedHashMap queryParams;
  private LinkedHashMap fragmentParams;

  /**
   * Constructs a ContentReference from the given String.
   */
  public ContentReference(final String uri)
  {
    super();

    // A null or empty string leaves every field null, so toString returns null, isZwContent is
    // false and matches always returns false.
    if ((uri == null) || (uri.length() == 0)) return;
    this.uri = uri;
    final int colonIdx = uri.indexOf( ":" );
    if (colonIdx != -1)
    {
      final int anchorIdx = uri.indexOf( "#" );
      final int firstQueryIdx = uri.indexOf( "?" );
      // A '?' that appears only after '#' belongs to the fragment, so it does not count as a query
      // start.
      final int queryIdx = ((anchorIdx != -1) && (firstQueryIdx > anchorIdx)) ? -1 : firstQueryIdx;
      // The query map exists only when '?' occurs before any '#'. Without it, the pairs read before
      // '#' are discarded by the null guard below.
      if (queryIdx != -1) queryParams = new LinkedHashMap();

      scheme = uri.substring( 0, colonIdx );
      if (scheme.equals( "zw" ))
      {
        // The path runs from after the colon up to the query, else the fragment, else the end; for
        // "zw:a/b?x=1#g=3" it is "a/b".
        path = new ReferencePath( uri.substring( colonIdx + 1, queryIdx == -1 ? ( anchorIdx == -1 ? uri.length() : anchorIdx ) : queryIdx ) );
        if (anchorIdx != -1)
        {
          final String[] queryStringP = uri.substring( queryIdx + 1, anchorIdx ).split( "&" );
          for (int i = 0; i < queryStringP.length; i++)
          {
            // Each pair splits on '=' and, failing that, on ':'. Only pieces that split into
            // exactly two parts are kept, so "k:v" gives k=v, while "k", "k=" and "a=b=c" are
            // dropped.
            String[] param = queryStringP[i].split( "=" );
            if (param.length < 2) param = queryStringP[i].split( ":" );
            if (param.length == 2)
            {
              { if (queryParams != null) queryParams.put( param[0], param[1] ); }
            }
          }

          fragmentParams = new LinkedHashMap();
          final String[] queryStringP2 = uri.substring( anchorIdx + 1 ).split( "&" );
          for (int i = 0; i < queryStringP2.length; i++)
          {
            String[] param = queryStringP2[i].split( "=" );
            if (param.length < 2) param = queryStringP2[i].split( ":" );
            // Fragment pairs also accept a space as separator, so "group 1" yields group=1.
            if (param.length < 2) param = queryStringP2[i].split( " " );
            if (param.length == 2) { if (fragmentParams != null) fragmentParams.put( param[0], param[1] ); }
          }
        }
        else if (queryIdx != -1)
        {
          final String[] queryStringP = uri.substring( queryIdx + 1 ).split( "&" );
          for (int i = 0; i < queryStringP.length; i++)
          {
            String[] param = queryStringP[i].split( "=" );
            if (param.length < 2) param = queryStringP[i].split( ":" );
            if (param.length == 2) queryParams.put( param[0], param[1] );
          }
        }
      }
    }
  }

  /**
   * @return the scheme
   */
  public final String getScheme() 
  {
    return this.scheme;
  }

  /**
   * @return the path
   */
  public final ReferencePath getPath()
  {
    return path;
  }

  /**
   * @return the queryParams
   */
  public final LinkedHashMap getQueryParams()
  {
    // The stored map itself is returned and is created empty on first use, so entries put into it
    // show up in toUrlString.
    if (queryParams == null) queryParams = new LinkedHashMap();
    return queryParams;
  }

  /**
   * @return the fragmentParams
   */
  public final LinkedHashMap getFragmentParams()
  {
    if (fragmentParams == null) fragmentParams = new LinkedHashMap();
    return fragmentParams;
  }

  /**
   * @return true if this is a reference to zw content
   */
  public final boolean isZwContent()
  {
    // The exact string "zw:channellists" is excluded even though its scheme is zw.
    return ("zw:channellists".equals( uri )) ? false : "zw".equals( scheme );
  }

  /**
   * @return true if this is a group reference
   */
  public final boolean isGroupReference()
  {
    // True for exactly two path segments with no group fragment parameter: "zw:a/b" is a group
    // reference, while "zw:a/b/c" and "zw:a/b#group=1" are not. Needs a path, which only zw
    // references get.
    return (path.getSecond() != null && path.getThird() == null && ((fragmentParams == null) || (fragmentParams.get( "group" ) == null)));
  }

  /**
   * Checks if this reference matches the content represented by the argument.
   */
  public final boolean matches(final ContentReference reference)
  {
    if ((reference == null) || (uri == null)) return false;

    if (uri.equals( reference.toString() )) return true;

    if (this.path != null && reference.path != null)
    {
      final String[] pathArr = ContentReference.leadingNonNull( this.path.getFirst(), this.path.getSecond(), this.path.getThird(), this.path.getFourth() );
      final String[] pathArrMatch = ContentReference.leadingNonNull( reference.path.getFirst(), reference.path.getSecond(), reference.path.getThird(), reference.path.getFourth() );

      int i = 0;
      int ii = 0;
      while (true)
      {
        String p = null;
        String pp = null;
        String c = null;
        // p, pp and c take the segments at i, i+1 and i+2 of this path, or null past its end; mp,
        // mpp and mc do the same for the argument at ii.
        for (int k = i; k < Math.min( i + 3, pathArr.length ); k++)
        {
          if (k == i + 0)
            p = pathArr[k];
          else if (k == i + 1)
            pp = pathArr[k];
          else if (k == i + 2) c = pathArr[k];
        }

        String mp = null;
        String mpp = null;
        String mc = null;
        for (int k = ii; k < Math.min( ii + 3, pathArrMatch.length ); k++)
        {
          if (k == ii + 0)
            mp = pathArrMatch[k];
          else if (k == ii + 1)
            mpp = pathArrMatch[k];
          else if (k == ii + 2) mc = pathArrMatch[k];
        }

        // nothing left to compare on either side
        if ((p == null) && (mp == null))
        {
          return true;
        }

        if ((p != null) && (mp != null) && p.equals( mp ))
        {
          // one of the sides ends here
          if (((pp == null) && (mc == null)) || ((mpp == null) && (mc == null) && (c == null)))
          {
            return true;
          }
          // next part equal or "*" in matcher: go on with the following pair of parts
          if ((pp != null) && ((pp.equals( mpp )) || ("*".equals( mpp ))))
          {
            i = i + 2;
            ii = ii + 2;
            continue;
          }
        }
        else
        {
          // no match here: skip two parts on this side, else on the other side
          if (pathArr.length > i + 2)
          {
            i = i + 2;
            continue;
          }
          if (pathArrMatch.length > ii + 2)
          {
            ii = ii + 2;
            continue;
          }
        }
        // Reached when segments differ and neither side can skip ahead, or when equal segments are
        // not followed by a matching segment or an end.
        return false;
      }
    }

    return !reference.isZwContent() && uri.startsWith( reference.toString() );
  }

  private static String[] leadingNonNull(final String... path)
  {
    int length = 0;
    // Counts at most four leading non-null values, so it needs at least four arguments; (a, b,
    // null, d) gives [a, b].
    for (int i = 0; i < 4; i++)
    {
      if (path[i] == null)
      {
        break;
      }
      length++;
    }
    final String[] result = new String[length];
    System.arraycopy( path, 0, result, 0, length );
    return result;
  }

  @Override
  public final String toString()
  {
    return uri;
  }

  /**
   * @return for zw content the reference with its path as a pattern and its parameters, otherwise the reference as given
   */
  public final String toUrlString()
  {
    String reference = "";
    if (isZwContent())
    {
      reference = scheme + ":" + path.toPattern();
      final StringBuilder strRef = new StringBuilder( reference );
      if ((queryParams != null) && (!queryParams.isEmpty()))
      {
        strRef.append( "?" );
        final String[] queryKeys = (String[]) queryParams.keySet().toArray( new String[queryParams.keySet().size()] );
        for (int i = 0; i < queryKeys.length; i++)
        {
          strRef.append( queryKeys[i] + ":" + queryParams.get( queryKeys[i] ) );
          if (i < (queryKeys.length - 1)) strRef.append( "&" );
        }
      }
      if ((fragmentParams != null) && (!fragmentParams.isEmpty()))
      {
        strRef.append( "#" );
        final String[] queryKeys = (String[]) fragmentParams.keySet().toArray( new String[fragmentParams.keySet().size()] );
        for (int i = 0; i < queryKeys.length; i++)
        {
          strRef.append( queryKeys[i] + "=" + fragmentParams.get( queryKeys[i] ) );
          if (i < (queryKeys.length - 1)) strRef.append( "&" );
        }
      }
      reference = strRef.toString();
    }
    else
      reference = toString();

    return reference;
  }
}
