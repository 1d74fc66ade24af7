package com.lormeno.twintv.application;

final class EpgReloadRunnable implements Runnable
{
   final EpgOverview overview;
   
   EpgReloadRunnable(EpgOverview overview)
   {
      this.overview = overview;
   }
   
   /**
    * Defers alignNowLineList until the runnable is run, not when it is built.
    */
   public final void run()
   {
      this.overview.alignNowLineList();
   }
}
