/*
 * Keys for looking up arguments stored in a KeyedNotification's map.
 */
package com.lormeno.twintv.data2.notification;

public enum NotificationKey
{
  item
}
