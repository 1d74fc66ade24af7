/*
 * Keeps app settings in two stores: a private SharedPreferences file opened from the current
 * activity on first use, and a read-only properties asset loaded on the first config lookup.
 * Strings are written and read directly. Maps are saved as JSON strings, with nested maps becoming
 * nested objects, and are parsed back into nested HashMaps. Every public method is synchronized on
 * the class, so concurrent callers cannot race the lazy opening of either store.
 */
package com.lormeno.twintv.data.context;

import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public final class Settings2 {

  static SharedPreferences prefs;

  static Properties config;

  public static synchronized void setPersistent(String key, String value) {
    new StringBuilder("Settings.setPersistent setting ").append(key).append(" to ").append(value);

    if (prefs == null) {
      // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
      prefs = AndroidUtility.getCurrentActivity().getSharedPreferences("TWINTVSETTINGS", 0);
    }
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString(key, value);
    // commit blocks until the write finishes, so the value is on disk before this method returns.
    prefsEditor.commit();
  }

  public static synchronized void setPersistentMap(String key, HashMap value) {
    if (prefs == null) {
      prefs = AndroidUtility.getCurrentActivity().getSharedPreferences("TWINTVSETTINGS", 0);
    }
    JSONObject json = toJson(value);
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putString(key, json.toString());
    prefsEditor.commit();
  }

  /**
   * Nested HashMaps become nested JSON objects through recursion, and keys must be Strings or the
   * cast throws. A JSONException ends the loop, and the entries added so far are returned.
   */
  private static JSONObject toJson(HashMap value) {
    JSONObject json = new JSONObject();
    try {
      Iterator iter = value.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry bufferEntry = (Map.Entry) iter.next();
        if (bufferEntry.getValue() instanceof HashMap) {
          JSONObject sub = toJson((HashMap) bufferEntry.getValue());
          json.put((String) bufferEntry.getKey(), sub);
        } else {
          json.put((String) bufferEntry.getKey(), bufferEntry.getValue());
        }
      }
    } catch (JSONException e) {
    }
    return json;
  }

  public static synchronized String getPersistent(String key, String defaultValue) {
    if (prefs == null) {
      prefs = AndroidUtility.getCurrentActivity().getSharedPreferences("TWINTVSETTINGS", 0);
    }
    return prefs.getString(key, defaultValue);
  }

  public static synchronized HashMap getPersistentMap(String key) {
    if (prefs == null) {
      prefs = AndroidUtility.getCurrentActivity().getSharedPreferences("TWINTVSETTINGS", 0);
    }
    // A missing key yields null, which parseJsonMap turns into an empty map.
    String json = prefs.getString(key, null);
    HashMap hashMap = parseJsonMap(json);
    return hashMap;
  }

  /**
   * Nested objects become nested HashMaps, and every other value is read with getString, which
   * converts it to text; storing {"n": 5} therefore reads back as {"n": "5"}. On a parse error the
   * entries read so far are returned.
   */
  private static HashMap parseJsonMap(String json) {
    HashMap hashMap = new HashMap();
    try {
      if (json != null) {
        JSONObject jObject = new JSONObject(json);
        Iterator<?> keys = jObject.keys();

        while (keys.hasNext()) {
          String key = (String) keys.next();
          JSONObject jsonObject = jObject.optJSONObject(key);
          if (jsonObject != null) {
            hashMap.put(key, parseJsonMap(jsonObject.toString()));
          } else {
            String value = jObject.getString(key);
            hashMap.put(key, value);
          }

        }
      }
    } catch (JSONException e) {
    }
    return hashMap;
  }

  public static synchronized String getConfig(String key, String defaultValue) {
    // If the asset cannot be opened, config stays null and the next call tries again. If loading
    // fails after the Properties object is created, the partial set is kept and never reloaded.
    // With no current activity the default is returned.
    if (config == null && AndroidUtility.getCurrentActivity() != null) {
      try {
        InputStream stream = AndroidUtility.getCurrentActivity().getAssets().open("twintv.cfg");
        config = new Properties();
        config.load(stream);
        stream.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    String value = null;
    if (config != null) {
      value = config.getProperty(key);
    }
    return value != null ? value : defaultValue;
  }

  /**
   * Returns every config entry whose key starts with prefix. An empty prefix returns all entries,
   * and a config that could not be loaded gives an empty map.
   */
  public static synchronized HashMap getConfigWithPrefix(String prefix) {
    if (config == null && AndroidUtility.getCurrentActivity() != null) {
      try {
        InputStream stream = AndroidUtility.getCurrentActivity().getAssets().open("twintv.cfg");
        config = new Properties();
        config.load(stream);
        stream.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    HashMap matching = new HashMap();

    if (config != null) {
      for (Enumeration e = config.keys(); e.hasMoreElements(); ) {
        String key = (String)e.nextElement();
        if (key.startsWith(prefix)){
          matching.put( key , config.getProperty(key));
        }
      }
    }

    return matching;
  }
}
