/*
 * Common type for published events; getType selects which listener list receives one.
 */
package com.lormeno.twintv.data2.notification;

public interface Notification
{
  public NotificationType getType();
}
