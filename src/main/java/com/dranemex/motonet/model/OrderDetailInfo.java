/*
 * Carries the full state of one order as received in a JSON object: route endpoints and
 * coordinates, sender and receiver contacts, prices, payment, status, driver position and
 * estimates. fromJsonObject copies only the keys that are present, in the listed order, inside an
 * outer try that logs any failure and stops the rest of the parse. Seven numeric fields (distance,
 * driver_distance, driver_time, returnRace, boxSize, paymentStatus, userRate) have their own empty
 * catch. A bad value in one of them leaves only that field unchanged, and parsing goes on.
 * Coordinates are kept as strings.
 */
package com.dranemex.motonet.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderDetailInfo implements Serializable {
    /**
     * driver_distance and driver_time are ints here, while OrderInfo keeps them as strings.
     */
    public int id, uid, distance, price, finalPrice, paymentMethod, motorType, paymentStatus, userRate, orderStatus, driverID;
    public int driver_distance, driver_time, returnRace, boxSize;
    public int isVIP;
    /**
     * timeStamp is a long, so getLong can read values beyond the int range.
     */
    public long timeStamp;
    public String orderNumber, fromAddress, toAddress;
    public String mylat1, mylong1, mylat2, mylong2;
    public String jDate, driverLat, driverLong, client_name, clientPhone;
    public String senderName, senderPhone, senderDetails;
    public String receiverName, receiverPhone, receiverDetails;
    public String kooche1, vahed1, pelak1, kooche2, vahed2, pelak2, couponCode, userComment;
    public int whoPay;


    /**
     * Example: {"id":7,"price":"x","couponCode":"C"} sets id to 7. getInt on "x" then throws, so
     * couponCode is never read although its key exists, and the error is logged.
     */
    public void fromJsonObject(JSONObject result) {
        try {
            if (result.has("id"))
                this.id = result.getInt("id");
            if (result.has("uid"))
                this.uid = result.getInt("uid");

            if (result.has("orderNumber"))
                this.orderNumber = result.getString("orderNumber");

            if (result.has("fromAddress"))
                this.fromAddress = result.getString("fromAddress");

            if (result.has("toAddress"))
                this.toAddress = result.getString("toAddress");

            if (result.has("mylat1"))
                this.mylat1 = result.getString("mylat1");

            if (result.has("mylong1"))
                this.mylong1 = result.getString("mylong1");

            if (result.has("mylat2"))
                this.mylat2 = result.getString("mylat2");

            if (result.has("mylong2"))
                this.mylong2 = result.getString("mylong2");

            // Unlike price and the fields after it, a distance that cannot convert to int is
            // dropped here without ending the parse.
            if (result.has("distance")) {
                try {
                    this.distance = result.getInt("distance");
                } catch (Exception e) {
                }
            }

            if (result.has("price"))
                this.price = result.getInt("price");

            if (result.has("finalPrice"))
                this.finalPrice = result.getInt("finalPrice");

            if (result.has("paymentMethod"))
                this.paymentMethod = result.getInt("paymentMethod");

            if (result.has("motorType"))
                this.motorType = result.getInt("motorType");

            // isVIP and whoPay have no inner catch, so a non-numeric value in either aborts all
            // reading after this point.
            if (result.has("isVIP"))
                this.isVIP = result.getInt("isVIP");

            if (result.has("whoPay"))
                this.whoPay = result.getInt("whoPay");

            if (result.has("receiverPhone"))
                this.receiverPhone = result.getString("receiverPhone");

            if (result.has("receiverDetails"))
                this.receiverDetails = result.getString("receiverDetails");

            if (result.has("couponCode"))
                this.couponCode = result.getString("couponCode");

            if (result.has("orderStatus"))
                this.orderStatus = result.getInt("orderStatus");

            if (result.has("driverID"))
                this.driverID = result.getInt("driverID");

            if (result.has("timeStamp"))
                this.timeStamp = result.getLong("timeStamp");

            if (result.has("jDate"))
                this.jDate = result.getString("jDate");

            if (result.has("driverLat"))
                this.driverLat = result.getString("driverLat");

            if (result.has("driverLong"))
                this.driverLong = result.getString("driverLong");

            if (result.has("kooche1"))
                this.kooche1 = result.getString("kooche1");

            if (result.has("vahed1"))
                this.vahed1 = result.getString("vahed1");

            if (result.has("pelak1"))
                this.pelak1 = result.getString("pelak1");

            if (result.has("kooche2"))
                this.kooche2 = result.getString("kooche2");

            if (result.has("vahed2"))
                this.vahed2 = result.getString("vahed2");

            if (result.has("pelak2"))
                this.pelak2 = result.getString("pelak2");


            // Each of these four inner blocks guards a single key, so a failed conversion costs
            // only that field and the outer parse continues.
            try {
                if (result.has("driver_distance"))
                    this.driver_distance = result.getInt("driver_distance");
            } catch (Exception e) {
            }

            try {
                if (result.has("driver_time"))
                    this.driver_time = result.getInt("driver_time");
            } catch (Exception e) {
            }

            try {
                if (result.has("returnRace"))
                    this.returnRace = result.getInt("returnRace");
            } catch (Exception e) {
            }

            try {
                if (result.has("boxSize"))
                    this.boxSize = result.getInt("boxSize");
            } catch (Exception e) {
            }

            if (result.has("clientPhone"))
                this.clientPhone = result.getString("clientPhone");

            if (result.has("client_name"))
                this.client_name = result.getString("client_name");

            if (result.has("senderName"))
                this.senderName = result.getString("senderName");

            if (result.has("senderPhone"))
                this.senderPhone = result.getString("senderPhone");

            if (result.has("senderDetails"))
                this.senderDetails = result.getString("senderDetails");

            if (result.has("receiverName"))
                this.receiverName = result.getString("receiverName");

            // paymentStatus and userRate are isolated the same way, so a non-numeric rating does
            // not keep userComment from being read.
            try {
                if (result.has("paymentStatus"))
                    this.paymentStatus = result.getInt("paymentStatus");
            } catch (Exception e) {
            }

            try {
                if (result.has("userRate"))
                    this.userRate = result.getInt("userRate");
            } catch (Exception e) {
            }

            // userComment is read last, so it is skipped whenever any unguarded read above throws.
            if (result.has("userComment"))
                this.userComment = result.getString("userComment");


        } catch (Exception e) {
            Log.e("OrderInfo", "error=" + e);
        }
    }
}
