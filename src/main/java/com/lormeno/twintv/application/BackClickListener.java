package com.lormeno.twintv.application;

import android.view.View;

/**
 * Routes a view click to the activity's onBackPressed, so an on-screen back button acts like the
 * device back key.
 */
final class BackClickListener
  implements View.OnClickListener
{
  final TwinTVBaseActivity activity;
  
  BackClickListener(TwinTVBaseActivity paramTwinTVBaseActivity)
  {
    this.activity = paramTwinTVBaseActivity;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    this.activity.onBackPressed();
  }
}
