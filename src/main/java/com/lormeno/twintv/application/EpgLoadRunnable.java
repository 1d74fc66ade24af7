package com.lormeno.twintv.application;

final class EpgLoadRunnable implements Runnable
{
   final EpgOverview overview;

   EpgLoadRunnable(EpgOverview overview)
   {
      this.overview = overview;
   }

   /**
    * Defers updateTimeControls until the runnable is run, not when it is built.
    */
   public final void run()
   {
      this.overview.updateTimeControls();
   }
}
