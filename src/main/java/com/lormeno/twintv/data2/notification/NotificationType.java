/*
 * Kinds of notification; the manager keeps one listener list per kind, and PublishTask delivers by
 * it.
 */
package com.lormeno.twintv.data2.notification;

public enum NotificationType
{
  NTF_INITIALIZE,
  NTF_CONTENT_CHANGED,
  NTF_RECORDING_CHANGED,
  NTF_QUOTA_CHANGED,
  NTF_REMINDER_CHANGED,
  NTF_MESSAGE_CHANGED,
  NTF_CONTENTFILTER_CHANGED,
  NTF_SHOW_MESSAGE
}
