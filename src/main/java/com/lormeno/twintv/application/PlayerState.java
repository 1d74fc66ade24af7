/*
 * Steps of the player's checks; Player.connectionState holds the current step.
 */
package com.lormeno.twintv.application;

enum PlayerState {
    init,

    loggedInCheck,

    rightsCheck,

    eventRightsCheck,

    wifiCheck1,

    wifiCheck2,

    playbackResourceCheck,

    parentalRatingCheck,

    finished
}
