/*
 * Represents a single media asset such as a video item, layered on MediaItem with its own title,
 * description, sort index, code, playback URL, flag bits and validity window. Most getters call
 * load() before reading fields, so data the superclass may fetch is in place first. Playback URLs
 * that are absent or hold a token placeholder are resolved through the first registered playback
 * handler. Related products come from explicitly added extra items, followed by the first product
 * the content loader returns for each stored id. setAssetFields fills the descriptive fields,
 * while flag bits and validity are set separately.
 */
package com.lormeno.twintv.data.entities;

import android.util.Log;

import com.lormeno.twintv.data2.api.ContentLoader;
import com.lormeno.twintv.data2.api.ContentType;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.content.CommunityGroup;
import com.lormeno.twintv.data2.content.Product;
import com.lormeno.twintv.data2.reference.ContentReference;

import java.util.ArrayList;
import java.util.List;

public class Asset extends MediaItem {
    private String title = null;
    private int sortIndex = -1;
    private String description;
    private String playbackUrl;
    private String code = null;
    private String overrideName;
    private String[] itemIds;
    private List extraItems = null;

    private String extraInfo;
    private String extraInfo2;

    /**
     * Bit field tested by the hasFlag methods. Only setFlags and the copy constructor write it;
     * setAssetFields routes its flags argument to setState instead.
     */
    private int flags;

    /**
     * Seconds since the epoch. -1 in both bounds means no time restriction, as isAvailable checks.
     */
    private long validFrom = -1;
    private long validUntil = -1;

    private boolean isLocal;
    private CommunityGroup assetType;

    /**
     * The display name overrides the name returned by getDisplayName and getName, and the ids
     * drive the product lookup in getItems.
     */
    public Asset(String name, String displayName, String[] ids, boolean isLocal) {
        super(name, null);
        this.overrideName = displayName;
        this.isLocal = isLocal;
        this.itemIds = ids;
    }


    public Asset(String name, String url) {
        super(name, url);
        this.isLocal = false;
    }


    public Asset(String url) {
        super(url, null);
        this.isLocal = true;
        this.setUrl("zw:assets/" + url);
        this.load();
    }


    /**
     * The id array and extra-item list are shared by reference, so adding items to one object's
     * list also changes the other's. The validity window is not assigned here.
     */
    public Asset(Asset other)
    {
        super(other);
        this.title = other.title;
        this.description = other.description;
        this.sortIndex = other.sortIndex;
        this.playbackUrl = other.playbackUrl;
        this.code = other.code;
        this.overrideName = other.overrideName;
        this.itemIds = other.itemIds;
        this.extraItems = other.extraItems;
        this.extraInfo = other.extraInfo;
        this.extraInfo2 = other.extraInfo2;
        this.flags = other.flags;
        this.isLocal = other.isLocal;
        this.assetType = other.assetType;
    }


    /**
     * Both getName and getTitle go through this method, so an override name wins over the
     * superclass name in all three.
     */
    @Override
    public final CharSequence getDisplayName() {
        if (this.overrideName == null)
            return super.getDisplayName();
        return this.overrideName;
    }


    /**
     * Returns the display name, not the title field; that field is exposed through getImageUrl.
     */
    public String getTitle()
    {
        this.load();
        return getName();
    }


    public final String getDescription()
    {
        this.load();
        return this.description;
    }


    /** The actors, which setAssetFields keeps as the title. */
    @Override
    public String getImageUrl()
    {
        this.load();
        return this.title;
    }


    /** The directors, which setAssetFields keeps as the description. */
    @Override
    public String getPosterUrl()
    {
        return getDescription();
    }


    public final int getSortIndex()
    {
        this.load();
        return this.sortIndex;
    }


    public final String getCode()
    {
        this.load();
        return this.code;
    }


