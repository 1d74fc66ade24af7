/*
 * Background task that reads an AssetDetailView's asset fields off the UI thread and builds one
 * info line from the genre, a comma-separated code and a minutes count. It then passes all of
 * these to the view in onPostExecute. Results travel through fields, not the return value, so
 * onPostExecute depends on doInBackground having filled them.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.async.BackgroundTask;

import java.util.List;
import java.util.StringTokenizer;

final class DetailInfoLoadTask extends BackgroundTask {

    List items;
    String info;
    String subtitle;
    String imageUrl;
    String posterUrl;
    CharSequence title;
    final AssetDetailView owner;

    DetailInfoLoadTask(AssetDetailView dv) {
        owner = dv;
    }

    @Override
    protected final void onCancel() {
        // The view falls back to its loading state with whatever title was read, which is null if
        // doInBackground had not yet set it.
        AssetDetailView.showLoadingInfo(owner, title);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        title = AssetDetailView.getAsset(owner).getTitle();
        items = owner.getAgeRatingIcons();
        subtitle = AssetDetailView.getAsset(owner).getSubtitle();
        imageUrl = AssetDetailView.getAsset(owner).getImageUrl();
        posterUrl = AssetDetailView.getAsset(owner).getPosterUrl();

        String genre = Application.getGenreString(AssetDetailView.getAsset(owner).getTextValue());
        String countrYear = AssetDetailView.getAsset(owner).getCode();

        // Two comma-separated parts are joined with " // "
        if (countrYear != null) {
            StringTokenizer tokenizer = new StringTokenizer(countrYear, ",");
            if (tokenizer.countTokens() == 2) {
                // Both parts are trimmed, so "X , Y" becomes "X // Y"; a code with one or three
                // parts stays unchanged.
                countrYear = tokenizer.nextToken().trim()
                        + " // "
                        + tokenizer.nextToken().trim();
            }
        }

        final String minutesString = (AssetDetailView.getAsset(owner).getSortIndex() / 60)
                + " "
                + Application.getString(UiString.detailMinutes);

        info = "";

        // Genre or code values one character long or less are dropped. For example, genre G and
        // code "X,Y" give "G // X // Y // " plus the minutes text, and with neither only the
        // minutes text remains.
        if (genre != null && genre.length() > 1) {
            info = genre;
        }

        if (countrYear != null && countrYear.length() > 1) {
            if (info.length() > 0) {
                info += " // ";
            }

            info += countrYear;
        }

        if (info.length() > 0) {
            info += " // ";
        }

        info += minutesString;
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {

        // Any exception while updating the view is printed and not rethrown.
        try {
            AssetDetailView.showDetails(owner, title, info, subtitle, imageUrl, posterUrl);

            if (owner.isPromo) {
                owner.setPromotionText(owner.getMediaItem().getSubtitle3(), owner.getMediaItem().getGenre2(), owner.getMediaItem().getSubtitle());
            }
            owner.setIcons(items);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
