/*
 * Declares an empty final class with no fields or methods.
 */
package com.lormeno.twintv.data2.async;

public final class NoOp {
}
