/*
 * Prepares a message's display texts in the background: its description, its subtitle as the
 * genre, and its creation time as a date and time. On the UI thread it hands them to the view and
 * then refreshes the view's action. Only the UI step catches exceptions, so a failure while
 * reading the message is not caught here.
 */
package com.lormeno.twintv.ui2.views.items;

import android.text.format.Time;

import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui.util.TimeFormat;
import com.lormeno.twintv.ui.util.TimeFormatter;

final class DetailedMessageTask extends BackgroundTask {
    final DetailedMessageView view;

    CharSequence text;

    String genre;

    String timeRange;

    DetailedMessageTask(DetailedMessageView detailedMessageView) {
        this.view = detailedMessageView;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        this.text = DetailedMessageView.getMessage(this.view).getDescription();
        this.genre = DetailedMessageView.getMessage(this.view).getSubtitle();
        Time time = new Time();
        time.set(DetailedMessageView.getMessage(this.view).getCreatedAt());
        // Both parts are formatted from the same Time, so the date and time always agree, joined
        // as "<date> <time>".
        this.timeRange = TimeFormatter.format(time, TimeFormat.DATE) + " " + TimeFormatter.format(time, TimeFormat.TIME);
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        try {
            DetailedMessageView.setTexts(this.view, this.text, this.genre, this.timeRange);
            this.view.refreshAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
