/*
 * Models a live TV channel as a Catalog whose events are fetched from the channel URL with
 * "/events" inserted before any query string. Whether it plays, offers catch-up or restart, or is
 * geo-blocked is decided per call by asking the first registered licensing interface, combined
 * with the channel's own flags. A channel keeps two product collections: a flat list of products
 * for the channel and a map from an event id to the products offered for that event. Each object,
 * copies included, receives a sequential instance id from a static counter.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.api.ContentType;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.content.CommunityGroup;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Channel extends Catalog {
    /**
     * Incremented by every constructor, including the copy constructor, so ids are unique per
     * object within the running process but not kept across runs.
     */
    private static int instanceCounter = 0;

    private String playbackUrl;
    private boolean playable;
    private boolean catchupEnabled;
    private boolean catchupFlag;
    private boolean restartEnabled;
    private boolean hasEpg;
    private boolean hasRecording;

    private String channelName;
    private List events = new ArrayList();
    private CommunityGroup assetType;
    /**
     * Keys are event ids; values are the product lists that addEvent appends to.
     */
    private Map eventMap = new HashMap();
    private List itemList;
    private List extraList;

    private int instanceId = 0;


    /**
     * A null or empty playback URL marks the channel unavailable through the inherited available
     * field.
     */
    public Channel(String name, String description, String logoUrl, String catalogUrl, boolean playable, boolean catchupEnabled, boolean catchupFlag, boolean restartEnabled, boolean hasEpg, boolean hasRecording, String urlPostfix)
    {
        super(name, description, logoUrl, null, urlPostfix, 0);

        this.playbackUrl = catalogUrl;
        this.playable = playable;
        this.catchupEnabled = catchupEnabled;
        this.catchupFlag = catchupFlag;
        this.restartEnabled = restartEnabled;
        this.hasEpg = hasEpg;
        this.hasRecording = hasRecording;
        this.instanceId = instanceCounter++;

        if ((this.playbackUrl == null) || (this.playbackUrl.length() == 0))
            this.available = false;
    }


    /**
     * The product list and event list are shared by reference, while the event map starts empty
     * and channelName and extraList are not copied. The copy gets a new instance id.
     */
    public Channel(Channel other)
    {
        super(other);
        this.playbackUrl = other.playbackUrl;
        this.playable = other.playable;
        this.catchupEnabled = other.catchupEnabled;
        this.catchupFlag = other.catchupFlag;
        this.restartEnabled = other.restartEnabled;
        this.hasEpg = other.hasEpg;
        this.hasRecording = other.hasRecording;
        this.assetType = other.assetType;
        this.events = other.events;
        this.itemList = other.itemList;
        this.instanceId = instanceCounter++;
    }


    /**
     * The resolve check is evaluated first, so with resolve false no licensing call is made.
     * Otherwise the channel must be playable, entitled and not geo-blocked, and the stored URL
     * empty or holding the token placeholder, before the handler is asked; on a handler error the
     * stored URL is returned.
     */
    @Override
    public final String getPlaybackUrl(boolean resolve)
    {
        // Resolve through the playback handler when no usable playback URL is set:
        if (resolve && (this.playable) && (this.isEntitled()) && (!isGeoBlocked()) && ((this.playbackUrl == null) || (this.playbackUrl.length() == 0) || this.playbackUrl.contains("primaryToken=$BROADPEAKTOKEN$")))
        {
            try
            {
                if ((HandlerRegistry.getInstance().getPlaybackInterfaces() != null) && (HandlerRegistry.getInstance().getPlaybackInterfaces().length > 0))
                    return HandlerRegistry.getInstance().getPlaybackInterfaces()[0].getPlaybackUrl(this);
            }
            catch (HandlerException e)
            {
                e.printStackTrace();
            }
        }

        return this.playbackUrl;
    }


    /**
     * Catch-up is available only when the license grants fCatchupTV and catchupFlag is set;
     * catchupEnabled, returned by isCatchupEnabled, is not consulted. A licensing array that
     * exists but is empty throws ArrayIndexOutOfBoundsException.
     */
    public final boolean isCatchupAvailable()
    {
        boolean result = (HandlerRegistry.getInstance() != null) &&
                (HandlerRegistry.getInstance().getLicensingInterfaces() != null) &&
                (HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null) &&
                (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fCatchupTV) == EntitlementResult.ok) &&
                this.catchupFlag;
        return result;
    }


    /**
     * Restart additionally requires restartEnabled and support from TwinTVVideoView, on top of the
     * fRestartTV license.
     */
    public final boolean isRestartAvailable()
    {
        boolean result = (HandlerRegistry.getInstance() != null) &&
                (HandlerRegistry.getInstance().getLicensingInterfaces() != null) &&
                (HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null) &&
                (HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRestartTV) == EntitlementResult.ok) &&
                this.restartEnabled &&
                TwinTVVideoView.isRestartTvSupported();
        return result;
    }


    public final boolean hasEpg()
    {
        return this.hasEpg;
    }


    public final boolean hasRecording()
    {
        return this.hasRecording;
    }


    public final boolean isCatchupEnabled()
    {
        return this.catchupEnabled;
    }


    public final boolean isPlayable()
    {
        return this.playable;
    }


    /**
     * Asks the licensing interface on every call. The registry must hold at least one licensing
     * interface, because no null or empty check is made here.
     */
    public final boolean isGeoBlocked()
    {
        return HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(this) == EntitlementResult.geoBlocked;
    }

    public final boolean isEntitled()
    {
        return HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(this) == EntitlementResult.ok;
    }


    public final void setAssetType(CommunityGroup type)
    {
        this.assetType = type;
    }


    public final CommunityGroup getAssetType()
    {
        return this.assetType;
    }


    public final void addItem(Product item)
    {
        this.events.add(item);
    }


    /**
     * The same list addItem appends to, returned directly, so callers' changes are visible to this
     * channel.
     */
    public final List getProducts()
    {
        return this.events;
    }


    /** True when products are offered for this channel. */
    public final boolean isPurchasable()
    {
        return !this.events.isEmpty();
    }


    public final synchronized void setEventList(List itemList)
    {
        this.itemList = itemList;
    }


    public final synchronized List getEventList()
    {
        return this.itemList;
    }


    /**
     * Empties the product list for this event but keeps its map entry; a null event or an unknown
     * id is ignored.
     */
    public final void clearEvents(Event event)
    {
        if ((event != null) && (this.eventMap != null))
        {
            List list = (List)this.eventMap.get(event.getId());
            if (list != null)
                list.clear();
        }
    }


    /**
     * On a miss this returns a fresh list that is not stored in the map, so adding to it has no
     * effect on the channel; use addEvent instead.
     */
    public final synchronized List getEvents(Event event)
    {
        List results = (List)this.eventMap.get(event.getId());
        if (results == null)
            results = new ArrayList();
        return results;
    }


    /**
     * Creates the list for the event id on first use, then appends, so repeated calls for one
     * event accumulate products.
     */
    public final void addEvent(Event event, Product item)
    {
        List list = (List)this.eventMap.get(event.getId());
        if (list == null)
        {
            list = new ArrayList();
            this.eventMap.put(event.getId(), list);
        }
        list.add(item);
    }


    /**
     * Combines the superclass hash with the id, matching the id comparison in equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = (prime * result) + ((this.getId() == null) ? 0 : this.getId().hashCode());
        return result;
    }


    /**
     * Equal only when the superclass considers them equal, the runtime classes match and the ids
     * are equal, with two null ids counted as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (! super.equals(obj))
            return false;
        if (this.getClass() != obj.getClass())
            return false;
        Channel other = (Channel)obj;
        if (this.getId() == null)
        {
            if (other.getId() != null)
                return false;
        }
        else if (!this.getId().equals(other.getId()))
            return false;
        return true;
    }


    /**
     * An Integer of 0 gives CHV and any other Integer gives TSTV. Anything else, null included,
     * prints a stack trace for a new, unthrown exception and defaults to CHV.
     */
    @Override
    public final ContentType getLogType(Object extra)
    {
        ContentType logType;
        if ((extra instanceof Integer))
        {
            int bundleType = ((Integer)extra).intValue();
            logType = bundleType == 0 ? ContentType.CHV : ContentType.TSTV;
        }
        else
        {
            new IllegalArgumentException("Channel.LogType Object extra is wrong: " + extra).printStackTrace();
            logType = ContentType.CHV;
        }
        return logType;
    }


    @Override
    protected final boolean canLoad()
    {
        return true;
    }


    @Override
    public final void setUrl(String url)
    {
        if ((url != null) && (url.startsWith("")))
            url = "zw:channels/" + url.substring("".length());
        // For example "zw:channels/7?cutv:true&isPast:true" becomes "zw:channels/7?source=cutv".
        if ((url != null) && (url.contains("cutv:true&isPast:true")))
            url = url.replace("cutv:true&isPast:true", "source=cutv");
        super.setUrl(url);
    }


    public final void setPlaybackUrl(String url)
    {
        this.playbackUrl = url;
    }


    public final void setChannelName(String name)
    {
        this.channelName = name;
    }


    public final String getChannelName()
    {
        return this.channelName;
    }


    @Override
    public Image getImage()
    {
        return super.getImage();
    }


    /**
     * An unset URL reads as "zw:channels/-1", so callers never see null.
     */
    @Override
    public final String getUrl()
    {
        return super.getUrl() == null ? "zw:channels/-1" : super.getUrl();
    }


    /**
     * For example "zw:channels/5?x=1" becomes "zw:channels/5/events?x=1", and "zw:channels/5"
     * becomes "zw:channels/5/events".
     */
    @Override
    protected final String buildRequestUrl()
    {
        String result;

        if (getUrl() == null)
        {
            result = "";
        }
        else
        {
            // Insert "/events" before the query string ('?' is 63).
            int epos = getUrl().indexOf(63);
            String baseUrl = (epos < 0) ? getUrl() : getUrl().substring(0, epos);
            String query = (epos < 0) ? "" : getUrl().substring(epos);
            result = baseUrl + "/events" + query;
        }
        return result;
    }


    public final int getInstanceId()
    {
        return this.instanceId;
    }


    public final void setExtraList(List list)
    {
        this.extraList = list;
    }


    public final List getExtraList()
    {
        return this.extraList;
    }
}
