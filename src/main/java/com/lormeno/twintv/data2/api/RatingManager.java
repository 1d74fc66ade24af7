/*
 * Records a rating for one content item, where true means thumbs up.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.Item;

public interface RatingManager {

	public void rate(final Item content, final boolean thumbUp);
}
