/*
 * Post-processes an item list returned by handlers according to filter properties. An "id" filter
 * narrows the given list in place to the matching item, or to the first item if none matches.
 * Otherwise a "group" filter of "device" builds a new list with one catalog per recording device
 * from HandlerRegistry. Null or empty inputs and unrecognized filters return the list unchanged.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.content.RemoteDevice;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Utility functions to apply to the results of one or more handlers and return modified list
 *
 */
public final class HandlerUtilities {

    /**
     * @param filterProperties properties like "fragment id" to filter on id
     * @param items items to return
     * @return list of items after filtering
     */
    public static List postProcess(HashMap<String, String> filterProperties, List<Item> items) {

        // With nothing to filter or nothing to filter on, the same list object comes back.
        if (items == null || items.isEmpty() || filterProperties == null || filterProperties.isEmpty()) {
            return items;
        }

        // return only the item with the requested id
        if (filterProperties.containsKey("id")) {

            String id = filterProperties.get("id");

            Item element = null;

            // Stops at the first item whose id matches, so later duplicates are ignored.
            found:
            for (Item item : items) {
                if (item.getId().equals(id)) {
                    element = item;
                    break found;
                }
            }

            // The first item is saved before clear because the caller's list is emptied and
            // refilled with exactly one item.
            Item first = items.get(0);
            items.clear();
            if (element != null) {
                items.add(element);
            }
            else {
                Log.w("TWINTV", "HandlerUtilities.postProcess fragment id [" + id + "] was not found returning first one");
                items.add(first);
            }
        }
        else {
            // Checked only when there is no "id" key, so "id" takes precedence.
            if (filterProperties.containsKey("group")) {
                String group = filterProperties.get("group");
                List<Item> arr = new ArrayList<Item>();

                if (group.equals("device")) {
                    // wrap each recording device in a catalog

                    RecordingManager[] devices = HandlerRegistry.getInstance().getRecordingDevices();
                    for (int i = 0; i < devices.length; i++) {

                        Catalog catalog = null;

                        // A remote device gets a catalog named after it, whose children are copies
                        // of the first item's children, so the first item must be a Catalog.
                        if (devices[i] instanceof RemoteDevice) {
                            RemoteDevice dev = (RemoteDevice) devices[i];
                            catalog = new Catalog(dev.getId(), dev.getDisplayName(), dev.getDisplayName(), "ItemCatalog");

                            // copy the items of the first catalog and point them to this device
                            Catalog copyList = new Catalog((Catalog) items.get(0));
                            List<Catalog> deviceItems = new ArrayList<Catalog>();

                            for (int j = 0; j < copyList.getChildren().size(); j++) {
                                deviceItems.add(new Catalog((Catalog) copyList.getChildren().get(j)));
                                // deviceItems is filled in the same order as the copied children,
                                // so index j matches; each URL is rewritten by resolving variables
                                // against this device.
                                deviceItems.get(j).setUrl(VariableParser.resolveVariables(deviceItems.get(j).getUrl(), dev));
                            }
                            catalog.setChildren(deviceItems);
                        }
                        else {
                            // An IViewHandler device gets a fixed NPVR catalog holding a shallow
                            // copy of all original items.
                            if (devices[i] instanceof IViewHandler) {
                                catalog = new Catalog("NPVR", "NPVR", "ItemCatalog");
                                catalog.setChildren(new ArrayList<Item>(items));
                            }
                        }
                        arr.add(catalog);
                    }

                    // In this branch the caller's list is left as it was and a new list in device
                    // order is returned.
                    items = arr;

                }
                else {
                    // group not recognized, return original items
                    Log.w("TWINTV", "HandlerUtilities.postProcess fragment group [" + group + "] was not recognized, returning original items");
                }

            }
        }
        return items;
    }
}
