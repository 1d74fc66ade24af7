/*
 * Offers a share action item and shares one content item.
 */
package com.lormeno.twintv.data2.api;

import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Item;

public interface ShareManager {

	public ActionItem getShareAction();

    public void share(final Item content);
}
