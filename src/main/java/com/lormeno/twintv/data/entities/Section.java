/*
 * Section is an item that groups a list of items under an id, code, type and title. The title
 * serves as the display name and through getSectionTitle, while getTitle and getUrl return null.
 * copyFrom does nothing, so a Section keeps its own values when asked to copy another item.
 */
package com.lormeno.twintv.data.entities;

import java.io.Serializable;
import java.util.List;

public final class Section extends Item
implements Serializable
{
	
	
	@Override
	public final CharSequence getDisplayName() {
		return this.title;
	}

    private String id;
	public Section( String id,  String code,
				 String type,  String title,  List items) {
		this.id = id;
		this.code = code;
		this.type = type;
		this.title = title;
		this.items = items;
	}
	
    @Override
    public final String getId() {
		return this.id;
	}
    
    @Override
    public final String getUrl() {
    	return null;
    }

	public final String getSectionTitle() {
		return this.title;
	}

	@Override
	public final String getTitle() {
		return null;
	}

	@Override
	protected final void copyFrom(Item  item) {
		
	}

	private String code;

	public final String getCode() {
		return this.code;
	}

	private String type;

	public final String getType() {
		return this.type;
	}

	private String title;

	/**
	 * Stored as passed to the constructor and returned by getItems.
	 */
	private List items;

	public final List getItems() {
		return this.items;
	}
}
