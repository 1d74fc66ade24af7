/*
 * Enumerates the actions an item can trigger, each carrying the features it requires. Sharing,
 * reminders, recording and message deletion name their feature flags. The recording actions list
 * two, fNPVR and fRemotePVR. All other constants are declared without arguments.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.content.FeatureName;

public enum ItemAction {

    PLAY,
    PLAYREMOTE,
    PLAYBG,
    PLAYCHANNEL,
    PLAYNEXT,
    PREVIEW,
    PREVIEWREMOTE,
    RESTART,
    RESTARTREMOTE,
    RESTARTBG,
    RECORD,
    RECORDREMOTE,
    BUYPPV,
    BUYPRODUCT,
    SETREMINDER,
    ADDTOFAV,
    SHARE(FeatureName.fSharing),
    SHAREFACEBOOK(FeatureName.fSharing),
    SHARETWITTER(FeatureName.fSharing),
    SHAREOTHER(FeatureName.fSharing),
    CFGAPP,
    BLOCK,
    OPENITEM,
    ACTIONMENU,
    EXECCMD,
    NONE,
    POPUPITEM,
    CLOSEPOPUP,
    RELOADPOPUP,
    TUNE,
    OPENTELETEXT,
    CHANGESTATE,
    PAUSE,
    PLAYPAUSE,
    STOP,
    CONFIRM,
    DIGITINPUT,
    RELOADCURRENTPOPUP,
    PLAYALL,
    RESUME,
    OPENEOSPOPUP,
    CREATEREMINDER(FeatureName.fReminders),
    DELETEREMINDER(FeatureName.fReminders),
    CREATERECORDING(FeatureName.fNPVR,FeatureName.fRemotePVR),
    DELETERECORDING(FeatureName.fNPVR,FeatureName.fRemotePVR),
    STOPRECORDING(FeatureName.fNPVR,FeatureName.fRemotePVR),
    CREATESERIESRECORDINGCONFIG(FeatureName.fNPVR,FeatureName.fRemotePVR),
    CANCELSERIESRECORDINGCONFIG(FeatureName.fNPVR, FeatureName.fRemotePVR),
    DELETEMESSAGE(FeatureName.fMessages),
    LIKE,
    DISLIKE;

        private FeatureName[] requiredFeatures;

    ItemAction(FeatureName... requiredFeatures)
    {
        if(requiredFeatures.length>=0) {
            // A constant declared without arguments stores an empty array here, so callers get a
            // zero-length array rather than null.
            this.requiredFeatures = requiredFeatures;
        } else {
            (new FeatureName[1])[0] = FeatureName.none;
        }
    }

    /**
     * Returns the stored array itself, so every caller shares the same array for a given constant.
     */
    public final FeatureName[] getRequiredFeatures() {
        return requiredFeatures;
    }

}
