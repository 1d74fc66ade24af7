/*
 * Supplies a device identifier and a CPU count. getUniqueId takes the identifier from
 * TwinTVVideoView unless the useZWUdid config option in Settings2 holds a value other than
 * "false". In that case it tries the telephony device ID, then ANDROID_ID, then the Wi-Fi MAC
 * address, and adds a padded prefix to the result. getCpuCount counts entries under the kernel's
 * CPU directory.
 */
package com.lormeno.twintv.data.context;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lormeno.twintv.ui.views.components.TwinTVVideoView;

import java.io.File;

public final class DeviceUtils
{


  public static String getUniqueId(Context context)
  {
    String ret = null;
    if (Settings2.getConfig("options.useZWUdid", null) == null
        || Settings2.getConfig("options.useZWUdid", null).equals("false"))
    {
      ret = TwinTVVideoView.getUniqueIdentifier(context);
    }
    else
    {
      final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      ret = tm.getDeviceId();
      // ANDROID_ID is tried only when the device ID is null and the SDK level is at least 9.
      if ((ret == null) && (Build.VERSION.SDK_INT >= 9)) {
        ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      }
      if (ret == null)
      {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifiConnected = false;
        if (connManager != null) {
          android.net.NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
          if (wifi == NetworkInfo.State.CONNECTED) {
            wifiConnected = true;
          }
        }

        // The MAC address is read only when Wi-Fi is both connected and enabled.
        if (wifiConnected)
        {
          WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
          if (wifiMan.isWifiEnabled()) {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            ret = wifiInf.getMacAddress();
          }
        }
      }
      if (ret != null) {
        // pad with zeros so that the identifier is at least 28 characters long
        String diff = "ZW_UD_ID__";
        // Zeros are added until prefix plus id reach 28 characters: a 15-character id gets 3 zeros
        // (10+3+15=28), and an id of 18 or more characters gets none.
        while (diff.length() + ret.length() < 28) {
          diff = diff + "0";
        }
        ret = diff + ret;
      }
      if (ret == null) {
        Log.e("SystemUtilities", "Unique ID not retrieved, default used");
        // Every lookup failed, so a fixed identifier is returned, and all such devices share it.
        ret = "ZW_UD_ID__D34D833F";
      }
    }

    return ret;
  }


  public static int getCpuCount()
  {
    int cpuCount = 1;
    try {
      // Counts the entries that CpuDirFilter accepts; any exception, including one from a null
      // listing, keeps the default of 1.
      cpuCount = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter()).length;
    }
    catch (Exception e) {
    }
    return cpuCount;
  }

}
