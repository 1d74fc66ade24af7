/*
 * Background task that renews the stored lease through the handler held by its runnable, but only
 * when a lease is stored; a HandlerException is printed and swallowed, and every path returns
 * null.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class AccountFetchTask extends BackgroundTask {
    final AccountFetchRunnable runnable;

    AccountFetchTask(AccountFetchRunnable runnable) {
        this.runnable = runnable;
    }

    @Override protected final Object doInBackground(Object[] paramss) {
        return loadAccount();
    }

    private String loadAccount() {
        try {
            TypedReference lease = EspialHandler.getStoredLease();
            if (lease != null) {
                runnable.handler.renewLease(lease);
            }
        } catch (HandlerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
