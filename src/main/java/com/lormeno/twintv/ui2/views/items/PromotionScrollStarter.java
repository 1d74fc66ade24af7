/*
 * Runnable that calls PromotionCatalogView.showPromotions for its view, so the call can be posted
 * or delayed.
 */
package com.lormeno.twintv.ui2.views.items;

final class PromotionScrollStarter implements Runnable {

    final PromotionCatalogView view;

    PromotionScrollStarter(PromotionCatalogView promotioncatalogview) {
        view = promotioncatalogview;
    }

    @Override
    public final void run() {
        // Wraps PromotionCatalogView.showPromotions for places that need a Runnable.
        PromotionCatalogView.showPromotions(view);
    }
}
