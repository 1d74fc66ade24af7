/*
 * Applies server replies on the background looper after DrmRequestHandler has fetched them. A
 * provisioning reply (what 0) is given to MediaDrm, and then the session is opened or keys are
 * requested. A key reply (what 1) loads the keys, sets state 4 and reports status 1.
 */
package com.drataza.lvmediaplayer;

import android.media.DeniedByServerException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/*package-private*/ final class DrmResultHandler extends Handler {
	final WidevineDrmManager manager;
	public DrmResultHandler(final WidevineDrmManager manager, final Looper looper) {
		super(looper);
		this.manager = manager;
	}
	@Override
	public final void handleMessage(Message message) {
		switch(message.what) {
			case 0:
				// provisioning response
				manager.provisioning = false;
				// Replies that arrive in state 0 (error) or state 1 (released) are dropped. The
				// provisioning flag is cleared either way.
				if ((2 == manager.state) || (3 == manager.state) || (4 == manager.state)) {
					if (message.obj instanceof Exception)
						manager.notifyError((Exception) message.obj);
			        else {
			        	try {
			        		manager.mediaDrm.provideProvisionResponse((byte[]) message.obj);
			        		// State 2 means the first openSession needed provisioning, so the
			        		// session is opened again with provisioning disallowed to avoid a
			        		// loop. Otherwise the session already exists and only keys are
			        		// missing.
			        		if (2 == manager.state)
			        			manager.openSession(false);
			        		else
			        			manager.requestKeys();
			        	} catch (DeniedByServerException e) {
			        		manager.notifyError(e);
			        	}
			        }
				}
				break;
		   case 1:
			   // key response
			   if ((3 == manager.state) || (4 == manager.state)) {
				   if (message.obj instanceof Exception)
					   manager.handleError((Exception) message.obj);
			       else {
			    	   try {
			    		   manager.mediaDrm.provideKeyResponse(manager.sessionId, (byte[]) message.obj);
			    		   manager.state = 4;
			    		   manager.listener.onDrmEvent(1);
			    		   // Posted only while mainHandler and eventListener are set, since
			    		   // finalize clears both.
			    		   if (null != manager.mainHandler && null != manager.eventListener)
			    			   manager.mainHandler.post(new AnalyticsConsentTask(manager));
			    	   } catch (Exception e) {
			    		   manager.handleError(e);
			    	   }
			       }
			   }
		   	   break;
		}
	}
}
