/*
 * Manages one Widevine MediaDrm session for playback. acquire starts a background handler thread
 * and opens a session, provisioning the device first when needed, and then requests streaming
 * keys. Requests go out through DrmRequestHandler, replies come back through DrmResultHandler, and
 * the DrmEventCallback hears status 1 when keys load or 2 on error. The state field, shared with
 * those handlers, tracks the lifecycle. openCount reference-counts acquire and release, so only
 * the first acquire and the last release do any work.
 */
package com.drataza.lvmediaplayer;

import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.drataza.LVUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/*package-private*/ final class WidevineDrmManager {
	static final UUID WIDEVINE_UUID = new UUID(0xEDEF8ba979D64ACEL, 0xA3C827DCD51D21EDL);	
	static final Map defaultHeaders = Collections.singletonMap("Content-Type", "application/octet-stream");
	/**
	 * Incremented on each construction to give every instance a distinct name in instances.
	 */
	private static int instanceCounter = 0;
	private String instanceName;
	/**
	 * Static list that holds the name of every instance until finalize removes it.
	 */
	private static Vector instances = new Vector();
	/*package-private*/ MediaDrm mediaDrm = null;
	private MediaCrypto mediaCrypto = null;
	private HandlerThread handlerThread = null;
	private Handler requestHandler = null;
	Handler mainHandler = null;
	/*package-private*/ MediaDrmListener eventListener = null;
	private Exception error;
	DrmEventCallback listener;
	private String mimeType;
	private byte[] initData;
	byte[] sessionId;	
	private String licenseUrl;
	DrmHttpCallback callback;
	DrmResultHandler resultHandler;	
	// 0 = error, 1 = released, 2 = opening, 3 = session open, 4 = keys loaded
	/*package-private*/ int state;
	/*package-private*/ boolean provisioning;
	/**
	 * Number of acquire calls not yet matched by release. Work happens only when it moves from 0
	 * to 1 or from 1 to 0.
	 */
	private int openCount;
	
	/**
	 * When initData is null, the fallback pair replaces both initData and mimeType, and with no
	 * fallback both become null. If MediaDrm cannot be created, the exception is kept in error
	 * rather than thrown, and mediaDrm stays null.
	 */
	protected WidevineDrmManager(final String licenseUrl, byte[] initData, String mimeType, final byte[] fallbackInitData, final String fallbackMimeType, final DrmEventCallback listener) {
		instanceName = new String("LVWidevineDrmManager#" + instanceCounter++);
		instances.add(instanceName);
		if (null == initData)
			if (null != fallbackInitData) {
				initData = fallbackInitData;
				mimeType = fallbackMimeType;
			} else {
				initData = null;
				mimeType = null;
			}
		
		try {
			mediaDrm = new MediaDrm(WidevineDrmManager.WIDEVINE_UUID);
		}
		catch (UnsupportedSchemeException e) {
			error = e;
			
		}
		
		this.initData = initData;
		this.mimeType = mimeType;
		this.listener = listener;		
		eventListener = new MediaDrmListener(this);
		if (null != mediaDrm)
			mediaDrm.setOnEventListener(eventListener);
		resultHandler = null;
		requestHandler = null;
		this.licenseUrl = licenseUrl;
		mainHandler = new Handler(Looper.getMainLooper());
		callback = new DrmHttpCallback(this, this.licenseUrl);
		state = 1;
		
		// Below API 21 the PSSH box header is stripped from initData.
		if (LVUtils.SDK_INT < 21 && null != initData) {			
			// initData stays null unless the box parses, so data in any other form is dropped
			// rather than passed through.
			this.initData = null;
			// Reads the first four bytes as a big-endian box size; for example, 00 00 00 30 gives
			// 48. Data shorter than 8 bytes gets -1, which never equals the length.
			int dataLength = initData.length < 8 ? -1 : ((initData[0] & 0xff) << 24 | (initData[1] & 0xff) << 16 | (initData[2] & 0xff) << 8 | initData[3] & 0xff);
			// The size must equal the whole array, and bytes 4 to 7 must match the expected box
			// type.
			if (dataLength == initData.length 
					&& initData[4] == 112 
					&& initData[5] == 115 
					&& initData[6] == 115 
					&& initData[7] == 104
				) {
				int version = (initData[8] & 0xff) << 24 | (initData[9] & 0xff) << 16 | (initData[10] & 0xff) << 8 | initData[11] & 0xff;
				if (version <= 1) {
					// For version 0 the data-size field starts at offset 28. Version 1 adds a
					// 4-byte count plus 16 bytes per entry, and then 4 more bytes skip the
					// data-size field itself. For example, version 1 with count 2 gives 28 + 36 +
					// 4 = 68.
					int pssh = 28;
					if (version == 1) {
						int count = (initData[28] & 0xff) << 24 | (initData[29] & 0xff) << 16 | (initData[30] & 0xff) << 8 | initData[31] & 0xff;
						pssh += ((16 * count) + 4);
					}
					pssh += 4;
					this.initData = Arrays.copyOfRange(initData, pssh, initData.length);
				}
			}
		}
	}
	
	protected final MediaCrypto getMediaCrypto() {
		return mediaCrypto;
	}
	
	protected final String getLicenseUrl() {
		return licenseUrl;
	}
	
	/**
	 * Only the first outstanding acquire builds the thread and handlers and starts opening the
	 * session with provisioning allowed. Later calls only increase the count.
	 */
	protected final void acquire() {
    	if (1 == ++openCount) {
    		if (null == handlerThread) {
	    		handlerThread = new HandlerThread("mHandlerThread");
	    		handlerThread.start();
    		}
    		if (null == requestHandler)
    			resultHandler = new DrmResultHandler(this, handlerThread.getLooper());
    		if (null == requestHandler)
    			requestHandler = new DrmRequestHandler(this, handlerThread.getLooper());
    		// State 2 tells DrmResultHandler that a provisioning reply should reopen the session.
    		state = 2;
        	openSession(true);
    	}
	}
	
	/**
	 * Only the call that brings openCount to zero tears things down. Queued messages are removed
	 * before the thread quits, and state 1 makes DrmResultHandler ignore any reply that still
	 * arrives.
	 */
	protected final void release() {
		if (0 == --openCount) {			
			state = 1;
			provisioning = false;
			if (null != resultHandler) {
				resultHandler.removeCallbacksAndMessages(null);
				resultHandler = null;
			}
			if (null != requestHandler) {
				requestHandler.removeCallbacksAndMessages(null);
				requestHandler = null;
			}
			if (null != handlerThread) {
				handlerThread.quit();
				handlerThread = null;
			}
			mediaCrypto = null;
			error = null;
			if (null != sessionId) {
				mediaDrm.closeSession(sessionId);
				sessionId = null;
			}
		}
	}
	
	/**
	 * Opens a session and its MediaCrypto, sets state 3 and requests keys at once. If the device
	 * is not provisioned, provision decides between starting provisioning (first attempt) and
	 * reporting an error (retry after provisioning).
	 */
	void openSession(final boolean provision) {
		try {
			mediaDrm.getPropertyString("securityLevel");
			sessionId = mediaDrm.openSession();
			mediaCrypto = new MediaCrypto(WidevineDrmManager.WIDEVINE_UUID, sessionId);
			state = 3;
			requestKeys();
		} catch (NotProvisionedException e) {
			if (provision)
				requestProvisioning();
			else
				notifyError(e);
        } catch (Exception e) {
        	notifyError(e);
        }
	}
	
	void handleError(final Exception e) {
		if (e instanceof NotProvisionedException)
			requestProvisioning();
		else
			notifyError(e);
	}
	
	/**
	 * Stores the error, posts an AnalyticsConsent task on the main thread and reports status 2. It
	 * then sets state 0 unless keys are already loaded, so a later failure keeps state 4.
	 */
	final void notifyError(final Exception e) {
		error = e;
		if (null != mainHandler && null != eventListener)
			mainHandler.post(new AnalyticsConsent(this, e));
		listener.onDrmEvent(2);
        if (4 != state)
        	state = 0;
	}
	
	/**
	 * The provisioning flag stops duplicate requests while one is in flight. Nothing is sent while
	 * requestHandler is null, that is, before acquire or after the final release.
	 */
	private void requestProvisioning() {		
		if (!provisioning) {
			if (null != requestHandler) {			
				provisioning = true;
				MediaDrm.ProvisionRequest req = mediaDrm.getProvisionRequest();
				requestHandler.obtainMessage(0, req).sendToTarget();
			}
		}
	}
	
	/**
	 * Builds a streaming key request from the session and the possibly stripped initData, and
	 * queues it for the background thread. A NotProvisionedException starts provisioning.
	 */
	final void requestKeys() {
		try {
			MediaDrm.KeyRequest req = mediaDrm.getKeyRequest(sessionId, this.initData, this.mimeType, MediaDrm.KEY_TYPE_STREAMING, null);
			requestHandler.obtainMessage(1, req).sendToTarget();
		} catch (NotProvisionedException e) {
			handleError(e);
		}
	}
	
	/**
	 * When the object is collected, removes this instance's name from instances and drops its
	 * references.
	 */
	@Override
	protected final void finalize() {		
		instances.remove(instanceName);
		eventListener = null;
		mediaDrm = null;
		resultHandler = null;
		mainHandler = null;
		callback = null;
	}
}