    /**
     * The stored URL is returned unchanged when resolve is false, when no playback handler is
     * registered, or when the handler throws.
     */
    @Override
    public final String getPlaybackUrl(boolean resolve)
    {
        // Resolve through the playback handler when no usable playback URL is set:
        if (resolve && ((this.playbackUrl == null) || (this.playbackUrl.length() == 0) || this.playbackUrl.contains("primaryToken=$BROADPEAKTOKEN$")))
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
     * Each hasFlag method masks one bit and tests for a positive result; all masks are below the
     * sign bit, so the test is true exactly when the bit is set.
     */
    public final boolean hasFlag2()
    {
        return (this.flags & 0x2) > 0;
    }


    public final boolean hasFlag8()
    {
        return (this.flags & 0x8) > 0;
    }


    public final boolean hasFlag10()
    {
        return (this.flags & 0x10) > 0;
    }


    public final boolean hasFlag20()
    {
        return (this.flags & 0x20) > 0;
    }


    public final boolean hasFlag800()
    {
        return (this.flags & 0x800) > 0;
    }


    public final boolean hasFlag1000()
    {
        return (this.flags & 0x1000) > 0;
    }


    public final boolean hasFlag100()
    {
        return (this.flags & 0x100) > 0;
    }


    public final boolean hasFlag400()
    {
        return (this.flags & 0x400) > 0;
    }


    public final boolean hasFlag80000()
    {
        return (this.flags & 0x80000) > 0;
    }


    public final boolean hasFlag200000()
    {
        return (this.flags & 0x200000) > 0;
    }


    public final boolean hasFlag400000()
    {
        return (this.flags & 0x400000) > 0;
    }


    public final boolean hasFlag40000()
    {
        return (this.flags & 0x40000) > 0;
    }


    public final boolean hasFlag800000()
    {
        return (this.flags & 0x800000) > 0;
    }


    public final boolean hasFlag100000()
    {
        return (this.flags & 0x100000) > 0;
    }




    /**
     * Only the descriptive fields are set here; the flag bits and the validity window keep their
     * current values.
     */
    public final void setAssetFields(String name, String title, String description, String subtitle, int sortNr, String code, String playbackUrl, int flags, String[] ids, String show, String device)
    {
        this.setSubtitle(subtitle);
        this.setState(flags);
        this.setName(name);
        this.sortIndex = sortNr;
        this.playbackUrl = playbackUrl;
        this.title = title;
        this.description = description;
        this.code = code;
        this.itemIds = ids;
        this.extraInfo = show;
        this.extraInfo2 = device;
    }


    /**
     * Builds a new list on each call, so callers may modify it without affecting this asset.
     */
    public final List getItems()
    {
        List items = new ArrayList();

        // Add the extra items first:
        if (this.extraItems != null) {
            items.addAll(this.extraItems);
        }

        ContentReference reference = new ContentReference("");
        // The loader is taken from the first content interface for an empty reference, even when
        // there are no ids to look up.
        ContentLoader loader = HandlerRegistry.getInstance().getContentInterfaces(reference)[0];
        // Add the first product found for each id:
        if (this.itemIds != null) {
            int x;

            for (x = 0; x < this.itemIds.length; x++) {
                String id = this.itemIds[x];

                ContentReference productReference = new ContentReference("" + id);
                // For each id only the first returned product is kept, and ids that return nothing
                // are skipped; for example ids {"a","b"} with one product for "a" and none for "b"
                // add one item.
                List products = loader.getItems(productReference);
                if (products.size() > 0)
                    items.add(products.get(0));
            }
        }

        return items;
    }


    @Override
    public String getName() {
        return getDisplayName().toString();
    }


    @Override
    protected final boolean canLoad()
    {
        return false;
    }


    /**
     * With from=100 and until=200, now=150 gives true and now=200 gives false, since until is
     * exclusive.
     */
    public boolean isAvailable()
    {
        long now = System.currentTimeMillis() / 1000;
        return ((this.validFrom < 0) && (this.validUntil < 0)) || ((now >= this.validFrom) && (now < this.validUntil));
    }


    @Override
    public final void setUrl(String url) {
        if ( ( url != null ) &&
             ( url.startsWith("") ) ) {
            url = "zw:assets/" + url.substring( "".length() );
        }
        super.setUrl(url);
    }


    public final void setPlaybackUrl(String url)
    {
        this.playbackUrl = url;
    }


    public final boolean isLocal()
    {
        return this.isLocal;
    }


    public final void setAssetType(CommunityGroup type)
    {
        this.assetType = type;
    }


    public final CommunityGroup getAssetType()
    {
        return this.assetType;
    }


    public final String getExtraInfo()
    {
        return this.extraInfo;
    }


    public final String getExtraInfo2()
    {
        return this.extraInfo2;
    }


    /**
     * Every asset is logged as VDV, whatever extra is passed.
     */
    @Override
    public final ContentType getLogType(Object extra)
    {
        return ContentType.VDV;
    }


    /**
     * The list is created on first use and placed ahead of the id-based products in getItems.
     */
    public final void addItem(Product item) {
        if (this.extraItems == null)
            this.extraItems = new ArrayList();
        this.extraItems.add(item);
    }


    public final void setValidity(long from, long until)
    {
        this.validFrom = from;
        this.validUntil = until;
    }


    public final void setFlags(int flags)
    {
        this.flags = flags;
    }
}
