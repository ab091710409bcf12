/*
 * Turns each server call into one blocking request through post, which sends the form body and
 * parses the JSON answer. The list method maps the answer's data array onto model objects by
 * reflection. The other methods read single fields from the answer or copy it into a model, and
 * loginMember and updateProfile also replace and save the app's current user. One shared instance
 * is kept, and its context is used only for the saved user and the generic error text. Callers
 * check the returned value and leave the handler to show the error text.
 */
package com.dranemex.motonet.communicators;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dranemex.motonet.AppData;
import com.dranemex.motonet.Constants;
import com.dranemex.motonet.R;
import com.dranemex.motonet.model.AddressInfo;
import com.dranemex.motonet.model.DriverInfo;
import com.dranemex.motonet.model.OrderDetailInfo;
import com.dranemex.motonet.model.OrderInfo;
import com.dranemex.motonet.model.RouteInfo;
import com.dranemex.motonet.model.UserInfo;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ir.garlavia.persiandatepicker.util.PersianCalendarUtils;

/**
 * The courier server's client API. Every method blocks, so it is called from worker threads: one
 * form-encoded POST, answered by a JSON object. When the answer holds ERROR_MESSAGE, or the request
 * fails, message 100 with that text goes to the given handler and the method returns false, null
 * or -1 (0 where noted).
 */
public class MyAPICommunicator implements Constants {
    /**
     * Created on first use and shared by every caller; getInstance is synchronized so concurrent
     * worker threads never build two.
     */
    private static MyAPICommunicator mInstance;
    private Context mContext;

