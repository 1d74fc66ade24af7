/*
 * Loads catalog and recommendation content from a remote recommender over HTTP and reports likes
 * and dislikes to it. getItems maps a content reference by name to one of the public get methods.
 * Those call fetchRecommendations or fetchSimilar, which get JSON through sendRequest and turn
 * each entry into an Asset or ChannelEvent via parseAsset, dropping duplicate titles. Every URL
 * uses the description of the first household interface's household as the profile name. The
 * instance keeps state between calls: whether the profile filter was sent, the last top score, and
 * one shared date parser.
 */
package com.lormeno.twintv.data2.handlers;

import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.RatingManager;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.ChannelEvent;
import com.lormeno.twintv.data2.reference.ContentReference;
import com.lormeno.twintv.ui.util.DisplayUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Content loader and rating manager backed by the recommendation service.
 */
public class XRoadMediaHandler implements ContentLoader, RatingManager {
    /**
     * Created lazily by getInstance; reset() clears it so that the next call chooses the class
     * again.
     */
    private static XRoadMediaHandler instance = null;
    private static Handler mainHandler = AndroidUtility.getMainHandler();

    /**
     * Sends a like (1) or dislike (-1) for the item to the household profile's scorer.
     */
    static void sendRating(Item item, boolean liked) {
        // The profile path uses the household description. For example, liking item 42 posts
        // {"assetId": "42", "rating": 1} to the profile's scorer URL; an IOException is printed
        // and the caller is not told.
        String scorerURL = Settings2.getConfig("recommender.root", "http://api.recommender.example/") + "profile/" + HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDescription() + "/scorer";
        String body = new StringBuilder("{\"assetId\": \"").append(item.getId()).append("\", \"rating\": ").append(liked ? 1 : -1)
                .append("}").toString();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        try {
            NetworkUtils.post(scorerURL, body, headers);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static XRoadMediaHandler getInstance() {
        if (instance == null) {
            String houseHoldName = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDescription();
            // Two specific household names get an XRoadMediaStubHandler in place of an instance
            // that talks to the live service.
            boolean isTenantWithoutPlatform = "JohnSample".equals(houseHoldName) || "JaneSample".equals(houseHoldName);
            if (isTenantWithoutPlatform) {
                instance = new XRoadMediaStubHandler();
            } else {
                instance = new XRoadMediaHandler();
            }
        }
        return instance;
    }

    protected XRoadMediaHandler() {
    }

    /**
     * After this, the next getInstance reads the household again and may pick the other class.
     */
    public static void reset() {
        instance = null;
    }


    /** RatingManager **/

    @Override
    public void rate(Item item, boolean liked) {
        // The work is handed to MediaRefreshTask with the item and flag; the string array passed
        // to execute holds one empty entry.
        new MediaRefreshTask(this, item, liked).execute(new String[]{""});
    }

    /** ContentLoader **/


    @Override
    public void clearCache() {

    }

    @Override
    public List getItems(ContentReference reference) {
        // Built from the first path segment and compared case-insensitively, so the segment
        // "recommendations" selects getRecommendations, invoked with the reference as its only
        // argument.
        String methodName = "get" + reference.getPath().getFirst();
        try {
            // getDeclaredMethods lists only the methods declared by the runtime class, not
            // inherited ones, so when the instance is a subclass only that subclass's own
            // declarations can match.
            for (Method method : getClass().getDeclaredMethods()) {
                if (method.getName().equalsIgnoreCase(methodName)) {
                    return (List) method.invoke(this, reference);
                }
            }
            // With no matching method, the miss is logged and the code falls through to the empty
            // list.
            Log.e("TWINTV", "The following method [" + methodName + "] could not be resolved for: " + reference.toString() + " in XRoadMediaHandler");

        } catch (IllegalArgumentException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + reference + " in XRoadMediaHandler");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + reference + " in XRoadMediaHandler");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + reference + " in XRoadMediaHandler");
            // Prints the exception thrown inside the invoked method in place of the reflective
            // wrapper when a cause is present.
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            } else {
                e.printStackTrace();
            }
        }
        // Every failure path ends here, so callers get an empty list, never null.
        return new ArrayList();
    }

    @Override
    public List getKeywordSuggestions(ContentReference reference) {
        return null;
    }

    @Override
    public void lazyLoad(Item item) {

    }

    @Override
    public Image getImage(Item item, boolean large) {
        return null;
    }

    @Override
    public BackgroundTask preload(BackgroundTask deferred, String requestId, Time time) {
        return null;
    }

    @Override
    public android.support.v4.content.CursorLoader getCursorLoader(String requestId, long deviceEntityId, long originalEventId, ArrayList genreFilters, ArrayList providerFilter) {
        return null;
    }

    /**
     * Getters resolved by name through getItems(), based on the content reference type.
     */

    public List getAssets(ContentReference contentReference) {
        // Both lists use the second path segment as seed with the same context argument, so two
        // identical requests are made; the result holds the related catalog first and the latest
        // catalog second.
        List catalogs = new ArrayList();
        List latestContent = fetchSimilar(contentReference.getPath().getSecond(), "");
        List relatedContent = fetchSimilar(contentReference.getPath().getSecond(), "");
        Catalog relatedCatalog = new Catalog(relatedContent);
        relatedCatalog.setTitle((CharSequence) "");
        Catalog latestCatalog = new Catalog(latestContent);
        latestCatalog.setTitle((CharSequence) "");
        catalogs.add(relatedCatalog);
        catalogs.add(latestCatalog);
        return catalogs;
    }

    public List getEvents(ContentReference contentReference) {
        List catalogs = new ArrayList();
        // Same as getAssets: two catalogs from identical similar-item requests, related first.
        List latestContent = fetchSimilar(contentReference.getPath().getSecond(), "");
        List relatedContent = fetchSimilar(contentReference.getPath().getSecond(), "");
        Catalog relatedCatalog = new Catalog(relatedContent);
        relatedCatalog.setTitle((CharSequence) "");
        Catalog latestCatalog = new Catalog(latestContent);
        latestCatalog.setTitle((CharSequence) "");
        catalogs.add(relatedCatalog);
        catalogs.add(latestCatalog);
        return catalogs;
    }

    public List getRecommendations(ContentReference contentReference) {
        // Ignores the reference entirely; recommendations depend only on the household profile.
        return fetchRecommendations();
    }

    /**
     * Set after the first profile PUT even when it failed, so the filter is attempted only once
     * per instance.
     */
    private boolean filterSent = false;
    /**
     * Score of the first entry of the latest non-empty recommendation response; an empty response
     * keeps the previous value.
     */
    private float topScore = 0;
    /**
     * The pattern ends in a numeric zone offset such as +0100; parseAsset uses it to parse
     * availability times.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Sends the profile filter once, then fetches the recommendations for the household profile.
     */
    private List fetchRecommendations() {
        List oIds = new ArrayList();
        // The profile filter is sent before the first recommendation request; a failure is only
        // printed.
        if (!filterSent) {
            String profileURL = Settings2.getConfig("recommender.root", "http://api.recommender.example/") + "profile/" + HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDescription();
            try {
                NetworkUtils.put(profileURL,
                        "{\n    \"calibrationFactor\": 0.5,\n    \"name\": \"default\",\n    \"filter\": [\n        {\n            \"disjunctType\": \"operatorDefined\",\n            \"conjuncts\": [\n                {\n                    \"constraintType\": \"tip\",\n                    \"operator\": \"contains\",\n                    \"value\": \"Premiere\"\n                }\n            ]\n        },\n        {\n            \"disjunctType\": \"operatorDefined\",\n            \"conjuncts\": [\n                {\n                    \"constraintType\": \"tip\",\n                    \"operator\": \"contains\",\n                    \"value\": \"Season Premiere\"\n                }\n            ]\n        },\n        {\n            \"disjunctType\": \"operatorDefined\",\n            \"conjuncts\": [\n                {\n                    \"constraintType\": \"tip\",\n                    \"operator\": \"contains\",\n                    \"value\": \"Series Premiere\"\n                }\n            ]\n        }\n    ]\n}",
                        "application/json");
            } catch (IOException e) {
                e.printStackTrace();
            }
            filterSent = true;
        }
        List items = new ArrayList();
        JsonObject response = sendRequest(Settings2.getConfig("recommender.root", "http://api.recommender.example/") + "recommendations?context=zwDefault&profile="
                + HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold().getDescription());
        // Each entry supplies an asset object, a score and explanations, and the score at index 0
        // becomes topScore.
        JsonArray recommendations = response.getAsJsonArray("recommendations");
        for (int i = 0; i < recommendations.size(); i++) {
            JsonObject recommendation = recommendations.get(i).getAsJsonObject();
            JsonObject jsonObject = recommendation.getAsJsonObject("asset");
            float score = recommendations.get(i).getAsJsonObject().get("score").getAsFloat();
            JsonArray explanations = recommendations.get(i).getAsJsonObject().getAsJsonArray("explanations");
            if (i == 0) {
                topScore = score;
            }
            try {
                Item p = parseAsset(jsonObject, score, explanations);
                // Duplicates are judged by title text, not by asset id, so a later entry with the
                // same title is dropped even if its id differs; a parse failure skips only that
                // entry.
                if (!oIds.contains(p.getTitle().toString())) {
                    items.add(p);
                    oIds.add(p.getTitle().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /* shuffle with a fixed seed when the top score is below 0.51 */
        if (topScore < 0.51f) {
            // A fixed seed gives the same shuffle for the same input order every time. For
            // example, a top score of 0.50 shuffles the list, while 0.51 keeps the service's
            // order.
            Collections.shuffle(items, new Random(123));
        }

        return items;
    }

    /**
     * Fetch similar items, based on provided objectId
     *
     * @param objectId seed object id
     * @param assetOrEvent inserted into the context parameter
     * @return the parsed items, without duplicate titles
     */
    private List fetchSimilar(String objectId, String assetOrEvent) {
        List uniqueIds = new ArrayList();
        List items = new ArrayList();
        // The second argument is placed between the fixed context prefix and suffix, and objectId
        // is sent as the seed.
        JsonObject response = sendRequest(Settings2.getConfig("recommender.root", "http://api.recommender.example/") + "recommendations?context=zwSim" + assetOrEvent
                + "Default&seed=" + objectId);
        JsonArray recommendations = response.getAsJsonArray("recommendations");
        for (int i = 0; i < recommendations.size(); i++) {
            JsonObject recommendation = recommendations.get(i).getAsJsonObject();
            JsonObject jsonObject = recommendation.getAsJsonObject("asset");
            float score = recommendations.get(i).getAsJsonObject().get("score").getAsFloat();
            JsonArray explanations = recommendations.get(i).getAsJsonObject().getAsJsonArray("explanations");
            try {
                Item p = parseAsset(jsonObject, score, explanations);
                // Same duplicate rule as the recommendations: the first entry with a given title
                // is kept.
                if (!uniqueIds.contains(p.getTitle().toString())) {
                    items.add(p);
                    uniqueIds.add(p.getTitle().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return items;

    }

    /**
     * parse JsonObject Asset/Event to Content
     *
     * @param jsonObject object to be parsed
     * @param score      score associated to the recommendation
     * @param explanations explanations associated to the recommendation
     * @return the parsed content as a Item generic type (Event or Asset)
     * @throws ParseException
     */
    protected final Item parseAsset(JsonObject jsonObject, float score, JsonArray explanations) throws ParseException {
        // assetId, assetType, titles, imageUrl, media and durationSeconds are read without null
        // checks, so a missing field throws and the caller skips the entry; only the synopsis has
        // a fallback.
        final String assetId = jsonObject.get("assetId").getAsString();
        String assetType = jsonObject.get("assetType").getAsString();
        final String title = jsonObject.get("titles").getAsJsonObject().get("").getAsString();
        String longSynopsis;
        try {
            longSynopsis = jsonObject.get("synopses").getAsJsonObject().get("long").getAsJsonObject().get("").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            longSynopsis = "";
        }
        // The first imageUrl entry is kept when no media entry qualifies below.
        String image = jsonObject.get("imageUrl").getAsJsonArray().get(0).getAsString();

        // The target image size follows the screen: tiles = screen height / (120 dp on tablets,
        // else 60 dp), tile height = screen height / (tiles + 1), width at 16:9. For example, 1080
        // px with 60 dp at 90 px gives 12 tiles, height 83 and width 147.
        int numTiles = DisplayUtils.getScreenHeight() / (DisplayUtils.isTablet() ? DisplayUtils.dpToPx(120) : DisplayUtils.dpToPx(60));
        int numHeight = DisplayUtils.getScreenHeight() / (numTiles + 1);
        int numWidth = (int) (16.0f * numHeight / 9.0f);
        int optimalHeight;
        int optimalWidth;
        // The asset type tested here targets 2 by 5 tiles (294 by 415 in that example, portrait),
        // and all others 4 by 4 (588 by 332, landscape).
        if ("".equals(assetType)) {
            optimalWidth = numWidth * 2;
            optimalHeight = numHeight * 5;
        } else {
            optimalWidth = numWidth * 4;
            optimalHeight = numHeight * 4;
        }

        JsonArray mediaArray = jsonObject.get("media").getAsJsonArray();
        int shortVector = Integer.MAX_VALUE; // find smallest
        for (int i = 0; i < mediaArray.size(); i++) {
            JsonObject mediaObject = (JsonObject) mediaArray.get(i);
            if (mediaObject.get("width") != null && mediaObject.get("height") != null) {
                int actualWidth = Integer.parseInt(mediaObject.get("width").getAsString());
                int actualHeight = Integer.parseInt(mediaObject.get("height").getAsString());
                String uri = mediaObject.get("uri").getAsString();

                // Squared distance from the target size. A candidate in the wrong orientation gets
                // MAX_VALUE and is never picked, and one smaller in both dimensions gets a 10000
                // penalty. With target 588 by 332, 640 by 360 scores 52²+28²=3488 and 500 by 300
                // scores 88²+32²+10000=18768, so 640 by 360 wins. The strict comparison keeps the
                // earliest on ties.
                int vector = (actualHeight - optimalHeight) * (actualHeight - optimalHeight) + (actualWidth - optimalWidth) * (actualWidth - optimalWidth);
                boolean allowed = (optimalWidth > optimalHeight) ? (actualWidth > actualHeight) : (actualWidth <= actualHeight);
                vector = allowed ? (actualWidth < optimalWidth && actualHeight < optimalHeight) ? vector + 10000 : vector : Integer.MAX_VALUE;
                if (vector < shortVector) {
                    shortVector = vector;
                    image = uri;
                }
            }
        }
        Image smallImage = new Image(null, image, "", -1, -1);

        int duration = jsonObject.get("durationSeconds").getAsInt();

        // The age rating is the value of the first ageCountry entry in the JSON's order, or 0 when
        // the field is absent.
        int rating = 0;

        if (jsonObject.get("ageCountry") != null) {
            Set<Map.Entry<String, JsonElement>> ageEntrySet = jsonObject.get("ageCountry").getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement> entry : ageEntrySet) {
                rating = entry.getValue().getAsInt();
                break;
            }
        }

        // Builds "Name (Character), ..." from the first perLanguage and first character value of
        // each actor; entries that throw are skipped silently.
        String actors = "";
        if (jsonObject.get("persons") != null && jsonObject.get("persons").getAsJsonObject().get("Actor") != null) {
            JsonArray actorData = jsonObject.get("persons").getAsJsonObject().get("Actor").getAsJsonArray();
            for (int i = 0; i < actorData.size(); i++) {
                try {
                    String actor = actorData.get(i).getAsJsonObject().get("perLanguage").getAsJsonObject().entrySet().iterator().next().getValue().getAsString();
                    String character = actorData.get(i).getAsJsonObject().get("character").getAsJsonObject().entrySet().iterator().next().getValue().getAsString();
                    if (actors.length() > 0) {
                        actors += ", ";
                    }
                    actors += actor + " (" + character + ")";
                } catch (Exception e) {

                }
            }
        }
        // Directors only, as their first perLanguage names joined by commas.
        String crew = "";
        if (jsonObject.get("persons") != null && jsonObject.get("persons").getAsJsonObject().get("Director") != null) {
            JsonArray actorData = jsonObject.get("persons").getAsJsonObject().get("Director").getAsJsonArray();
            for (int i = 0; i < actorData.size(); i++) {
                try {
                    String actor = actorData.get(i).getAsJsonObject().get("perLanguage").getAsJsonObject().entrySet().iterator().next().getValue().getAsString();
                    if (crew.length() > 0) {
                        crew += ", ";
                    }
                    crew += actor;
                } catch (Exception e) {

                }
            }
        }

        // only level 3 explanations end up in the description
        String tip = "";
        // Only level-3 messages that differ from the excluded literal count; each overwrites the
        // last, so the final one wins.
        for (int i = 0; i < explanations.size(); i++) {
            try {
                int level =  explanations.get(i).getAsJsonObject().get("level").getAsInt();
                String message =  explanations.get(i).getAsJsonObject().get("message").getAsString();
                if (level == 3) {
                    if (!"You did not like ".equals(message)) {
                        tip = "Recommended because: " + message;
                    }
                }
            } catch (Exception e) {
            }
        }
        // The score is scaled and truncated, so 0.876 gives "87%"; any tip follows after " // ",
        // then the long synopsis after a line break.
        String description = "Matches your profile for " + (int) (100 * score) + "%";
        if (tip.length() > 0) {
            description += " // " + tip;
        }
        description += "\r\n\n" + longSynopsis;

        MediaItem instance;
        // The tested asset type becomes a playable Asset with the stream taken from config. Every
        // other type becomes a ChannelEvent built from the availability window and a Channel made
        // from the source id and long source name.
        if ("".equals(assetType)) {
            instance = new Asset(assetId, title);
            ((Asset) instance).setImage(smallImage);

            ((Asset) instance).setAssetFields(title, actors, crew, description, duration, null, Settings2.getConfig("recommender.stream", "http://10.10.15.5/vod/content/Moonrise-Kingdom/Moonrise-Kingdom.m3u8"), rating, null, null, null);
        } else {
            String startTime = jsonObject.get("availabilityStartTime").getAsString();
            String endTime = jsonObject.get("availabilityEndTime").getAsString();
            Time availabilityStartTime = new Time();
            Time availabilityEndTime = new Time();
            // An unparseable availability time throws ParseException out to the caller, which
            // skips the entry.
            availabilityStartTime.set(dateFormat.parse(startTime).getTime());
            availabilityEndTime.set(dateFormat.parse(endTime).getTime());
            String sourceId = jsonObject.get("sourceId").getAsString();
            String sourceTitle = jsonObject.get("sourceNames").getAsJsonObject().get("long").getAsJsonObject().get("").getAsString();

            Event e = new Event(assetId, title, availabilityStartTime, availabilityEndTime, sourceId, 0);
            Channel c = new Channel(sourceId, sourceTitle, sourceTitle, null, false, false, false, false, false, false, null);
            // Stamped with the current time in seconds.
            instance = new ChannelEvent(e, c, System.currentTimeMillis() / 1000);
            ((Event) instance).setImage(smallImage);
            ((Event) instance).setSubtitle(description);
            ((Event) instance).setPosition(rating);
            ((Event) instance).setInfo(actors, crew, description, null);
        }
        return instance;
    }

    /**
     * Send a request to url, and parse the response as a JsonObject
     *
     * @param url url where the request should be send
     * @return corresponding payload (http response) as a JsonObject
     */
    private static JsonObject sendRequest(String url) {
        // Returns null when the body is null or any step fails; the elapsed time is measured but
        // kept only in a local string.
        JsonObject responseJsonObject = null;
        long start = System.currentTimeMillis();
        try {
            String response = NetworkUtils.readText(url);
            if (response != null) {
                JsonParser parser = new JsonParser();
                responseJsonObject = parser.parse(response).getAsJsonObject();
            }
        } catch (HandlerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long finish = System.currentTimeMillis();
        long totalTime = finish - start;
        String dump = "<<<XRoadMediaHandler.xrmSendRequest() took " + totalTime;
        return responseJsonObject;
    }



}
