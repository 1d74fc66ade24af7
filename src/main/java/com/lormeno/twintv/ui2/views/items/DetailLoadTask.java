/*
 * Reads the subtitle of an EpisodeItemView's media item off the main thread, then shows it as the
 * view's info text, and for promo views also fills in the promotion text.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class DetailLoadTask extends BackgroundTask {

    final EpisodeItemView view;

    String result;

    DetailLoadTask(EpisodeItemView summaryview) {
        view = summaryview;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        // The subtitle is kept in result for onPostExecute, since doInBackground returns null.
        result = EpisodeItemView.mediaItemOf(view).getSubtitle();
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        try {
            view.setInfoText(null, result);
            // Promotion texts are only set in a promo view. Any failure is printed and
            // swallowed.
            if (view.isPromo) {
                view.setPromotionText(view.getMediaItem().getTitle(), view.getMediaItem().getDescription(), view.getMediaItem().getSubtitle());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
