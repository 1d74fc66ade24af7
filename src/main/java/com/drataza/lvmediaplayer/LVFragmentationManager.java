/*
 * Looks up, per device, OS release and SDK version, a codec exception type from a remote service,
 * and sends market-info and experience reports to other hosts. Each request carries a salted
 * SHA-256 signature header, and the lookup response is checked against its own hash header before
 * its JSON is read. The network work runs on FragmentationTask threads. getCodecTypeException
 * starts one in mode 1, waits up to five seconds on a semaphore and then reads the result from
 * "quickplayerBenchmarkPrefs", where it is cached for a day. Successful market-info reports record
 * the SDK and OS in "quickplayerActivationPrefs", and isFragmentationReportRequired compares
 * against that record.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.drataza.LVSystemInfo;
import com.drataza.LVSystemInfoRetriever;
import com.drataza.LVUtils;
import com.drataza.LVUtils.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LVFragmentationManager
{
	/**
	 * Native helper that takes the API level; its result becomes one segment of the lookup path.
	 */
	private static final native int _getDefaultCodecMode(int android_api);	
	private static final String TAG = LVFragmentationManager.class.getSimpleName();
	/**
	 * When non-null, holds a media URL for the next lookup: mode 1 then uses OfflineCodecLookup
	 * instead of the server and clears it, and getCodecTypeException may start a lookup without a
	 * network.
	 */
	static String offlineMode = null;

	//returns the codec exception type reported by the server, or -1 if it could not be fetched
	private static int fetchCodecException(LVSystemInfo lvSysinfo, String sdkVersion, boolean useSecureServer)
	{
		String deviceMarketingNamEncoded;
		// Spaces become underscores so each device field forms a single path segment; only the
		// model is then URL-encoded.
		String deviceModel = lvSysinfo.deviceModel.replace(" ", "_");
		String deviceBrand = lvSysinfo.deviceBrand.replace(" ", "_");
		String deviceOS = lvSysinfo.devicePlatform.replace(" ", "_");
						
		HttpResponse resp;
		String httpsURL;
		int codecException;

		try
		{
			deviceMarketingNamEncoded = URLEncoder.encode(deviceModel, "UTF-8");
		} 
			catch(UnsupportedEncodingException e)
		{
			//won't come here
			deviceMarketingNamEncoded = deviceModel;
		}
		
		String codecVersionStr = "v1.2/";
		// The segment order here is part of what the server signs and checks, so reordering
		// changes both the URL and the signature.
		String path = sdkVersion + "/" + Build.VERSION.SDK_INT + "/" + deviceMarketingNamEncoded + "/" + deviceBrand + "/" + lvSysinfo.codecName + "/" + lvSysinfo.codecColorFormat +"/" + lvSysinfo.osArch + "/" + _getDefaultCodecMode(Build.VERSION.SDK_INT) + "/" +  deviceOS;

		if(useSecureServer) {
		  httpsURL = server("https://codec-secure.example") + "/v1.2/" + path;
		} else {
			httpsURL = server("http://codec.example") + "/v1.2/" + path; 
		} 

		// Signs "v1.2/" plus the path, without host or leading slash, and parseCodecException
		// verifies the response against that same prefix.
		String paramsHash = computeSignature(codecVersionStr, path, null);

		HashMap<String, String> head = new HashMap<String, String>(0);
	    head.put(HEADER_PAYLOAD_HASH_V1, paramsHash);

	    //hash check the incoming response
		resp = LVUtils.sendHTTPRequest(httpsURL, "GET", null, head);

	    // Any missing response or non-2xx status yields -1, which mode 1 treats as "do not cache".
	    if (resp != null && resp.statusCode >= 200 && resp.statusCode < 300)
	    	codecException = parseCodecException(codecVersionStr + path, resp);
	    else
	    	codecException = -1;
	   	
		return codecException;
	}

	private static final int parseCodecException( String params, HttpResponse theHTTPResponse)
	{
		String payloadHash = null;
		int codecException;

		// The same header name carries the server's hash; if it is absent payloadHash stays null,
		// equalsIgnoreCase(null) is false and -1 results.
		if (theHTTPResponse.headers.containsKey(QP_PROVIDER_AUTHORIZATION_HEADER))
		{
				List<String> auth_hdr = theHTTPResponse.headers.get(QP_PROVIDER_AUTHORIZATION_HEADER);
				payloadHash = auth_hdr.get(0);
		}
		if (theHTTPResponse.body != null)
		{
			// Decodes with the platform default charset, so the hash covers that decoding of the
			// body.
			String payload = new String(theHTTPResponse.body);
			params += payload;
			int len = params.length();
			// The length appended is that of params plus body, e.g. "v1.2/a" with body "{}" gives
			// "v1.2/a{}" of length 8, so "v1.2/a{}8" followed by the salt is hashed.
			params += Integer.toString(len);
			params += QP_SALT;
			byte[] digest;

			digest = LVUtils.getSHA256Hash(params);
			String outputDigest = LVUtils.bytesToHex(digest);

		    if (outputDigest.equalsIgnoreCase(payloadHash))
		    {
				try
				{
					JSONObject o = new JSONObject(payload);
					// A body without an integer "codecException" field throws JSONException and so
					// also returns -1.
					codecException = o.getInt("codecException");
					return codecException;
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					return -1;
				}
		    }
		    else
		    	return -1;
		}
		else
			return -1;
	}
				
	private static final String HEADER_PAYLOAD_HASH_V1 = "Payload-Hash";
	
	/**
	 * Same header name as the request signature, used here to read the response hash.
	 */
	private static final String QP_PROVIDER_AUTHORIZATION_HEADER = "Payload-Hash";
	private static final String QP_SALT = "SIGNING_SALT_PLACEHOLDER";
	
	/**
	 * Hashes version plus params, then their combined length, then the salt, and only then any
	 * payload with its own length. For example "v1.2/" and "X" give "v1.2/X6" plus the salt, and a
	 * payload "ab" would append "ab2".
	 */
	private static String computeSignature(String faasVersion, String paramsString, String payload)
	{
		String signature = faasVersion + paramsString;
		signature += Integer.toString(signature.length());
		signature += QP_SALT;
		byte[] digest;

		if (payload != null)
		{
			signature += payload + Integer.toString(payload.length());
		}
		
		digest = LVUtils.getSHA256Hash(signature);
		// Lowercase hex; the response check in parseCodecException ignores case anyway.
		return LVUtils.bytesToHex(digest).toLowerCase();
	}
	
	// The lookup and report servers are fixed hosts unless the setting (system property)
	// "drataza.faas.server" names another base URL, e.g. http://127.0.0.1:8080
	static String server(String fixedUrl)
	{
		// Returns the system property when set, otherwise the fixed URL given by the caller.
		return System.getProperty("drataza.faas.server", fixedUrl);
	}

	private static boolean isNetworkAvailable(Context aCon)
	{
		boolean bRet = false;
		try
		{
			// getActiveNetworkInfo is read twice; both reads must be non-null and connected for
			// true.
			ConnectivityManager connectivityManager = (ConnectivityManager) aCon.getSystemService(Context.CONNECTIVITY_SERVICE);
		
			if(connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected())
			{
				bRet = true;
			}
		}
		catch (SecurityException se) 
		{ 
			// Without permission to read network state a lookup is still attempted rather than
			// skipped.
			return true; //network state not readable, assume available
		}
	
		return bRet;
	}

	/**
	 * With onlineMode false only the cached value, or -1, is returned and no thread is started.
	 */
	public static int getCodecTypeException(Context context, boolean onlineMode)
	{
		if(onlineMode == true)
		{
			final String SHARED_PREFERENCES_LOCATION = "quickplayerBenchmarkPrefs";
			int codecException = -1;
			SharedPreferences faasActivationPrefs = context.getSharedPreferences(SHARED_PREFERENCES_LOCATION, Context.MODE_PRIVATE);
			boolean performNewLookup = true;

			// The cache counts only if a positive request time exists and both the OS release and
			// the unmodified SDK version match those stored when it was written.
			if(faasActivationPrefs.contains("lastCodecExceptionType"))
			{
				long timestamp = faasActivationPrefs.getLong("lastFAAS_RequestTime", 0);
				
				if(timestamp > 0)
				{
					String lastSdkVersion = faasActivationPrefs.getString("lastFAAS_SdkVersion", null);
					String lastOSSignature = faasActivationPrefs.getString("lastFAAS_OSSignature", null);
					if(Build.VERSION.RELEASE.equals(lastOSSignature) && lastSdkVersion != null && lastSdkVersion.equals(LVMediaPlayer.getSdkVersion(context)))
					{
						// Seconds since the last successful lookup. For example, a value stored
						// 10,000,000 ms ago gives 10,000 s, which is within 86,400 (24 hours), so
						// the cached type is reused.
						long elapsedTime = (System.currentTimeMillis() - timestamp)/1000;
						if(elapsedTime <= 86400)
						{ //don't repeat same FAAS request within 1 day
							performNewLookup = false; //do not repeat
							codecException = faasActivationPrefs.getInt("lastCodecExceptionType", -1); //return cached
						}
					}
				}
			}

			if(performNewLookup)
			{
				if((isNetworkAvailable(context) || offlineMode != null) && LVMediaPlayer.getSdkVersion(context) != null) //perform new lookup
				{
					// Dots become underscores in the SDK version sent to the server, while the
					// cache check above compares the unmodified version.
					String theSdkVersion = LVMediaPlayer.getSdkVersion(context).replace(".", "_");
					Semaphore s = new Semaphore(0);
					FragmentationTask faasTask = new FragmentationTask(context, theSdkVersion, 1, s);
					faasTask.start();

					try
					{
						// Waits at most five seconds whether or not the permit arrives. An
						// interrupt or a timeout just falls through to reading whatever is stored.
						s.tryAcquire(5000, TimeUnit.MILLISECONDS);
					}
					catch (InterruptedException e) { }

					// Re-reads preferences after the task's commit, so a failed or unfinished
					// lookup returns the previously cached type or -1.
					codecException = context.getSharedPreferences(SHARED_PREFERENCES_LOCATION, Context.MODE_PRIVATE).getInt("lastCodecExceptionType", -1);
				}
				else
				{
					// No network and no offline URL: any cached type is returned even if it is
					// stale or for another OS or SDK.
					if(faasActivationPrefs.contains("lastCodecExceptionType"))
					{
						codecException = faasActivationPrefs.getInt("lastCodecExceptionType", -1);
					}
					else
						codecException = -1;
				}
			}

			return codecException;
		}
		else
		{
			final String SHARED_PREFERENCES_LOCATION = "quickplayerBenchmarkPrefs";
			SharedPreferences faasActivationPrefs = context.getSharedPreferences(SHARED_PREFERENCES_LOCATION, Context.MODE_PRIVATE);
			int codecException;

			if(faasActivationPrefs.contains("lastCodecExceptionType"))
				codecException = faasActivationPrefs.getInt("lastCodecExceptionType", -1);
			else
				codecException = -1;

			return codecException;
		}
	}

	public static boolean isFragmentationReportRequired(Context context, String apiLevel)
	{
		final String SHARED_PREFERENCES_LOCATION = "quickplayerActivationPrefs";
		SharedPreferences shPrefsactivation = context.getSharedPreferences(SHARED_PREFERENCES_LOCATION, Context.MODE_PRIVATE);

		// Missing keys default to the empty string, so on first use any non-empty apiLevel and
		// release make a report required.
		boolean sdk = !(shPrefsactivation.getString("lastFrag_SdkVersion", "").equalsIgnoreCase(apiLevel));
		boolean os = !(shPrefsactivation.getString("lastFrag_OSSignature", "").equalsIgnoreCase(Build.VERSION.RELEASE));

		return (sdk || os);
	}

	/**
	 * The int/int constructor selects mode 2, the experience evaluation report.
	 */
	public static void sendExperienceReport(Context context, String sdkVersion, int iFailBuffer, int iSuccessBuffer)
	{
		FragmentationTask cdcTask = new FragmentationTask(context, sdkVersion, iFailBuffer, iSuccessBuffer);
		cdcTask.start();
	}

	public static void sendFragmentationReport(Context context, String sdkVersion)
	{
		// A null Semaphore selects the Semaphore constructor with mode 0. No one waits, and the
		// completion release is skipped.
		FragmentationTask cdcTask = new FragmentationTask(context, sdkVersion, 0, null);
		cdcTask.start();
	}

	public static void setOfflineMode(String mediaURL)
	{
		offlineMode = mediaURL;
	}

	/**
	 * Background worker: mode 0 sends the market info report, mode 1 fetches the
	 * codec exception type, mode 2 sends the experience evaluation report.
	 */
	static final class FragmentationTask extends Thread
	{
		private Context context = null;
		private String packageName = null;
		private Semaphore completion = null;
		private int mode = -1;
		private String sdkVersion = null;
		private int failLimit = -1;
		private int successLimit = -1;

		FragmentationTask(Context ctx, String theSdkVersion, int iFailBuffer, int iSuccessBuffer)
		{
			context = ctx;
			sdkVersion = theSdkVersion;
			packageName = context.getPackageName();
			mode=2;
			completion = null;
			successLimit = iSuccessBuffer;
			failLimit = iFailBuffer;
		}

		/**
		 * Used for mode 0 and mode 1. packageName is not set here, so it is read only by mode 2.
		 */
		FragmentationTask(Context ctx, String theSdkVersion, int i, Semaphore s)
		{
			context = ctx;
			sdkVersion=theSdkVersion;
			mode = i;
			completion = s;
		}

		@Override
		public final void run()
		{
			if ((0 == mode))
			{
				// Reports are sent only when executeLongBenchmarks(false) returns true.
				if (LVSystemInfoRetriever.executeLongBenchmarks(false))
				{
					LVSystemInfo sysInfo = LVSystemInfoRetriever.getSystemInfo(context);
					String deviceMarketingNamEncoded;
					String deviceModel = sysInfo.deviceModel.replace(" ", "_");
					HttpResponse resp;
					String payload;
					try
					{
						deviceMarketingNamEncoded = URLEncoder.encode(deviceModel, "UTF-8");
					} catch(UnsupportedEncodingException e)
					{
						//won't come here
						deviceMarketingNamEncoded = deviceModel;
					}

					String baseURL = server("http://" + CDC_SERVER) + "/v1/market_info";
					String params = "/" + sdkVersion + "/" + deviceMarketingNamEncoded + "/" + Build.VERSION.SDK_INT + "/";
					String httpURL = baseURL + params;

					String payloadS =  "ColorFormat=0x";
					payloadS    +=    Integer.toHexString(sysInfo.codecColorFormat)   + "\n";
					payloadS    += "CodecName="               + sysInfo.codecName                       + "\n";
					payloadS    += "ScreenWidth="           + sysInfo.screenWidth                    + "\n";
					payloadS    += "ScreenHeight="        + sysInfo.screenHeight                   + "\n";
					payloadS    += "CPUCount="                + sysInfo.cpuCount                           + "\n";
					payloadS    += "CPUFrequency="      + sysInfo.cpuMaxFrequency             + "\n";
					payloadS    += "CPUArch="                    + sysInfo.osArch                                  + "\n";
					payloadS    += "DevicePlatform="    + sysInfo.devicePlatform                        + "\n";
					payloadS    += "DeviceBrand="             + Build.BRAND                                    + "\n";
					payloadS    += "GPUBenchmark="    + sysInfo.gpuTextureUpScore               + "\n";
					payloadS    += "CPUBenchmark="    + sysInfo.cpuBenchmarkScore               + "\n";
					payloadS    += "MemcopyBenchmark=" + sysInfo.copyBenchmarkScore;
					payload = payloadS;


					// Signs the path with the report's payload appended after the salt, per
					// computeSignature.
					String paramsHash = computeSignature("/v1/market_info", params, payload);
					HashMap<String, String> head = new HashMap<String, String>(0);
				
					head.put(HEADER_PAYLOAD_HASH_V1, paramsHash);
					resp = LVUtils.sendHTTPRequest(httpURL, "PUT", payload.getBytes(), head);

					if (resp != null && resp.statusCode >= 200 && resp.statusCode < 300)
					{
						// Stores the reported SDK and OS in "quickplayerActivationPrefs", which
						// isFragmentationReportRequired reads, and only after a 2xx response.
						SharedPreferences shPrefsactivation = context.getSharedPreferences(SHARED_PREFERENCES_LOCATION, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = shPrefsactivation.edit();

						editor.putString("lastFrag_OSSignature", Build.VERSION.RELEASE);
						editor.putString("lastFrag_SdkVersion", sdkVersion);
						editor.commit();
					}
				}
			}
			else if (1 == mode)
			{
				boolean bUpdated = true;

			LVSystemInfo sysInfo = LVSystemInfoRetriever.getSystemInfo(context);
			int codecTypeException;
			
			if(offlineMode == null)
			{
				// The online lookup always uses the secure host.
				codecTypeException = fetchCodecException(sysInfo, sdkVersion, true);
			}
			else 
			{
			  codecTypeException = OfflineCodecLookup.fetchCodecException(context, sysInfo, sdkVersion, offlineMode);
			  // Clears the offline URL so that only this lookup uses it.
			  offlineMode = null;
			}

			// A failed lookup writes nothing, so the earlier cached type and its timestamp stay in
			// place.
			if (-1 == codecTypeException)
				bUpdated = false;

			if (true == bUpdated)
			{
				final String SHARED_PREFERENCES_LOCATION = "quickplayerBenchmarkPrefs";
				SharedPreferences shPrefsactivation = context.getSharedPreferences(SHARED_PREFERENCES_LOCATION, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shPrefsactivation.edit();
		
				editor.putString("lastFAAS_OSSignature", Build.VERSION.RELEASE);
				editor.putString("lastFAAS_SdkVersion", LVMediaPlayer.getSdkVersion(context));
				// Provides the timestamp that getCodecTypeException uses for its one-day reuse
				// window.
				editor.putLong("lastFAAS_RequestTime", System.currentTimeMillis());
				editor.putInt("lastCodecExceptionType", codecTypeException);
				editor.commit();
			}
			}
			else if (2 == mode)
			{
				if (LVSystemInfoRetriever.executeLongBenchmarks(false))
				{
					LVSystemInfo sysInfo = LVSystemInfoRetriever.getSystemInfo(context);
					// The buffer limits go to the default preferences, not to the activation or
					// benchmark files.
					SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = shPrefs.edit();
					String deviceMarketingNamEncoded;
					String deviceModel = sysInfo.deviceModel.replace(" ", "_");

					HttpResponse resp;
					String payload;
					try
					{
						deviceMarketingNamEncoded = URLEncoder.encode(deviceModel, "UTF-8");
					} catch(UnsupportedEncodingException e)
					{
						//won't come here
						deviceMarketingNamEncoded = deviceModel;
					}

					String baseURL = server("http://" + EVAL_SERVER) + "/v1/ExperienceEvaluation";
					String params = "/" + sdkVersion + "/" + deviceMarketingNamEncoded + "/" + Build.VERSION.SDK_INT + "/" + packageName + "/" ;
					String httpURL = baseURL + params;

					String payloadS = "limit_fail=" + failLimit + "\n";

					payloadS    += "limit_success="               + successLimit;
					payload = payloadS;

					String paramsHash = computeSignature("/v1/ExperienceEvaluation", params, payload);
					HashMap<String, String> head = new HashMap<String, String>(0);
				
					head.put(HEADER_PAYLOAD_HASH_V1, paramsHash);
					resp = LVUtils.sendHTTPRequest(httpURL, "PUT", payload.getBytes(), head);

					// The limits are saved only after the server accepts them with a 2xx status.
					if (resp != null && resp.statusCode >= 200 && resp.statusCode < 300)
					{
						// Save the buffers in the default preferences
						editor.putInt(SUCCESS_BUFFER, successLimit);
						editor.putInt(FAIL_BUFFER, failLimit);
						editor.commit();
					}
				}
			}

			// Released after every mode, so a waiting getCodecTypeException returns as soon as the
			// work ends rather than at its timeout.
			if(completion != null)
			  completion.release();
		}
		
		private final static String EVAL_SERVER = "evaluation.example";
		private final static String CDC_SERVER = "market-info.example";
		/**
		 * Shadows the outer constant for the report requests, with a lowercase name.
		 */
		private static final String HEADER_PAYLOAD_HASH_V1 = "payload-hash";
		/**
		 * Same file name that isFragmentationReportRequired reads.
		 */
		private static final String SHARED_PREFERENCES_LOCATION = "quickplayerActivationPrefs";
		private static final String SUCCESS_BUFFER = "SUCCESS_BUFFER";
		private static final String FAIL_BUFFER = "FAIL_BUFFER";
	}
}
