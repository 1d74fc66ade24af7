package com.lormeno.twintv.data2.content;

/** Int constants selecting the kind of recording device. */
final class RecordingDeviceType {

  /**
   * RemoteDevice always creates its RecordingQueue with REMOTE.
   */
  public static final int LOCAL = 1;
  public static final int REMOTE = 2;
  private static final int[] VALUES = new int[] {LOCAL, REMOTE};

  protected RecordingDeviceType() {
  }
}
