/*
 * Tells the MenuMore adapter that its data changed, so the menu list redraws its rows.
 */
package com.lormeno.twintv.application;

final class NotifyMenuAdapterRunnable implements Runnable
	{
		final MenuMore menu;

		NotifyMenuAdapterRunnable(final MenuMore menu)
			{
				this.menu = menu;
			}

		@Override
		public final void run()
			{
				this.menu.adapter.notifyDataSetChanged();
			}

	}
