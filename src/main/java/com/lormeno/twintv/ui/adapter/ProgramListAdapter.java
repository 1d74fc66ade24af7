/*
 * Lists one channel's guide events in a time window from a cursor and draws each as an
 * EpgEventView. onCreateLoader builds the query from the stored times and genre filters, and
 * onLoadFinished swaps the resulting cursor in. Each row's Event is rebuilt from the cursor
 * columns on every getEntityAt. On bind, a row is selected if it matches a chosen event id or,
 * without one, if it is on air at currentTime. Row positions and pixel offsets for a given second
 * are computed from the same rows and the start time.
 */
package com.lormeno.twintv.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.views.items.EpgEventView;

import java.util.ArrayList;
import java.util.List;

/**
 * The programmes of one channel between a start and an end time, one EpgEventView per event. The
 * rows come from the guide database through a loader: the adapter is the loader's callbacks, with
 * getRequest() as the loader id and the arguments "channelId" and "contentRef".
 */
public class ProgramListAdapter extends CursorAdapter implements LoaderManager.LoaderCallbacks<Cursor> {

    final BrowsePath path;
    final Channel channel;
    /**
     * Passed unchanged to each EpgEventView when it is bound.
     */
    final int viewType;
    /**
     * Converted to epoch seconds on each use with toMillis(false) / 1000.
     */
    final Time startTime;
    final Time endTime;
    /** Whether events that have not started yet are listed. */
    final boolean future;
    /**
     * Epoch seconds. It is 0 when built without a time, so until setCurrentTime runs, the on-air
     * check compares events against 0.
     */
    long currentTime;
    /**
     * Loader id; it is 0 until setChannelId stores one.
     */
    int request;
    /**
     * Compared with Event.getId on bind; setCurrentTime does not clear it.
     */
    String selectedEventId;
    /**
     * Set in onCreateLoader from the loader arguments and stamped on each built Event.
     */
    String channelId;
    List positiveGenres;
    List negativeGenres;

    public ProgramListAdapter(Context context, BrowsePath path, Channel channel, int viewType, Time startTime,
            Time endTime, Time now, boolean future) {
        super(context, null, 0);
        this.path = path;
        this.channel = channel;
        this.viewType = viewType;
        this.startTime = startTime;
        this.endTime = endTime;
        // EpgOverview builds its now-line adapter before it has a selected time; setCurrentTime follows
        this.currentTime = now == null ? 0 : now.toMillis(false) / 1000L;
        this.future = future;
    }

    public final Channel getChannel() {
        return channel;
    }

    /** The loader id of this adapter's rows. */
    public final int getRequest() {
        return request;
    }

    public final void setChannelId(int request) {
        // Sets the loader id that getRequest returns; no channel is changed.
        this.request = request;
    }

    /** Current time in epoch seconds; the event on air then is shown selected. */
    public final void setCurrentTime(long seconds) {
        currentTime = seconds;
        // Rebinds the visible rows so the on-air selection moves.
        notifyDataSetChanged();
    }

    /** The event with this id is shown selected instead of the one on air. */
    public final void setSelectedEventId(String eventId) {
        // There is no notifyDataSetChanged here, so rows already bound keep their selection until
        // they are bound again.
        selectedEventId = eventId;
    }

    /**
     * Genre filters: only events of the first list's genres, plus (or, with a null first list,
     * only) events of none of the second list's genres. Two empty lists show nothing; null shows
     * everything.
     */
    public final void setFilters(List positive, List negative) {
        // Stored as given. They take effect at the next onCreateLoader, which copies them, so
        // later changes to these lists leave a running query alone.
        positiveGenres = positive;
        negativeGenres = negative;
    }

    public Item getEntityAt(int position) {
        Cursor cursor = getCursor();
        // Null when no cursor has been swapped in or the position lies outside it.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        // duration is multiplied by 60: a start of 72000 with duration 45 ends at 72000 + 2700 =
        // 74700.
        int start = cursor.getInt(cursor.getColumnIndexOrThrow("start"));
        Event event = new Event(
                NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("eventId"))),
                NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("title"))),
                start,
                start + cursor.getInt(cursor.getColumnIndexOrThrow("duration")) * 60,
                cursor.getString(cursor.getColumnIndexOrThrow("genre")),
                cursor.getInt(cursor.getColumnIndexOrThrow("rating")) + 3,
                cursor.getInt(cursor.getColumnIndexOrThrow("flags")),
                NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("assetId"))),
                NetworkUtils.trimTrailingZeros(cursor.getBlob(cursor.getColumnIndexOrThrow("seriesInfo"))));
        // channelId is the one from the last onCreateLoader, and null before any load.
        event.setStartTimeData(channelId);
        return event;
    }

    /**
     * Position of the event on air at the given epoch second, else of the first later one, else
     * of the last event.
     */
    public int positionForTime(long seconds) {
        // With events ending at 100, 200 and 300: 150 gives 1, 250 gives 2, and 400 falls through
        // to 2. An empty list gives 0.
        int count = getCount();
        for (int i = 0; i < count; i++) {
            // Each step builds an Event from the cursor, so the search decodes one row per event
            // it checks.
            Event event = (Event) getEntityAt(i);
            if (event.getEndTime() > seconds) {
                return i;
            }
        }
        return Math.max(count - 1, 0);
    }

    /** Horizontal offset in pixels of the given epoch second from the start time. */
    public final int getOffsetForTime(long seconds) {
        // Whole minutes since the start, truncated toward zero, times the pixel width of a minute.
        // 5430 seconds after the start is 90 minutes, so the offset is 90 × getMinutesPx().
        // Earlier times give negative offsets.
        return (int) ((seconds - startTime.toMillis(false) / 1000L) / 60) * DisplayUtils.getMinutesPx();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // A bare view; bindView sets all of its content later.
        return new EpgEventView(context, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The Event is rebuilt at the cursor's position instead of reading columns here, so bind
        // and getEntityAt share one mapping.
        Event event = (Event) getEntityAt(cursor.getPosition());
        EpgEventView eventView = (EpgEventView) view;
        eventView.bindEventView(path, event, viewType, startTime, endTime, channel);
        // A chosen id overrides the time check. The on-air window is half-open, so an event from
        // 100 to 200 is selected at 100 but not at 200.
        eventView.setSelected(selectedEventId != null ? selectedEventId.equals(event.getId())
                : event.getStartTime() <= currentTime && currentTime < event.getEndTime());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((EpgEventView) view).onAttachToGroup(parent);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args must carry both "channelId" and "contentRef" as serializable strings.
        channelId = (String) args.getSerializable("channelId");
        ContentReference reference = new ContentReference((String) args.getSerializable("contentRef"));
        long end = endTime.toMillis(false) / 1000L;
        // When future events are not wanted, the window is cut at the current time: an end time an
        // hour ahead is replaced by the current epoch second.
        if (!future) {
            end = Math.min(end, System.currentTimeMillis() / 1000L);
        }
        // The query goes to the first content interface found for the reference; its cursor
        // arrives in onLoadFinished.
        return HandlerRegistry.getInstance().getContentInterfaces(reference)[0].getCursorLoader(channelId,
                startTime.toMillis(false) / 1000L, end,
                positiveGenres == null ? null : new ArrayList(positiveGenres),
                negativeGenres == null ? null : new ArrayList(negativeGenres));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor, unlike changeCursor, leaves the old cursor open for the loader that owns it.
        swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter stops reading it; getEntityAt then returns null.
        swapCursor(null);
    }
}
