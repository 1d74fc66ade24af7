/*
 * Builds an event view's detail texts in doInBackground and passes them to
 * EpgEventView.setDetailTexts in onPostExecute. The fields carry the results from the first phase
 * to the second, so onPostExecute depends on doInBackground having run.
 */
package com.lormeno.twintv.ui.views.items;

import android.graphics.drawable.Drawable;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.async.BackgroundTask;

import java.util.List;
import java.util.StringTokenizer;

final class EventDetailsLoader extends BackgroundTask {

  String category;
  String title;
  String synopsis;
  String description;
  List drawables;

  final EpgEventView owner;

  EventDetailsLoader(final EpgEventView view) {
    owner = view;
  }

  @Override
  protected final Object doInBackground(final Object... params) {
    // The title field holds the event's subtitle, and synopsis holds its title.
    title = ((Event) owner.getMediaItem()).getSubtitle();
    synopsis = ((Event) owner.getMediaItem()).getTitle();
    category = ((Event) owner.getMediaItem()).getGenre();

    final String genre = Application.getGenreString(((Event) owner.getMediaItem()).getTextValue());
    final String episode;
    final String length;

    String fullepisode = ((Event) owner.getMediaItem()).getSubtitle2();

    if (fullepisode != null) {
      final StringTokenizer episodeTokenizer = new StringTokenizer(fullepisode, ",");

      // A subtitle2 with exactly two comma-separated parts becomes "A // B", so "Season 2, Episode
      // 5" gives "Season 2 // Episode 5". Any other token count keeps the string unchanged, and
      // null stays null.
      if (episodeTokenizer.countTokens() == 2) {
        episode = episodeTokenizer.nextToken().trim() + " // " + episodeTokenizer.nextToken()
            .trim();
      } else {
        episode = fullepisode;
      }
    } else {
      episode = fullepisode;
    }

    // Integer division by 60, so a duration of 3599 gives "59 min".
    length = ((Event) owner.getMediaItem()).getDuration() / 60 + " min";
    description = "";

    // Genre and episode are included only when longer than one character. Parts are joined with "
    // // " and the length always comes last, for example "Drama // S1 // E2 // 45 min".
    if (genre != null && genre.length() > 1) {
      description += genre;
    }
    if (episode != null && episode.length() > 1) {
      if (description.length() > 0) {
        description += " // ";
      }
      description += episode;
    }
    if (description.length() > 0) {
      description += " // ";
    }
    description += length;

    drawables = owner.getInfoIcons();
    return null;
  }

  @Override
  protected final void onPostExecute(final Object result) {
    try {
      owner.setDetailTexts(description, title, synopsis, category, drawables);

      // Icon callbacks are cleared once the drawables are handed over. Any exception here is
      // printed and swallowed.
      for (final Drawable drawable : (List<Drawable>) drawables) {
        drawable.setCallback(null);
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }
}
