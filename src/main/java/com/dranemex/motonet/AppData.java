/*
 * Holds process-wide app state in static fields and persists small values in the private
 * SharedPreferences file named "Motonet App". Each setter opens that file, writes one key and
 * commits synchronously, and each getter reads one key and falls back to "" or 0 when the key is
 * absent. Both sides catch every exception and only print it, so a failed write is silent and a
 * failed read looks like an unset value. printKeyHash digests the app's signing certificates, and
 * the nested task downloads icons described by a JSON array while a partial wake lock keeps the
 * CPU awake.
 */
package com.dranemex.motonet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import com.dranemex.motonet.model.AddressInfo;
import com.dranemex.motonet.model.RouteInfo;
import com.dranemex.motonet.model.UserInfo;
import com.dranemex.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppData implements Constants {
    /**
     * Key names in the shared preferences file; PREFERENCE_USER_INFO and PREFERENCE_NOTIFICATION
     * have no typed accessor in this class and fit the string helpers setGSONData and getGSONData.
     */
    public static final String PREFERENCE_USER_INFO              = "AppData_user_info";
    //user location
    public static final String PREFERENCE_USER_LOCATION_LATITUDE   	 = "AppData_user_location_latitude";
    public static final String PREFERENCE_USER_LOCATION_LONGITUDE  		 = "AppData_user_location_longitude";

    public static final String PREFERENCE_DEVICE_ID       = "AppData_device_id";
    //application first run time
    public static final String PREFERENCE_FIRST_RUN_TIME          = "AppData_first_run_time";

    //push id
    public static final String PREFERENCE_PUSH_ID                  = "AppData_push_id";
    public static final String PREFERENCE_NOTIFICATION = "AppData_notification";

    /**
     * These static lists and the user info live for the life of the process and are shared by
     * every caller; nothing in this class loads them from preferences or saves them there.
     */
    public static UserInfo gUserInfo = new UserInfo();
    public static List<AddressInfo> gFavAddressList = new ArrayList<AddressInfo>();
    public static List<AddressInfo> gFreqAddressList = new ArrayList<AddressInfo>();
    public static List<RouteInfo> gFavRouteList = new ArrayList<RouteInfo>();
    public static List<RouteInfo> gFreqRouteList = new ArrayList<RouteInfo>();

    /**
     * Groups digits in threes and shows no decimals, so 1234567 formats as "1,234,567" and 12.6
     * rounds to "13".
     */
    public static DecimalFormat gDecimalFormat = new DecimalFormat("#,###,###");
    public static PendingIntent gPendingIntent = null;
    static final String TAG = "AppData";

    /**
     * Stores the string unchanged under sKey without checking that it is JSON; commit writes to
     * disk before returning, and its success result is ignored.
     */
    public static void setGSONData(Context context, String sKey, String sJSONData) {
        try {
            SharedPreferences sharedPreferences;
            // Every accessor opens this same file name, so changing it in one place alone would
            // split stored values across two files.
            sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(sKey, sJSONData);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getGSONData(Context context, String sKey) {
        SharedPreferences sharedPreferences;
        String sJSONData = "";
        try {
            sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
            // A missing key and a failed read both give "", so callers cannot tell them apart.
            sJSONData = sharedPreferences.getString(sKey, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sJSONData;
    }

    public static void setUserLocationLatitude(Context context, float dLatitude)
	{
		try {
            SharedPreferences sharedPreferences;
            sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stored as a float: near 90 degrees its step is about 7.6e-6 degrees, under a metre,
            // so finer digits of the coordinate are lost.
            editor.putFloat(PREFERENCE_USER_LOCATION_LATITUDE, dLatitude);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public static float getUserLocationLatitude(Context context)
	{
		SharedPreferences sharedPreferences;

        float dLatitude = 0;
		try
		{
			sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
			// Returns 0 when nothing was stored, which is also a valid latitude, so 0 alone cannot
			// mark an unset value.
			dLatitude = sharedPreferences.getFloat(PREFERENCE_USER_LOCATION_LATITUDE, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dLatitude;
	}

	public static void setUserLocationLongitude(Context context, float dLongitude)
	{
        try {
            SharedPreferences sharedPreferences;
            sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(PREFERENCE_USER_LOCATION_LONGITUDE, dLongitude);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public static float getUserLocationLongitude(Context context)
	{
        SharedPreferences sharedPreferences;

        float dLongitude = 0;
		try
		{
			sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
			// As with latitude, 0 is both the default and a real longitude.
			dLongitude = sharedPreferences.getFloat(PREFERENCE_USER_LOCATION_LONGITUDE, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dLongitude;
	}
	//device id
    public static void setDeviceId (Context context, String sToken) {
        try {
            SharedPreferences sharedPreferences;
            sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The token is written to the log on every save.
            Log.i("push_id", "id=" + sToken);
            editor.putString(PREFERENCE_DEVICE_ID, sToken);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceId (Context context) {
        String sToken = "";

        SharedPreferences sharedPreferences;
        try {
            sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
            // Reads the key twice: once for the log line and once for the returned value.
            Log.i("push_id", "get_id=" + sharedPreferences.getString(PREFERENCE_DEVICE_ID, ""));
            sToken = sharedPreferences.getString(PREFERENCE_DEVICE_ID, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sToken;
    }

    //getFirstRunTime
    public static void setFirstRunTime (Context context, long nTime) {
        try {
            SharedPreferences sharedPreferences;
            sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(PREFERENCE_FIRST_RUN_TIME, nTime);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getFirstRunTime (Context context) {
        long nTime = 0;
        SharedPreferences sharedPreferences;
        try {
            sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
            // 0 stands for a time that was never stored.
            nTime = sharedPreferences.getLong(PREFERENCE_FIRST_RUN_TIME, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nTime;
    }

    //getPushId
    public static void setPushID (Context context, String sID) {
        try {
            SharedPreferences sharedPreferences;
            sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The push ID has its own key, separate from the device ID key written by setDeviceId.
            editor.putString(PREFERENCE_PUSH_ID, sID);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getPushID (Context context) {
        String sID = "";
        SharedPreferences sharedPreferences;
        try {
            sharedPreferences = context.getSharedPreferences("Motonet App", Context.MODE_PRIVATE);
            sID = sharedPreferences.getString(PREFERENCE_PUSH_ID, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sID;
    }

    /**
     * Returns the Base64 SHA-1 hash of the app's signing certificates and logs each one. With
     * several signatures only the last hash is returned, and any failure or an empty signature
     * array leaves the result null.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;

        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                // "SHA" maps to SHA-1. Base64.DEFAULT adds a line break: a
                // 20-byte digest gives 28 characters plus "\n".
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }

    /**
     * Background job that takes a JSON array string as its first argument, not a URL, and passes
     * each object in it to Utils.downloadIcon.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                // Any parse or download exception ends the loop and is ignored, so the objects
                // after a failing one are skipped.
                JSONArray jsonArray = new JSONArray(sUrl[0]);
                for (int i=0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Utils.downloadIcon(context, obj);
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU running while the icons download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The wake lock is acquired on the UI thread before doInBackground starts and released
            // in onPostExecute, so it covers the whole download.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // Releases the lock taken in onPreExecute; doInBackground always returns null, so
            // result is unused.
            mWakeLock.release();
        }
    }
}
