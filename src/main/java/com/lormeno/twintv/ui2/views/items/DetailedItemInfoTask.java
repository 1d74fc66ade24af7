/*
 * Fills a detailed item view's info line in two phases. The background step reads the item's
 * subtitle, maps its text value to a genre string and collects age-rating icons into fields, and
 * the UI step pushes those fields into the view. Promotional views also get three extra promo
 * texts. Exceptions in either phase are printed and swallowed, so a failure can leave the view
 * partly filled.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.ApplicationSettings;

import java.util.List;

final class DetailedItemInfoTask extends BackgroundTask {

    final DetailedItemView view;

    String title;

    String genre;

    List icons;

    DetailedItemInfoTask(DetailedItemView detailedItemView) {
        this.view = detailedItemView;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return loadItemInfo();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        try {
            // The genre goes in as the first argument and the title as the second, the reverse of
            // the field order.
            this.view.setInfoText(this.genre, this.title);
            if (this.view.isPromo) {
                this.view.setPromotionText(this.view.getMediaItem().getSubtitle3(), this.view.getMediaItem().getGenre2(), this.view.getMediaItem().getSubtitle());
            }
            this.view.setIcons(this.icons);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String loadItemInfo() {
        try {
            this.title = this.view.getMediaItem().getSubtitle();
            this.genre = ApplicationSettings.getGenreString(this.view.getMediaItem().getTextValue());
            this.icons = this.view.getAgeRatingIcons();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns null, because the results travel through the fields.
        return null;
    }
}
