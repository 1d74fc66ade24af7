/*
 * Runs DRM network requests on the manager's background thread and passes every outcome to the
 * result handler. The message's what picks the request kind (0 provisioning, 1 key) and obj
 * carries the MediaDrm request. The reply uses the same what, with obj holding either the response
 * bytes or the exception that was thrown.
 */
package com.drataza.lvmediaplayer;

import android.media.MediaDrm;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drataza.LVUtils;
import com.drataza.LVUtils.HttpResponse;

import java.io.IOException;
import java.nio.charset.Charset;

/*package-private*/ final class DrmRequestHandler extends Handler {
	final WidevineDrmManager manager;
	public DrmRequestHandler(final WidevineDrmManager mgr, Looper loper) {
		super(loper);
		this.manager = mgr;
	}	
	@Override
	public final void handleMessage(Message msg) {
		Object res = null;
		try {
			switch(msg.what) {
				case 0: {
					// provisioning request
					final MediaDrm.ProvisionRequest request = (MediaDrm.ProvisionRequest) msg.obj;
					// The provisioning data is decoded with the platform default charset and
					// appended to the default URL as a signedRequest parameter. It is posted with
					// no body and no headers.
					final HttpResponse response = LVUtils.sendHTTPRequest(request.getDefaultUrl() + "&signedRequest="
							+ new String(request.getData(), Charset.defaultCharset()), "POST", null, null);
					if (null == response)
						throw new IOException("WidevineMediaDrmCallback::executeProvisionRequest, request failed");
					res = response.body;
				    break;
				}
			    case 1:
			    	// key request
			    	res = manager.callback.executeKeyRequest((MediaDrm.KeyRequest) msg.obj);
			    	break;
			    default:
			    	// An unknown what also ends up as an exception result instead of being
			    	// dropped.
			    	throw new RuntimeException();
			}
		} catch (Exception e) {
			// Failures are not thrown on this thread. The result handler tells them apart by
			// checking whether obj is an Exception.
			res = e;
		}		
		manager.resultHandler.obtainMessage(msg.what, res).sendToTarget();
	}
}
