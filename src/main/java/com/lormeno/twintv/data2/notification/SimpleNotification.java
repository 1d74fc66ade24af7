package com.lormeno.twintv.data2.notification;

/**
 * Implementation for notification that need no parameters
 *
 */
public final class SimpleNotification implements Notification
{
  NotificationType type;

  /**
   * Uses identity equality, so two posts of the same type are both published.
   */
  public SimpleNotification(final NotificationType type)
  {
    this.type = type;
  }

  public NotificationType getType()
  {
    return type;
  }

}
