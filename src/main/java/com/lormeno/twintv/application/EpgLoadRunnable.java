package com.lormeno.twintv.application;

final class EpgLoadRunnable implements Runnable
{
   final EpgOverview overview;

   EpgLoadRunnable(EpgOverview overview)
   {
      this.overview = overview;
   }

   /**
    * Defers applySavedTitle until the runnable is run, not when it is built.
    */
   public final void run()
   {
      this.overview.applySavedTitle();
   }
}
