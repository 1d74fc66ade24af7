package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.content.ApplicationSettings;
import com.lormeno.twintv.data2.content.CatalogEntry;
import com.lormeno.twintv.data2.content.DetailedEntry;
import com.lormeno.twintv.data2.content.Feature;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.HandlerEntry;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the data of the current session.
 *
 */
public final class SessionData implements Serializable {

    /** The user ID. */
    private String userId;

    /** All the contents. */
    private List items = new ArrayList();

    /** The favorites. */
    private List favorites = new ArrayList();

    /** The recent. */
    private List recent = new ArrayList();

    /** The groups. */
    private List groups;

    /** Linked Devices. */
    private Map devices;

    /** Linked Products. */
    private Map products;

    /** Linked Services. */
    private Map services;

    /** Feature Options */
    private List options;

    /** The profile. */
    private ApplicationSettings profile;

    /** The current. */
    private static SessionData current;
    
    /**
     * The Constructor.
     */
    public SessionData() {
        // Every new instance replaces the shared current session, so getInstance returns whichever
        // SessionData was built last.
        current = this;
    }

    /**
     * Deserialization does not run the constructor, and the static field is not serialized.
     * Reassigning current here lets a restored session become the one getInstance returns.
     */
    private void readObject(final ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        current = this;
    }

    /**
     * Gets the current data.
     *
     * @return the data
     */
    public static SessionData getInstance() {
        // Returns null until a SessionData has been constructed or deserialized.
        return SessionData.current;
    }

    /**
     * Set user ID.
     * 
     * @param userId the user ID
     */
    public void setUserId(final String userId) {
        this.userId = userId;
    }

    /**
     * Get user ID.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Set profile.
     *
     * @param profile the profile
     */
    public void setProfile(final ApplicationSettings profile) {
        this.profile = profile;
    }

    /**
     * Get profile.
     *
     * @return the profile
     */
    public ApplicationSettings getProfile() {
        return profile;
    }

    /**
     * Set the items and sort them on alias or name.
     * 
     * @param items
     *            the items
     */
    public void setItems(final List items) {
        this.items = items;
        // Sorts the caller's list in place and keeps a reference to it, so later changes to that
        // list show up here. Every element must be a ProgramInfo, or the comparator's cast throws.
        Collections.sort(items, new ItemComparator(this));
    }

    /**
     * Setup groups.
     */
    public void setGroups(final List groups) {
        this.groups = groups;
    }

    /**
     * Get all items in the profile.
     * 
     * @return the all items
     */
    public List getItems() {
        return items;
    }

    /**
     * Get the groups.
     * 
     * @return the groups
     */
    public List getGroups() {
        return groups;
    }

    /**
     * Same as getItems, only get the enabled items.
     * 
     * @return the active items
     */
    public List getActiveItems() {
        // Filters a copy so the stored items list stays untouched. Every element must be a
        // ProgramInfo.
        List temp = new ArrayList(items);

        for (Iterator i = temp.iterator(); i.hasNext();) {
            if (!((ProgramInfo) i.next()).isEnabled()) {
                i.remove();
            }
        }

        return temp;
    }

    /**
     * Get the primary item: the first community of the household, else the first
     * active item when the profile allows it.
     * 
     * @return the primary item
     */
    public ProgramInfo getPrimaryItem() {
        ProgramInfo primaryItem = null;
        // Only the first household interface is consulted.
        Program program = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold();

        // The household's communities take precedence. The profile flag is read only when there
        // are none, so profile must be set by then.
        if (program != null
            && program.getCommunities() != null
            && program.getCommunities().size() > 0) {
            primaryItem = (ProgramInfo) program.getCommunities().get(0);

        } else if (profile.isAnonymousUsageAllowed()) {
            getActiveItems();
            if (getActiveItems().size() > 0) {
                primaryItem = (ProgramInfo) getActiveItems().get(0);

            }
        }

        // Stays null when neither the household nor the active items yield an entry.
        return primaryItem;
    }

    /**
     * @param favorites the favorites to set
     */
    public void setFavorites(final List favorites) {
        this.favorites = favorites;
    }

    /**
     * Get a list of Favorite Channels.
     * 
     * @return the favorites
     */
    public List getFavorites() {
        return favorites;
    }

    /**
     * Set recently viewed
     * 
     * @param items a list of items
     */
    public void setRecent(final List items) {
        recent = items;
    }

    /**
     * @return the recent
     */
    public List getRecent() {
        return recent;
    }

    /**
     * Adds a device to the map of Linked devices
     * 
     * @param dev to add to the map
     * 
     */
    public void addDevice(HandlerEntry dev) {
        if (this.devices == null) {
            devices = new HashMap();
        }
        // Keyed on id, so adding a device with an existing id replaces the earlier one.
        this.devices.put(dev.getId(), dev);
    }

    /**
     * @return the devices
     */
    public Map getDevices() {
        // Created lazily so this getter never returns null.
        if (devices == null) {
            devices = new HashMap();
        }
        return devices;
    }

    public void addProduct(CatalogEntry product) {
        if (this.products == null) {
            products = new HashMap();
        }
        // Keyed on id, so a product with an existing id replaces the earlier one.
        products.put(product.getId(), product);

    }

    public void addService(DetailedEntry service) {
        if (this.services == null) {
            services = new HashMap();
        }
        // Keyed on id, so a service with an existing id replaces the earlier one.
        services.put(service.getId(), service);

    }

    /**
     * Synchronized so that concurrent first calls build a single list. It holds one Feature per
     * FeatureName, in declaration order.
     */
    public synchronized List getOptionList() {
    	if (options == null) {
    		options = new ArrayList(FeatureName.values().length); 
    		for (FeatureName name : FeatureName.values()) {
    			options.add(new Feature(name));
    		}
    	}
    	return options;    	
    }

    public void setOptions(List options) {
    	// Passing null makes the next getOptionList call rebuild the default list.
    	this.options = options;
    }

}
