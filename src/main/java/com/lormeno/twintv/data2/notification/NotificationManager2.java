package com.lormeno.twintv.data2.notification;

import com.lormeno.twintv.application.TwinTVBaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class NotificationManager2
{
  Set            pending   = new HashSet();
  Map<NotificationType, List<WeakReference<NotificationListener>>> listeners = new HashMap<NotificationType, List<WeakReference<NotificationListener>>>();

  private static NotificationManager2 instance;
  /**
   * One thread runs every publish, so listeners are called off the posting thread, one
   * notification at a time.
   */
  private ScheduledExecutorService   scheduler = Executors.newSingleThreadScheduledExecutor();

  public static NotificationManager2 getInstance()
  {
    if (instance == null) instance = new NotificationManager2();
    return instance;
  }

  /**
   * Private to force NM as a singleton.
   */
  private NotificationManager2()
  {
  }

  /**
   * Queues the notification to be published to its listeners after a short delay;
   * a notification that is already pending is ignored.
   */
  public final synchronized void post(final Notification notification)
  {
    boolean wasAdded;
    synchronized (pending)
    {
      // An equal notification that is still waiting is dropped. Once its task removes it, the next
      // post schedules again.
      wasAdded = pending.add(notification);
    }
    if (wasAdded)
      scheduler.schedule(new PublishTask(this, notification), 500, TimeUnit.MILLISECONDS);
  }

  /**
   * Adds listener to be notified for changes in data
   */
  public final void addListener(final NotificationType type, final NotificationListener listener)
  {
    synchronized (listeners)
    {
      // Listeners are held weakly, so a caller must keep its own reference or the listener
      // silently drops out.
      List<WeakReference<NotificationListener>> list = listeners.get( type );
      if (list == null)
      {
        list = new ArrayList<WeakReference<NotificationListener>>();
        listeners.put( type, list );
      }
      // An existing entry for this listener, or any other TwinTVBaseActivity, is removed and the
      // new one is appended last. Cleared references after the first removal stay until a later
      // call.
      for (final Iterator<WeakReference<NotificationListener>> i = list.iterator(); i.hasNext(); )
      {
        final NotificationListener l = i.next().get();
        if (l == null)
        {
          i.remove();
        }
        else if (l == listener)
        {
          // Don't allow the same listener to listen twice for the same type of change.
          i.remove();
          break;
        }
        else if (l instanceof TwinTVBaseActivity && listener instanceof TwinTVBaseActivity)
        {
          // Don't allow two activities listening for the same type of change.
          i.remove();
          break;
        }
      }
      list.add(new WeakReference<NotificationListener>(listener));
    }
  }

  /**
   * Removes listeners from receivers list
   */
  public final void removeListener(final NotificationType type, final NotificationListener listener)
  {
    synchronized (listeners)
    {
      final List<WeakReference<NotificationListener>> list = listeners.get( type );
      if (list != null)
      {
        for (final Iterator<WeakReference<NotificationListener>> i = list.iterator(); i.hasNext(); )
        {
          final Object o = i.next().get();
          // Matches by equals, unlike the identity check in addListener, and removes only the
          // first match.
          if (listener.equals( o ))
          {
            i.remove();
            return;
          }
        }
      }
    }
  }
}
