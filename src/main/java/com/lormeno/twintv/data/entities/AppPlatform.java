/*
 * Names the four client platforms that a PlatformValue can be tied to.
 */
package com.lormeno.twintv.data.entities;

public enum AppPlatform
{
  HTML,
  Android,
  iOS,
  ZappScript
}
