package com.lormeno.twintv.ui2.views.items;

final class PromotionScrollStarter implements Runnable {

    final PromotionCatalogView view;

    PromotionScrollStarter(PromotionCatalogView promotioncatalogview) {
        view = promotioncatalogview;
    }

    @Override
    public final void run() {
        // Wraps PromotionCatalogView.access$2900 for places that need a Runnable.
        PromotionCatalogView.access$2900(view);
    }
}
