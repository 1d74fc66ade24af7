/*
 * Names the splash screen's startup steps, declared from init to finished.
 */
package com.lormeno.twintv.application;

enum SplashStep {
    init,
    iViewDataLoading,
    languageSelection,
    updateCheck,
    login,
    termsAndConditions,
    personalDataUsage,
    masterPincode,
    dataLoading,
    playerInitialize,
    finished
}
