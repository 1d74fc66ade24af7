/*
 * Keys for system messages; ApplicationSettings.getSystemMessage looks each up by name() and
 * matches every stored key that starts with it, so NM_noRights also matches NM_noRightsEvent and
 * NM_noRightsGeo, and a new constant whose name begins another's shares its lookups.
 */
package com.lormeno.twintv.data2.content;

public enum NoticeMessage {
    NM_householdTrialExpired,
    NM_cellularBlocked,
    NM_badNetwork,
    NM_householdDisabled,
    NM_noRightsEvent,
    NM_noRightsGeo,
    NM_twitterNotInstalled,
    NM_facebookNotInstalled,
    NM_hddFull,
    NM_hddAlmostFull,
    NM_termsAndCondDisagree,
    NM_guestPinDisabled,
    NM_pincodeProtectedEvent,
    NM_channelNotAvailable,
    NM_channelNotSubscribed,
    NM_channelGeoblocked,
    NM_guestShouldLogin,
    NM_noRights,
    NM_teaseNoSelfcare,
    NM_loggedInAsGuest,
    NM_deregisterDeviceLocked,
    NM_deregisterDeviceConfirmation, 
    NM_pincodeLocked,
    NM_cellularDisabled,
    NM_rcNoNexx, 
    NM_rcConnectionLost,
    NM_wifiWarning,
    NM_masterpinLengthWrong,
    NM_masterpinNoMatch,
    NM_masterpinFailed,
    NM_masterpinSucceeded,
    NM_servicelistCreateNoChannel,
    NM_audioSubtitlesReset,
    NM_logoutWrongNetwork,
    NM_itemNotAvailableAfterUpdate,
    NM_playbackURLEmpty,
    NM_priceNotZero,
    NM_assetNotSubscribed,
       NM_assetNotPurchased,
       NM_cpuNotSupported;
}
