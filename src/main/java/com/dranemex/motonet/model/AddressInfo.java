/*
 * Holds one address and its coordinates, filled from a JSON object; only keys that are present are
 * copied, and a failing read is logged and leaves the later fields unread.
 */
package com.dranemex.motonet.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class AddressInfo implements Serializable {
    public int fid;
    public String address;
    public String lat, lng;

    public void fromJsonObject(JSONObject result) {
        try {
            if (result.has("fid"))
                this.fid = result.getInt("fid");

            if (result.has("address"))
                this.address = result.getString("address");

            if (result.has("lat")) {
                lat = result.getString("lat");
            }

            // The coordinate comes under the key "long" but is stored in lng.
            if (result.has("long")) {
                lng = result.getString("long");
            }

        } catch (Exception e) {
            Log.e("AddressInfo", "error=" + e);
        }
    }
}
