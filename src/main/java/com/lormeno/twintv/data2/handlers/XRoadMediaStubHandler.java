/*
 * A stub media handler that serves recommendations from a JSON file named after the current
 * household id. The constructor parses each recommendation into an Item and skips repeated ids. It
 * then splits the items into asset and event lists and shuffles both lists. getItems routes a
 * content reference to a matching get method by reflection. The getters build two catalogs, or one
 * mixed list, from the first entries of the two lists. rate reshuffles, then pins a liked item or
 * removes a disliked one, and posts a content-changed notification.
 */
package com.lormeno.twintv.data2.handlers;

import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.NotificationManager2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class XRoadMediaStubHandler extends XRoadMediaHandler {

    private static Handler mainHandler = AndroidUtility.getMainHandler();

    /**
     * Parsed Asset recommendations in shuffled order. rate reorders this list and removes from it.
     */
    private List assets;

    private List events;

    /**
     * The last item liked through rate. While non-null, getRecommendations always places it first.
     */
    private Item pinnedItem;

    public XRoadMediaStubHandler() {

        assets = new ArrayList();
        events = new ArrayList();
        pinnedItem = null;

        // Ids already taken, used to skip repeated recommendations so that the first occurrence
        // wins.
        List ids = new ArrayList();
        try {

            JsonParser parser  = new JsonParser();
            String data = NetworkUtils.readSource("assets://" + HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getId() + ".json");

            JsonObject json  = null;
            if (data != null) {
                json = parser.parse(data).getAsJsonObject();
            }

            JsonArray array = json != null ? json.getAsJsonArray("recommendations") : new JsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonObject assetJson = array.get(i).getAsJsonObject().getAsJsonObject("asset");
                // Each entry supplies an asset object, a numeric score and an explanations array
                // to parseAsset.
                float score =  array.get(i).getAsJsonObject().get("score").getAsFloat();
                JsonArray explanations =  array.get(i).getAsJsonObject().getAsJsonArray("explanations");

                Item item;
                try {
                    // A failure to parse one entry is printed and skipped, so the remaining
                    // entries still load.
                    item = parseAsset(assetJson, score, explanations);
                    if (!ids.contains(item.getId().toString())) {
                        ids.add(item.getId().toString());

                        // An item that is neither an Asset nor an Event is recorded as seen but
                        // kept in neither list.
                        if (item instanceof Asset)
                            assets.add(item);

                        if (item instanceof Event)
                            events.add(item);

                    }
                    else {
                        "".concat(String.valueOf(item.getClass()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        catch (HandlerException e)
        {
            // A HandlerException ends loading early and keeps whatever was collected so far.
            e.printStackTrace();
        }

        // Each handler instance starts with its own random order.
        java.util.Collections.shuffle(assets);
        java.util.Collections.shuffle(events);
    }

    @Override
    public List getItems(ContentReference contentReference) {
        Method method = null;
        // Dispatch to the get<Name> method of this class matching the reference path
        String toFind = ("get").concat(String.valueOf(contentReference.getPath().getFirst()));
        try {
            // Names match ignoring case, so a path segment "assets" finds getAssets. Only methods
            // declared on the runtime class are searched, and the first match found is invoked
            // with the reference as its only argument.
            for(Method method2 : getClass().getDeclaredMethods()) {
                if (method2.getName().equalsIgnoreCase(toFind)) {
                    method = method2;
                    break;
                }
            }
            if (method != null)
                return (List) method.invoke(this, contentReference);
            else
                Log.e("TWINTV","The following method [" + toFind + "] could not be resolved for: " + contentReference.toString() + " in XRoadMediaHandler");
        }
        catch (IllegalArgumentException illegalArgumentException) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentReference + " in XRoadMediaHandler");
            illegalArgumentException.printStackTrace();
        } catch (IllegalAccessException illegalAccessException) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentReference + " in XRoadMediaHandler");
            illegalAccessException.printStackTrace();
        } catch (InvocationTargetException invocationTargetException) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentReference + " in XRoadMediaHandler");
            if (invocationTargetException.getCause() != null)
                invocationTargetException.getCause().printStackTrace();
            else
                invocationTargetException.printStackTrace();
        }
        // An unresolved name or a failed invocation falls back to an empty list instead of null.
        return new ArrayList();
    }

    @Override
    public void rate(Item article, boolean like) {

        // Reshuffling on every rating changes which items fall within the first 15 or 20 that the
        // getters take.
        java.util.Collections.shuffle(assets);
        java.util.Collections.shuffle(events);

        if (like)
            pinnedItem = article;
        else {
            // Removal uses the Item's equals. A disliked item that is currently pinned stays
            // pinned.
            events.remove(article);
            assets.remove(article);
        }

        // The notification carries an empty content reference.
        NotificationManager2.getInstance().post(new ContentChangedNotification(new ContentReference("")));
    }

    @Override
    public List getAssets(ContentReference context) {

        // getAssets and getEvents both ignore the reference and return the same pair of catalogs.
        return fetchRecommendations();
    }

    @Override
    public List getEvents(ContentReference context) {

        return fetchRecommendations();
    }

    private List fetchRecommendations()
    {
        List catalogs = new ArrayList();

        // Copies at most the first 20 of each list: 35 events give 20, and 8 give 8. Because these
        // are copies, the shuffles below leave the member lists unchanged.
        ArrayList eventList = new ArrayList(events.subList(0, Math.min(20, events.size())));
        ArrayList assetList = new ArrayList(assets.subList(0, Math.min(20, assets.size())));

        java.util.Collections.shuffle(eventList);
        java.util.Collections.shuffle(assetList);

        // The asset catalog comes first and the event catalog second, both with empty titles.
        Catalog catalogItem = new Catalog(assetList);
        catalogItem.setTitle((CharSequence) "");

        Catalog catalog = new Catalog(eventList);
        catalog.setTitle((CharSequence) "");

        catalogs.add(catalogItem);
        catalogs.add(catalog);

        return catalogs;
    }

    @Override
    public List getRecommendations(ContentReference context) {

        List recommendations = new ArrayList();

         // Takes up to 15 of each kind, shuffled together, so the result holds at most 30 items,
         // or 31 when the pinned item was not among them.
         recommendations.addAll(assets.subList(0, Math.min(15, assets.size())));
         recommendations.addAll(events.subList(0, Math.min(15, events.size())));
        java.util.Collections.shuffle(recommendations);

        if (pinnedItem != null) {
            // Removing the pinned item first keeps it from appearing twice. Duplicate ids were
            // filtered at load time, so at most one copy exists.
            recommendations.remove(pinnedItem);
            recommendations.add(0, pinnedItem);
        }

        return recommendations;
    }
}
