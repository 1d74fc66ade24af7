/*
 * Empty serializable class with no fields or methods.
 */
package com.lormeno.twintv.data.entities;

import java.io.Serializable;

public final class Stub implements Serializable
{
}
