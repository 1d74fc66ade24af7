/*
 * Typed notification whose arguments are looked up by key in a map built from pairs.
 */
package com.lormeno.twintv.data2.notification;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic notification implementation for use with NotificationKey.
 *
 */
public final class KeyedNotification implements Notification
{
  private NotificationType type;
  private Map arguments;

  public KeyedNotification(final NotificationType type, final Pair ... args)
  {
    this.type = type;
    if(args!=null)
    {
      arguments = new HashMap(args.length);
      for(Pair argument : args)
      {
        // Later pairs with an equal first element overwrite earlier ones; getArgument finds only
        // entries whose first is a NotificationKey.
        arguments.put(argument.first, argument.second);
      }
    }
  }

  public NotificationType getType()
  {
    return type;
  }

  public Object getArgument(final NotificationKey key)
  {
    return arguments.get(key);
  }
}
