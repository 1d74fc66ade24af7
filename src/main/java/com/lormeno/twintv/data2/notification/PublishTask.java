/*
 * Delivers one posted notification. The manager's scheduler runs it after the post delay; it takes
 * the notification out of the pending set and then hands it to the live listeners registered for
 * its type. Listeners are called in list order while the listeners lock is held, and delivery
 * stops at the first listener that consumes the notification.
 */
package com.lormeno.twintv.data2.notification;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

final class PublishTask implements Runnable
{
  final NotificationManager2 manager;
  final Notification         notification;

  PublishTask(final NotificationManager2 manager, final Notification notification)
  {
    this.manager = manager;
    this.notification = notification;
  }

  public void run()
  {
    final long t = System.currentTimeMillis();

    // verwijder notificatie van pending, zorgt dat je "gelijke" Notifications
    // niet twee keer na elkaar kan sturen.
    boolean found = false;
    synchronized( manager.pending )
    {
      found = manager.pending.remove(notification);
    }

    if(found)
    {
      synchronized(manager.listeners)
      {
        final List<WeakReference<NotificationListener>> list = manager.listeners.get(notification.getType());
        if(list != null)
        {
          for(Iterator<WeakReference<NotificationListener>> i = list.iterator(); i.hasNext();)
          {
            NotificationListener l = i.next().get();
            if(l == null)
            {
              // Collected weak references are pruned as delivery passes them.
              i.remove();
              continue;
            }

            try
            {
              boolean consumed = l.onNotification(notification);
              if(consumed) break;
            }
            catch(Exception e)
            {
              // A failing listener is logged, and delivery continues with the next one.
              e.printStackTrace();
            }
          }
        }
      }      
    }

    new StringBuilder("<<<NotificationManager.publish EVENT").append(notification).append(" took ")
        .append(System.currentTimeMillis() - t).append(" ms.");
  }
}
