package com.lormeno.twintv.data2.notification;

/**
 * Runs on the manager's scheduler thread. Returning true hides the notification from later
 * listeners.
 */
public interface NotificationListener
{
  /**
   * Called when a notification is published.
   * 
   * @return true to consume the notification
   */
  public boolean onNotification(Notification notification);
}
