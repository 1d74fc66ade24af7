/*
 * Feeds the EPG time ruler with one column per hour from the overview's startTime to its endTime,
 * each labelled with its hour. getEntityAt, getCount and positionForTime all convert through fixed
 * 3600-second steps, so they share one hourly grid. A view is sized to hour2px only when it is
 * first inflated; recycled views are just relabelled.
 */
package com.lormeno.twintv.application;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.ui.adapter.ProgramListAdapter;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;
import com.lormeno.twintv.vini.R;

final class EpgNowLineAdapter extends ProgramListAdapter
{
   final EpgOverview overview;
   
   EpgNowLineAdapter(EpgOverview overview, Context context, BrowsePath path, int i,
           Time startTime, Time earliestTime, Time latestTime)
   {
      super(context, path, null, i, startTime, earliestTime, latestTime, true);

      this.overview = overview;
   }

   @Override
   public final Item getEntityAt(int position)
   {
      // Position p maps to a synthetic one-hour Event in epoch seconds; for example, a start of
      // 36000 s and position 2 give an event from 43200 to 46800.
      int start = (int)(this.overview.startTime.toMillis(false) / 1000) + position * 60 * 60;
      Event event = new Event(start, start + 60 * 60);
      return event;
   }

   public final View getView(int position, View view, ViewGroup parent)
   {
      // Copies startTime and adds position hours; normalize rolls any overflow into the next day,
      // so 22:00 plus 3 becomes 01:00.
      Time time = new Time(this.overview.startTime);
      time.hour = time.hour + position;
      time.normalize(false);
      View text;
      // A recycled view is reused only when it contains the nowline text; otherwise a fresh one is
      // inflated, styled and laid out.
      if (view != null && view.findViewById(R.id.nowline_text) != null)
      {
         text = view;
      } else
      {
         text = View.inflate(this.overview, R.layout.nowlineview, null);
         this.overview.styleTimelineItem(text, parent);
         TextView textView = (TextView)text.findViewById(R.id.nowline_text);
         text.setLayoutParams(new LayoutParams((int)this.overview.getResources().getDimension(R.dimen.hour2px), LayoutParams.MATCH_PARENT));
         ImageView nowLineLeftImage = (ImageView)text.findViewById(R.id.nowline_left);
         ImageView nowLineRightImage = (ImageView)text.findViewById(R.id.nowline_right);
         RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams)nowLineLeftImage.getLayoutParams();
         RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams)nowLineRightImage.getLayoutParams();
         RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
         // The text width is the hour width minus the intrinsic widths of both end images, so the
         // three pieces together fill exactly one hour column.
         textLayoutParams.width = (int)this.overview.getResources().getDimension(R.dimen.hour2px) - nowLineLeftImage.getDrawable().getIntrinsicWidth() - nowLineRightImage.getDrawable().getIntrinsicWidth();
         // Chains left image, text, right image.
         textLayoutParams.addRule(RelativeLayout.RIGHT_OF, nowLineLeftImage.getId());
         rightLayoutParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
         nowLineLeftImage.setLayoutParams(leftLayoutParams);
         nowLineRightImage.setLayoutParams(rightLayoutParams);
         textView.setLayoutParams(textLayoutParams);
      }

      TextView textView = (TextView)text.findViewById(R.id.nowline_text);
      textView.setText(TimeFormatter.format(time, TimeFormat.HOUR_LABEL));

      return text;
   }

   public final int getCount()
   {
      // Counts whole hours between startTime and endTime; integer division drops a partial last
      // hour, so 90 minutes gives 1.
      int c = (int)((this.overview.endTime.toMillis(false)-this.overview.startTime.toMillis(false))/1000/60/60);
      return c;
   }

   @Override
   public final int positionForTime(final long d)
   {
      int time = (int)d;
      int startTime = (int)(this.overview.startTime.toMillis(false) / 1000);
      // d is in epoch seconds; its offset from startTime is cut to whole hours toward zero, so
      // 1800 s before the start gives 0 and 3600 s before gives -1.
      int i = (time-startTime)/60/60;

      return i;
   }
}