    public static synchronized MyAPICommunicator getInstance(Context context) {
        if (mInstance == null)
            mInstance = new MyAPICommunicator();
        // Each call takes the caller's application, so a restarted app never writes to an old one.
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    /**
     * Posts params (name, value, name, value ...) and the member's id to the API path. The system
     * property "motonet.server" (e.g. "http://127.0.0.1:4567/"), when set, replaces the server
     * root of the path. Returns the answer, or null after posting its error text.
     */
    private JSONObject post(String api, Handler h, Object... params) {
        String error;
        try {
            // Only occurrences of that literal root are replaced; a path without it is posted
            // unchanged.
            String root = System.getProperty("motonet.server");
            if (root != null)
                api = api.replace("https://www.courier.example/", root);
            // The member id always leads the body, so every call carries it, registration
            // included. Each value is URL-encoded as UTF-8 while names are appended as given, so
            // the pair (name, "a b") adds "&name=a+b". A null value is sent empty.
            StringBuilder body = new StringBuilder(PARAM_UID + "=" + AppData.gUserInfo.userid);
            // Params are read as name/value pairs; an odd count runs past the array, and that
            // exception is caught below as a server error.
            for (int i = 0; i < params.length; i += 2) {
                String value = params[i + 1] == null ? "" : params[i + 1].toString();
                body.append('&').append(params[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(api).openConnection();
            // Bounds the blocking call to 15 s to connect and 30 s to read; a timeout takes the
            // exception path and posts the generic server error.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // Codes from 400 up are read from the error stream, so an error body carrying
            // ERROR_MESSAGE still reaches the handler with the server's own text.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads to end of stream in 4 KB chunks and decodes only once all bytes are in, so a
            // multi-byte UTF-8 character split across chunks stays intact.
            for (int n; (n = in.read(buffer)) != -1; )
                answer.write(buffer, 0, n);
            in.close();

            JSONObject result = new JSONObject(answer.toString("UTF-8"));
            // Only the key's presence is checked, so any answer holding ERROR_MESSAGE counts as a
            // failure whatever else it holds; a body that is not a JSON object has already thrown
            // above.
            if (!result.has(ERROR_MESSAGE))
                return result;
            error = result.getString(ERROR_MESSAGE);
        } catch (Exception e) {
            error = mContext.getString(R.string.msg_server_error);
        }
        // Both failure paths meet here: the handler gets SHOW_ERROR_MESSAGE with the text as obj,
        // delivered on the handler's own thread, and the caller gets null.
        Message.obtain(h, SHOW_ERROR_MESSAGE, error).sendToTarget();
        return null;
    }

    /**
     * The answer's "data" array, each item read by a new type's own fromJsonObject; null on failure.
     */
    private <T> List<T> list(String api, Class<T> type, Handler h, Object... params) {
        // A failed post has already posted its error, so null is passed straight through.
        JSONObject result = post(api, h, params);
        if (result == null)
            return null;
        List<T> data = new ArrayList<T>();
        try {
            JSONArray items = result.getJSONArray("data");
            for (int i = 0; i < items.length(); i++) {
                // Each type needs a public no-argument constructor and a public
                // fromJsonObject(JSONObject) method, because both are looked up by reflection.
                T item = type.getConstructor().newInstance();
                type.getMethod("fromJsonObject", JSONObject.class).invoke(item, items.getJSONObject(i));
                data.add(item);
            }
        } catch (Exception e) {
        }
        return data;
    }

    public boolean registerMember(String fullName, String mobile, String refCode, String email, Handler h) {
        // Like the other boolean calls, success means only that post returned an answer without
        // ERROR_MESSAGE; the answer's fields are not read.
        return post(API_BASEPATH + API_REGISTER_MEMBER, h, PARAM_FULL_NAME, fullName, PARAM_MOBILE, mobile,
                PARAM_REF_CODE, refCode, PARAM_EMAIL, email) != null;
    }

    public boolean sendNewPasscode(String mobile, Handler h) {
        return post(API_BASEPATH + API_SEND_NEW_PASSCODE, h, PARAM_MOBILE, mobile) != null;
    }

    public boolean sendNewPasscodeByEmail(String mobile, Handler h) {
        return post(API_BASEPATH + API_SEND_NEW_PASSCODE_BY_EMAIL, h, PARAM_MOBILE, mobile) != null;
    }

    /**
     * Fills AppData.gUserInfo from the answer and stores it for the next start.
     */
    public boolean loginMember(String mobile, String passcode, Handler h) {
        JSONObject result = post(API_BASEPATH + API_LOGIN_MEMBER, h, PARAM_MOBILE, mobile, PARAM_PASS_CODE, passcode);
        return keepUser(result);
    }

    /**
     * Makes the answer's user the app's user, kept for the next start. False when there is none.
     */
    private boolean keepUser(JSONObject result) {
        if (result == null)
            return false;
        // The user is rebuilt from the whole answer, then replaces the global one and is saved as
        // Gson JSON under PREFERENCE_USER_INFO, so the saved copy matches what the app now uses.
        UserInfo userInfo = new UserInfo();
        userInfo.fromJsonObject(result);
        AppData.gUserInfo = userInfo;
        AppData.setGSONData(mContext, AppData.PREFERENCE_USER_INFO, new Gson().toJson(userInfo));
        return true;
    }

    public boolean registerDeviceToken(String token, Handler h) {
        return post(API_BASEPATH + API_REGISTER_DEVICE_TOKEN, h, PARAM_TOKEN, token) != null;
    }

    public boolean updateProfile(String fullName, String mobile, String phone, String email, String bdDay,
                                 String bdMonth, String bdYear, Handler h) {
        // The answer is read as a full user and replaces the current one, so afterwards the app
        // holds what the server returned, not the values sent.
        return keepUser(post(API_BASEPATH + API_UPDATE_PROFILE, h, PARAM_FULL_NAME, fullName, PARAM_MOBILE, mobile,
                PARAM_PHONE, phone, PARAM_EMAIL, email, PARAM_BDDAY, bdDay, PARAM_BDMONTH, bdMonth,
                PARAM_BDYEAR, bdYear));
    }

    /**
     * 0 on failure.
     */
    public int getUserReffCode(Handler h) {
        JSONObject result = post(API_BASEPATH + API_GET_USER_REFF_CODE, h);
        // optInt gives 0 when the key is missing, so a missing code and a failure both return 0.
        return result == null ? 0 : result.optInt(PARAM_REF_CODE);
    }

    public int getUserBalance(Handler h) {
        JSONObject result = post(API_BASEPATH + API_GET_USER_BALANCE, h);
        // A missing balance field reads as 0 and passes as a real balance; only a failed post
        // gives -1.
        return result == null ? -1 : result.optInt("balance");
    }

    public List<AddressInfo> getFavAddresses(Handler h) {
        return list(API_BASEPATH + API_GET_FAV_ADDRESS, AddressInfo.class, h);
    }

    public boolean addAddressToFav(String address, String lat, String lng, Handler h) {
        return post(API_BASEPATH + API_ADD_ADDRESS_TO_FAV, h, PARAM_ADDRESS1, address, PARAM_LAT, lat, PARAM_LONG, lng) != null;
    }

    public boolean removeAddressFromFav(int fid, Handler h) {
        return post(API_BASEPATH + API_REMOVE_ADDRESS_FROM_FAV, h, PARAM_FID, fid) != null;
    }

    public List<AddressInfo> getFreqAddresses(Handler h) {
        return list(API_BASEPATH + API_GET_FREQ_ADDRESS, AddressInfo.class, h);
    }

    public List<RouteInfo> getFavRoutes(Handler h) {
        return list(API_BASEPATH + API_GET_FAV_ROUTE, RouteInfo.class, h);
    }

    public boolean removeRouteFromFav(int fid, Handler h) {
        return post(API_BASEPATH + API_REMOVE_ROUTE_FROM_FAV, h, PARAM_FID, fid) != null;
    }

    public List<RouteInfo> getFreqRoutes(Handler h) {
        return list(API_BASEPATH + API_GET_FREQ_ROUTE, RouteInfo.class, h);
    }

    /**
     * Sends the order with today's Persian date ("1403/09/27") and reads the answer (number,
     * status, price, distance) into the same info.
     */
    public OrderInfo newOrder(OrderInfo info, Handler h) {
        long now = System.currentTimeMillis();
        // Adds the zone offset and divides by the milliseconds in a day to get local days since
        // 1970-01-01. Adding the Julian day number of that date then gives today's Julian day for
        // the Persian conversion.
        long persian = PersianCalendarUtils.julianToPersian((now + TimeZone.getDefault().getOffset(now)) / 86400000L + 2440588L);
        // The packed result holds the year from bit 16 up, a zero-based month in bits 8 to 15 and
        // the day in the low 8 bits. The month gets 1 added, and Locale.US keeps the digits ASCII:
        // year 1403, month index 8 and day 27 give "1403/09/27".
        String jDate = String.format(Locale.US, "%d/%02d/%02d", persian >> 16, ((persian >> 8) & 0xff) + 1, persian & 0xff);

        // Non-string fields are sent through toString, so numbers and flags go out as their
        // decimal or true/false text.
        JSONObject result = post(API_BASEPATH + API_NEW_ORDER, h,
                PARAM_FROM_ADDRESS, info.fromAddress, PARAM_TO_ADDRESS, info.toAddress,
                PARAM_LAT1, info.lat1, PARAM_LONG1, info.long1, PARAM_LAT2, info.lat2, PARAM_LONG2, info.long2,
                PARAM_KOOCHE1, info.kooche1, PARAM_PELAK1, info.pelak1, PARAM_VAHED1, info.vahed1,
                PARAM_KOOCHE2, info.kooche2, PARAM_PELAK2, info.pelak2, PARAM_VAHED2, info.vahed2,
                PARAM_SENDER_NAME, info.senderName, PARAM_SENDER_PHONE, info.senderPhone, PARAM_SENDER_DETAILS, info.senderDetails,
                PARAM_RECEIVER_NAME, info.receiverName, PARAM_RECEIVER_PHONE, info.receiverPhone, PARAM_RECEIVER_DETAILS, info.receiverDetails,
                PARAM_DISTANCE, info.distance, PARAM_PRICE, info.price, PARAM_FINAL_PRICE, info.finalPrice,
                PARAM_BOX_SIZE, info.boxSize, PARAM_RETURN_RACE, info.returnRace, PARAM_MOTOR_TYPE, info.motorType,
                PARAM_IS_VIP, info.isVIP, PARAM_PAYMENT_METHOD, info.paymentMethod, PARAM_WHOPAY, info.whoPay,
                PARAM_COUPON_CODE, info.couponCode, PARAM_JDATE, jDate);
        if (result == null)
            return null;
        info.fromJsonObject(result);
        return info;
    }

    /**
     * One of the ORDER_STATUS_* values; ORDER_STATUS_LOOKING_FOR_DRIVER on failure.
     */
    public int getOrderStatus(String orderNumber, Handler h) {
        JSONObject result = post(API_BASEPATH + API_GET_ORDER_STATUS, h, PARAM_ORDER_NUMBER, orderNumber);
        // On failure a polling caller sees the order as still searching, while the error text is
        // still posted to its handler.
        return result == null ? ORDER_STATUS_LOOKING_FOR_DRIVER : result.optInt(PARAM_ORDER_STATUS);
    }

    public boolean cancelOrder(String orderNumber, Handler h) {
        return post(API_BASEPATH + API_CANCEL_ORDER, h, PARAM_ORDER_NUMBER, orderNumber) != null;
    }

    public List<OrderDetailInfo> getActiveOrders(Handler h) {
        return list(API_BASEPATH + API_GET_ACTIVE_ORDERS, OrderDetailInfo.class, h);
    }

    public List<OrderDetailInfo> getAllOrderHistory(Handler h) {
        return list(API_BASEPATH + API_GET_ALL_ORDER_HISTORY, OrderDetailInfo.class, h);
    }

    public OrderDetailInfo getOrderDetails(String orderNumber, Handler h) {
        JSONObject result = post(API_BASEPATH + API_GET_ORDER_DETAILS, h, PARAM_ORDER_NUMBER, orderNumber);
        if (result == null)
            return null;
        // A fresh object is built on each call, so earlier results held by callers never change.
        OrderDetailInfo info = new OrderDetailInfo();
        info.fromJsonObject(result);
        return info;
    }

    /**
     * The coupon's discount percent; -1 for an unknown coupon.
     */
    public int submitCoupon(String coupon, Handler h) {
        JSONObject result = post(API_BASEPATH + API_SUBMIT_COUPON, h, PARAM_COUPON_CODE, coupon);
        // A missing percent field reads as 0, which is a valid zero discount; only a failed post
        // gives -1.
        return result == null ? -1 : result.optInt("percent");
    }

    /**
     * 0: cash payment saved; PAYMENT_METHOD_BALANCE_OK: paid from the balance;
     * PAYMENT_METHOD_LOW_BALANCE: the balance does not cover finalPrice.
     */
    public int savePayment(String coupon, int price, int finalPrice, String orderNumber, int paymentMethod, int whoPay, Handler h) {
        JSONObject result = post(API_BASEPATH + API_SAVE_PAYMENT, h, PARAM_COUPON_CODE, coupon, PARAM_PRICE, price,
                PARAM_FINAL_PRICE, finalPrice, PARAM_ORDER_NUMBER, orderNumber, PARAM_PAYMENT_METHOD, paymentMethod,
                PARAM_WHOPAY, whoPay);
        // -1 comes only from a failed post; a missing result field reads as 0, the cash case.
        return result == null ? -1 : result.optInt("result");
    }

    public DriverInfo driverInfo(int driverID, Handler h) {
        JSONObject result = post(API_BASEPATH + API_DRIVER_INFO, h, PARAM_DRIVER, driverID);
        if (result == null)
            return null;
        DriverInfo info = new DriverInfo();
        info.fromJsonObject(result);
        return info;
    }

    public boolean submitRate(int driverID, int rating, String comment, String orderNumber, Handler h) {
        // The ids and the rating are sent as decimal text; a null comment is sent empty.
        return post(API_BASEPATH + API_SUBMIT_RATE, h, PARAM_DRIVER, driverID, PARAM_RATE_NUMBER, rating,
                PARAM_RATE_COMMENT, comment, PARAM_ORDER_NUMBER, orderNumber) != null;
    }
}
