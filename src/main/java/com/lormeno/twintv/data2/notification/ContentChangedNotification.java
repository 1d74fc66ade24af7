/*
 * Notification of type NTF_CONTENT_CHANGED that carries the content reference that changed. It
 * defines no equals, so the manager's pending set tells such notifications apart by identity.
 */
package com.lormeno.twintv.data2.notification;

import com.lormeno.twintv.data2.reference.ContentReference;

public final class ContentChangedNotification implements Notification
{
  private ContentReference reference;

  public ContentChangedNotification(final ContentReference reference)
  {
    // reference must be non-null, since it is dereferenced here.
    if (reference.isZwContent() && reference.getPath().getFirst() == null) throw new IllegalArgumentException("This is not a valid ContentReference");
    this.reference = reference;
  }

  public final ContentReference getReference()
  {
    return reference;
  }

  @Override
  public final NotificationType getType()
  {
    return NotificationType.NTF_CONTENT_CHANGED;
  }
}
