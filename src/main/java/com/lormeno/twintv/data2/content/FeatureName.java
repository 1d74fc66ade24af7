/*
 * Names of switchable features; Feature derives its default id from each constant's name.
 */
package com.lormeno.twintv.data2.content;

public enum FeatureName {
	fCatchupTV, fRestartTV, fServiceLists, fSearch, fSelfCare, fRemoteControl, fNPVR, fReminders, fMessages, fSharing, fFiltering, fSearchGenreBased, fRemotePVR, fRemotePVRPlayback, fRemotePlay, fLocalPlay, none
}
