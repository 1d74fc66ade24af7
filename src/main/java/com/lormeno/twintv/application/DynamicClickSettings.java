/*
 * Shows a single text view reading "HELP" as the whole screen, built in code with no layout
 * resource.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.ui.views.components.ZWTextView;

public class DynamicClickSettings extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    TextView root = new ZWTextView(this);

    root.setText("HELP");

    setContentView(root);
  }

}
