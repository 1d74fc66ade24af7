/*
 * Holds a media entry with a title, an enabled flag, child items, Product resources, a
 * CommunityGroup of details and a list of groups. It is built either by copying another MediaItem2
 * or from an id, type, image and logo. The lists and details are then filled through the setters
 * and addResource.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.content.CommunityGroup;
import com.lormeno.twintv.data2.content.Product;
import java.util.ArrayList;
import java.util.List;

public class MediaItem2 extends MediaItem {

    private String title;
    private List items = null;
    private List resources = new ArrayList();
    private CommunityGroup details;
    private boolean enabled;
    private List groups;

    public MediaItem2(MediaItem2 item)
    {
        super(item);
        // Copies list references, not contents, so the copy and the original share the same items
        // and resources lists. The groups field is left null.
        title = item.title;
        items = item.items;
        enabled = item.enabled;
        details = item.details;
        resources = item.resources;
    }

    public MediaItem2(String id, String type, String imageUrl, String logoUrl, boolean isEnabled)
    {
        super(id, imageUrl, logoUrl, 0);
        // The type argument becomes the title. Items and groups stay null until set, while
        // resources starts as an empty list, so addResource works at once.
        enabled = isEnabled;
        title = type;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final void setItems(List list)
    {
        items = list;
    }

    public final List getItems()
    {
        return items;
    }

    public final CommunityGroup getDetails()
    {
        return details;
    }

    public final void setDetails(CommunityGroup data)
    {
        details = data;
    }

    @Override
    public final boolean isRestricted()
    {
        // Always false, whatever MediaItem reports.
        return false;
    }

    public final void addResource(Product resource)
    {
        // Appends to a list that may be shared with copies, so those copies see the addition too.
        resources.add(resource);
    }

    public final List getResources()
    {
        return resources;
    }

    public final void setGroups(List list)
    {
        groups = list;
    }

    public final List getGroups()
    {
        return groups;
    }
}
