/*
 * Holds one remote-device row's child views and its position, kept as the row view's tag for
 * reuse.
 */
package com.lormeno.twintv.ui2.adapters;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ViewHolder {
  public int position;
  public TextView title;
  public ImageView selector;
  public ImageView icon;
  public RelativeLayout background;
}
