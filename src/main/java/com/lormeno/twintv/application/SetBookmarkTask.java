/*
 * Saves a playback bookmark for an item in the background. The task's result is always null.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data2.api.BookmarkStore;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * Async bookmarking.
 */
final class SetBookmarkTask extends BackgroundTask
	{

		final Player player;

		SetBookmarkTask(final Player player)
			{
				this.player = player;
			}

		@Override
		protected Object doInBackground(final Object... params)
			{
				return saveBookmark(params);

			}

		/**
		 * params[0] must be an Integer position and params[1] the Item. Only the first bookmark
		 * store for the item's content reference is used, and nothing is saved when there is none.
		 * Any exception is printed rather than thrown.
		 */
		private static String saveBookmark(final Object... params)
			{
				final int position = ((Integer) params[0]).intValue();
				final Item item = (Item) params[1];

				final BookmarkStore[] bookmarks = HandlerRegistry.getInstance().getBookmarkInterfaces(item.getContentReference());
				try
					{
						if (bookmarks.length > 0)
							{
								bookmarks[0].setBookmark(item, position);
							}
					}
				catch (final Exception e)
					{
						e.printStackTrace();
					}
				return null;
			}
	}
