/*
 * Holds a user's account fields, filled from a JSON object by fromJsonObject, which copies only
 * the keys that are present and silently stops at the first failed read.
 */
package com.dranemex.motonet.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
    public int userid;
    public String refcode, appcode, mobile, name, email, address, phone, passcode;
    public String gender, bdYear, bdMonth, bdDay;

    /**
     * userid starts at -1 and stays -1 until a JSON object containing "userid" is parsed.
     */
    public UserInfo()
    {
        this.userid = -1;
    }

    /**
     * address, phone, gender and the birth-date parts are never set here and keep their current
     * values.
     */
    public void fromJsonObject(JSONObject result) {
        try {
            if (result.has("userid"))
                this.userid = result.getInt("userid");

            if (result.has("appcode"))
                this.appcode = result.getString("appcode");

            if (result.has("mobile"))
                this.mobile = result.getString("mobile");

            if (result.has("name"))
                this.name = result.getString("name");

            if (result.has("email"))
                this.email = result.getString("email");

            if (result.has("refcode"))
                this.refcode = result.getString("refcode");

            if (result.has("passcode"))
                this.passcode = result.getString("passcode");

        } catch (Exception e) {
        }
    }
}
