/*
 * Runnable that starts an AccountFetchTask in the background so its handler's stored lease gets
 * renewed.
 */
package com.lormeno.twintv.data2.handlers;

final class AccountFetchRunnable implements Runnable {
    final EspialHandler handler;

    AccountFetchRunnable(EspialHandler handler) {
        this.handler = handler;
    }
    @Override
    public final void run() {
        new AccountFetchTask(this).execute(true, new String[]{""});
    }
}
