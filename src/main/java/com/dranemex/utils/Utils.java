/*
 * Static helpers: a check for an active network connection, and a blocking download that copies an
 * icon URL's bytes into the app data directory.
 */
package com.dranemex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Utils {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network, so the
        // method returns false.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Saves the icon at the object's "icon" URL into the app data folder, under the URL's file
     * name. Errors reach the caller.
     */
    public static void downloadIcon(Context context, JSONObject obj) throws Exception {
        String url = obj.getString("icon");
        // The file name is whatever follows the last '/': "a/b/c.png" gives "c.png". With no '/',
        // lastIndexOf returns -1, so the whole URL is used.
        String name = url.substring(url.lastIndexOf('/') + 1);
        InputStream in = new URL(url).openStream();
        // The name is appended directly to the directory string, with no separator added between
        // them.
        OutputStream out = new FileOutputStream(StorageUtils.getAppDataDirectory(context) + name);
        try {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop, and each pass writes only the
            // n bytes actually read.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }
}
