/*
 * A serializable pair of a string value and the ContentType that says whether it names a channel
 * or media.
 */
package com.lormeno.twintv.data2.handlers;

import java.io.Serializable;

final class TypedReference
  implements Serializable
{

    public ContentType type;
    public String value;

    public TypedReference(String s, ContentType contenttype)
    {
        value = s;
        type = contenttype;
    }
}
