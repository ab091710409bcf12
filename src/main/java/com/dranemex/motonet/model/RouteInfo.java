/*
 * Holds a route of two addresses with their coordinates, filled from a JSON object whose keys are
 * copied only when present. The first failed read is logged and leaves every later field unread.
 */
package com.dranemex.motonet.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class RouteInfo implements Serializable {
    public int fid;
    public String address1, address2;
    public String lat1, lng1;
    public String lat2, lng2;

    public void fromJsonObject(JSONObject result) {
        try {
            if (result.has("fid"))
                this.fid = result.getInt("fid");

            if (result.has("address1"))
                this.address1 = result.getString("address1");

            if (result.has("lat1"))
                this.lat1 = result.getString("lat1");

            // Longitudes arrive as "long1" and "long2" and are stored in lng1 and lng2.
            if (result.has("long1"))
                this.lng1 = result.getString("long1");

            if (result.has("address2"))
                this.address2 = result.getString("address2");

            if (result.has("lat2"))
                this.lat2 = result.getString("lat2");

            if (result.has("long2"))
                this.lng2 = result.getString("long2");
        } catch (Exception e) {
            Log.e("RouteInfo", "error=" + e);
        }
    }
}
