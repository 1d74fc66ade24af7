/*
 * Sends a MediaDrm key request to a license server as an HTTP POST and returns the response body.
 */
package com.drataza.lvmediaplayer;

import android.media.MediaDrm;
import android.text.TextUtils;

import com.drataza.LVUtils;
import com.drataza.LVUtils.HttpResponse;

import java.io.IOException;

public final class DrmHttpCallback {
	final WidevineDrmManager manager;
	private final String fallbackUrl;
	protected DrmHttpCallback(final WidevineDrmManager manager, final String fallbackUrl) {
		this.manager = manager;
		this.fallbackUrl = fallbackUrl;
	}
	/**
	 * The URL is the request's default URL, or the URL given at construction when that is null or
	 * empty. The body is the request data, sent with the manager's octet-stream header. A null
	 * response becomes an IOException, which DrmRequestHandler hands back as the result.
	 */
	protected final byte[] executeKeyRequest(final MediaDrm.KeyRequest request) throws IOException {
		String url = request.getDefaultUrl();
		if (TextUtils.isEmpty(url))
			url = this.fallbackUrl;
		
		final HttpResponse res = LVUtils.sendHTTPRequest(url, "POST", request.getData(), WidevineDrmManager.defaultHeaders);
		if (null != res)
			return res.body;
		
		throw new IOException("WidevineMediaDrmCallback::executeKeyRequest, request failed");		
	}
}
