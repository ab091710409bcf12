/*
 * Holds an order being built or summarized, with initializers on most fields: unset text reads as
 * empty, and payment method, motor type, box size and payer start at fixed values. fromJsonObject
 * updates only orderStatus, orderNumber, price and distance. It logs and stops at the first failed
 * read, and all other fields keep what they hold.
 */
package com.dranemex.motonet.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderInfo implements Serializable {
    public int orderStatus, distance, price, finalPrice, returnRace;
    public boolean isPaid = false;
    public String orderNumber;
    public String fromAddress = "", toAddress = "";
    public String lat1 = "", long1 = "", lat2 = "", long2 = "";
    public String receiverName = "", receiverPhone = "", receiverDetails = "", senderName = "", senderPhone = "", senderDetails = "";
    public String kooche1 = "", vahed1 = "", pelak1 = "", kooche2 = "", vahed2 = "", pelak2 = "", driver_distance = "", driver_time = "";
    public String couponCode = "";
    /**
     * These non-zero defaults survive fromJsonObject, which never reads them.
     */
    public int paymentMethod = 1;
    public int motorType = 1;
    public int isVIP = 0;
    public int boxSize = 2;
    public int whoPay = 1;


    public void fromJsonObject(JSONObject result) {
        try {
            if (result.has("orderStatus"))
                this.orderStatus = result.getInt("orderStatus");

            if (result.has("orderNumber"))
                this.orderNumber = result.getString("orderNumber");

            if (result.has("price"))
                this.price = result.getInt("price");

            if (result.has("distance"))
                this.distance = result.getInt("distance");

        } catch (Exception e) {
            Log.e("OrderInfo", "error=" + e);
        }
    }
}
