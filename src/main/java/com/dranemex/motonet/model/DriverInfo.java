/*
 * Carries a driver's profile, bank details, earnings, service counts and rating, filled in one
 * pass from a JSON object by fromJsonObject. Numeric fields are read only when the key exists and
 * is not JSON null, so a null keeps the previous value, which is zero on a fresh object. String
 * fields are read whenever the key exists. All reads share one try block with an empty catch, so
 * the first value that fails to convert silently skips every field after it.
 */
package com.dranemex.motonet.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DriverInfo implements Serializable {
    public String name, email, mobile, address, ip, lat, lng, birthDay, avatar, motorNumber, bankCardNum, bankAccountNum, bankName;
    public int isVIP, imAvailable, status;
    public float averageRating;
    public int todayEarning, lastWeekEarning, lastMonthEarning, availableBalance;
    public int todayServiceCount, lastWeekServiceCount, lastMonthServiceCount;
    public int cancelledOrders;
    public int registeredAt;

    /**
     * Reads run in the order written, not grouped by type. If "name" parses but "imAvailable"
     * holds a non-numeric string, getInt throws, so isVIP through cancelledOrders keep their old
     * values and nothing is logged.
     */
    public void fromJsonObject(JSONObject result) {
        try {

            // The isNull check matters because has returns true for a key mapped to JSON null, and
            // getInt on that value would throw and end the parse.
            if (result.has("todayServiceCount") && !result.isNull("todayServiceCount"))
                this.todayServiceCount = result.getInt("todayServiceCount");

            if (result.has("lastWeekServiceCount") && !result.isNull("lastWeekServiceCount"))
                this.lastWeekServiceCount = result.getInt("lastWeekServiceCount");

            if (result.has("lastMonthServiceCount") && !result.isNull("lastMonthServiceCount"))
                this.lastMonthServiceCount = result.getInt("lastMonthServiceCount");

            if (result.has("availableBalance") && !result.isNull("availableBalance"))
                this.availableBalance = result.getInt("availableBalance");

            if (result.has("todayEarning") && !result.isNull("todayEarning"))
                this.todayEarning = result.getInt("todayEarning");

            if (result.has("lastWeekEarning") && !result.isNull("lastWeekEarning"))
                this.lastWeekEarning = result.getInt("lastWeekEarning");


            // The string fields below have no isNull guard, unlike the numeric ones.
            if (result.has("name"))
                this.name = result.getString("name");

            if (result.has("birthDay"))
                this.birthDay = result.getString("birthDay");

            if (result.has("mobile"))
                this.mobile = result.getString("mobile");

            if (result.has("email"))
                this.email = result.getString("email");

            if (result.has("ip"))
                this.ip = result.getString("ip");

            if (result.has("lat"))
                this.lat = result.getString("lat");

            // The longitude key is "long", and its value is kept in lng.
            if (result.has("long"))
                this.lng = result.getString("long");

            if (result.has("imAvailable") && !result.isNull("imAvailable"))
                this.imAvailable = result.getInt("imAvailable");

            if (result.has("isVIP") && !result.isNull("isVIP"))
                this.isVIP = result.getInt("isVIP");

            if (result.has("avatar"))
                this.avatar = result.getString("avatar");

            if (result.has("motorNumber"))
                this.motorNumber = result.getString("motorNumber");

            if (result.has("bankCardNum"))
                this.bankCardNum = result.getString("bankCardNum");

            if (result.has("bankAccountNum"))
                this.bankAccountNum = result.getString("bankAccountNum");

            if (result.has("bankName"))
                this.bankName = result.getString("bankName");

            if (result.has("address"))
                this.address = result.getString("address");

            if (result.has("status") && !result.isNull("status"))
                this.status = result.getInt("status");

            if (result.has("registeredAt") && !result.isNull("registeredAt"))
                this.registeredAt = result.getInt("registeredAt");

            // The rating is read as a double and narrowed to float, so it can lose precision
            // beyond about seven significant digits.
            if (result.has("averageRating") && !result.isNull("averageRating"))
                this.averageRating = (float) result.getDouble("averageRating");

            if (result.has("lastMonthEarning") && !result.isNull("lastMonthEarning"))
                this.lastMonthEarning = result.getInt("lastMonthEarning");

            if (result.has("cancelledOrders") && !result.isNull("cancelledOrders"))
                this.cancelledOrders = result.getInt("cancelledOrders");


        } catch (Exception e) {
        }
    }
}
