/*
 * Runnable that loads a DetailedCatalogView's content, printing any exception instead of letting
 * it escape run().
 */
package com.lormeno.twintv.ui2.views.items;

final class DetailLoaderRunnable implements Runnable {
    final DetailedCatalogView owner;

    DetailLoaderRunnable(DetailedCatalogView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            DetailedCatalogView.loadContent(owner);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
