/*
 * Manages service lists held as Catalog entities: reading the active one as a String, setting one
 * active, creating one from a JSON string and a list, reordering, updating and deleting.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.Catalog;

import java.util.List;

public interface ServiceListManager {

	public String getActiveServiceList();
	public void setActiveServiceList(final Catalog catalog);

	public Catalog createServiceList(final String dataJson, final List serviceList);
	public void updateServiceListsOrder(final Catalog serviceLists);
	public void updateServiceList(final Catalog serviceList);
	public void deleteServiceList(final Catalog serviceList);

}
