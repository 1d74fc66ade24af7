/*
 * Empty class with no fields or methods.
 */
package com.lormeno.twintv.data.entities;

public class ScreenLanguage
{
}
