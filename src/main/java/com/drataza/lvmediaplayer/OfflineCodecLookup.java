/*
 * Looks up a per-device codec exception in a local zip. The entry path is built from the SDK
 * string, the API level, the model and the brand, and that entry is read as JSON for its
 * codecException value. Every failure, from a missing entry to an unreadable file, ends as -1.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.os.Build;

import com.drataza.LVSystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Codec lookup in the offline copy of the lookup database (FaasOfflineMode): a zip whose entry
 * "sdk/api/model/brand" holds the server's answer, {"codecException":type}.
 */
final class OfflineCodecLookup {
	private OfflineCodecLookup() {
	}

	/**
	 * @return The codec exception type for this device, or -1 when the database has none.
	 */
	static int fetchCodecException(Context context, LVSystemInfo sysInfo, String sdkVersion, String zipPath) {
		// Spaces in model and brand become underscores. For example, sdkVersion "2.1", API 30,
		// model "A 7" and brand "B C" give "2.1/30/A_7/B_C".
		String entryName = sdkVersion + "/" + Build.VERSION.SDK_INT + "/" + sysInfo.deviceModel.replace(" ", "_") + "/"
				+ sysInfo.deviceBrand.replace(" ", "_");
		// try-with-resources closes the zip on every return path, including the early -1.
		try (ZipFile zip = new ZipFile(zipPath)) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null)
				return -1;
			InputStream in = zip.getInputStream(entry);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0)
				data.write(buffer, 0, length);
			in.close();
			// The whole entry is read in 1024-byte chunks and then decoded as UTF-8. A missing or
			// non-integer codecException throws JSONException and so yields -1.
			return new JSONObject(data.toString("UTF-8")).getInt("codecException");
		} catch (IOException | JSONException e) {
			return -1;
		}
	}
}
