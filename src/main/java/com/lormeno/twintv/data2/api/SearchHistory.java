/*
 * Keeps recent search keywords, with add, clear and a raw List read.
 */
package com.lormeno.twintv.data2.api;

import java.util.List;

public interface SearchHistory {

	public void addRecentSearch(final String keywords);
	public void clearRecentSearches();
	public List getRecentSearches();

}
