/*
 * Callback run by VerticalSeekBar after a touch changes its volume.
 */
package com.lormeno.twintv.ui.views.components;

public interface VolumeListener {
  void onVolumeChanged();
}
