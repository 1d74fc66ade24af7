/*
 * Background task that loads completed purchase requests and resolves each one to a single content
 * item. Items whose licence check returns ok are added to the handler's catalogue, and their
 * requests to its purchase list. It returns the handler's catalogue list and moves its expiry one
 * minute ahead.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.RequestMessage;
import com.lormeno.twintv.data.entities.RequestStatus;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.async.BackgroundTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class PurchaseItemsTask extends BackgroundTask
{
    final IViewHandler handler;

    PurchaseItemsTask(IViewHandler handler) {
        this.handler = handler;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.loadPurchaseItems();
    }

    private List loadPurchaseItems() {
        try {
            List requestMessages = this.handler.fetchPurchases(RequestStatus.CMP);

            // Ids already handled, so every item is checked only once
            HashMap seenIds = new HashMap<>();
            Iterator iterator = requestMessages.iterator();

            while (iterator.hasNext()) {
                RequestMessage requestMessage = (RequestMessage) iterator.next();
                // The content reference key is the request text followed directly by its code,
                // with no separator.
                String key = "" + requestMessage.getText() + "" + requestMessage.getCode();
                ContentReference reference = new ContentReference(key);
                List items = HandlerRegistry.getInstance().getContentInterfaces(reference)[0].getItems(reference);
                // A reference counts only if it resolves to exactly one item, and an item id
                // already seen is skipped, so duplicate purchases are added once.
                if (items != null && items.size() == 1 && !seenIds.containsKey(((Item) items.get(0)).getId())) {
                    seenIds.put(((Item) items.get(0)).getId(), true);
                    if (LicenseHandler.getLicense(this.handler.licensingHandler, requestMessage, ContentType2.Purchase) == EntitlementResult.ok) {
                        this.handler.assetCatalogs.add(items.get(0));
                        this.handler.purchases.add(requestMessage);
                    }
                }
            }

            // Set only when the whole loop completes; a HandlerException keeps the old expiry but
            // still returns the list as filled so far.
            this.handler.assetCatalogsExpiry = System.currentTimeMillis() + 60000L;
        } catch (HandlerException exception) {
            exception.printStackTrace();
        }

        return this.handler.assetCatalogs;
    }
}
