/*
 * Stand-in for the courier service's server, which can't be had here: its client API
 * (/api/client/...) and the driver side's /api/driver/updateOrder/, as a small working server on
 * 127.0.0.1 that keeps everything in memory. Answers are JSON objects; an error is
 * {"errorMessageFa": text}. The public methods after the HTTP part are the other parties' share
 * (SMS gateway, drivers, the service's staff), called directly by runs and tests.
 */
package example.courier;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CourierServer {
    /** A member of the client app. */
    public static class Member {
        /** reffCode: the member's own code to share; refcode: the one given at sign-up. */
        public int userid, balance, reffCode;
        public String name, mobile, email, refcode, phone, bdDay, bdMonth, bdYear, token;
    }

    /** An error answer: its text is shown to the user. */
    static class Fail extends RuntimeException {
        Fail(String text) {
            super(text);
        }
    }

    /** Error texts the app shows. */
    public static final String MOBILE_TAKEN = "این شماره موبایل قبلا ثبت شده است",
            MOBILE_UNKNOWN = "این شماره موبایل ثبت نشده است", WRONG_PASSCODE = "کد فعال سازی اشتباه است",
            UNKNOWN_COUPON = "کد تخفیف معتبر نیست";

    static final String[] ORDER_TEXTS = {"fromAddress", "toAddress", "kooche1", "pelak1", "vahed1", "kooche2",
            "pelak2", "vahed2", "senderName", "senderPhone", "senderDetails", "receiverName", "receiverPhone",
            "receiverDetails", "couponCode", "jDate"};
    static final String[] ORDER_NUMBERS = {"distance", "price", "finalPrice", "boxSize", "returnRace", "motorType",
            "isVIP", "paymentMethod", "whoPay"};
    static final List<Integer> ACTIVE = List.of(0, 1, 6, 7, 8);

    private final HttpServer mHttp;
    private final Gson mGson = new Gson();
    private final Random mRandom = new Random();
    private int mNextId = 1; // ids of every kind of record
    private final Map<Integer, Member> mMembers = new LinkedHashMap<>();
    private final Map<String, String> mPasscodes = new HashMap<>(); // mobile -> passcode last sent
    private final Map<Integer, Map<String, Object>> mDrivers = new HashMap<>();
    private final Map<Integer, Map<String, Object>> mFavAddresses = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> mFavRoutes = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> mOrders = new LinkedHashMap<>(); // by order number
    private final Map<String, Integer> mCoupons = new HashMap<>(); // code -> percent
    private final Map<String, Integer> mRequests = new HashMap<>(); // call name -> requests

    private CourierServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/api/", this::handle);
        mHttp.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        byte[] body;
        synchronized (this) {
            Object answer;
            try {
                answer = answer(exchange.getRequestURI().getPath(), form);
            } catch (RuntimeException e) {
                answer = Map.of("errorMessageFa", e instanceof Fail ? e.getMessage() : "درخواست نامعتبر است");
            }
            body = mGson.toJson(answer).getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> f) {
        String call = path.replaceAll("^/api/(client|driver)/|/$", "");
        mRequests.merge(call, 1, Integer::sum);
        if (path.equals("/api/driver/updateOrder/")) {
            updateOrder(num(f, "driver"), f.get("orderNumber"), num(f, "orderStatus"));
            return Map.of();
        }
        if (!path.startsWith("/api/client/"))
            throw new Fail("آدرس نامعتبر است");
        switch (call) {
            case "registerMember": {
                if (memberByMobile(f.get("mobile")) != null)
                    throw new Fail(MOBILE_TAKEN);
                Member m = new Member();
                m.userid = mNextId++;
                m.reffCode = 1000 + m.userid;
                m.name = f.get("fullName");
                m.mobile = f.get("mobile");
                m.email = f.get("email");
                m.refcode = f.get("refcode");
                mMembers.put(m.userid, m);
                return sendPasscode(m);
            }
            case "sendNewPasscode":
            case "sendNewPasscodeByEmail":
                return sendPasscode(known(f.get("mobile")));
            case "loginMember": {
                Member m = known(f.get("mobile"));
                if (!Objects.equals(mPasscodes.get(m.mobile), f.get("passcode")))
                    throw new Fail(WRONG_PASSCODE);
                return user(m);
            }
        }

        Member me = mMembers.get(num(f, "uid"));
        if (me == null)
            throw new Fail("کاربر پیدا نشد، دوباره وارد شوید");
        switch (call) {
            case "registerDeviceToken":
                me.token = f.get("token");
                return Map.of();
            case "updateProfile": {
                Member other = memberByMobile(f.get("mobile"));
                if (other != null && other != me)
                    throw new Fail(MOBILE_TAKEN);
                me.name = f.get("fullName");
                me.mobile = f.get("mobile");
                me.phone = f.get("phone");
                me.email = f.get("email");
                me.bdDay = f.get("bdDay");
                me.bdMonth = f.get("bdMonth");
                me.bdYear = f.get("bdYear");
                return user(me);
            }
            case "getUserReffCode":
                return Map.of("refcode", me.reffCode);
            case "getUserBalance":
                return Map.of("balance", me.balance);
            case "getFavAddresses":
                return data(mine(mFavAddresses.values(), me));
            case "addAddressToFav": {
                int fid = mNextId++;
                mFavAddresses.put(fid, rec("fid", fid, "uid", me.userid, "address", f.get("address1"),
                        "lat", f.get("lat"), "long", f.get("long")));
                return Map.of("fid", fid);
            }
            case "removeAddressFromFav":
                return remove(mFavAddresses, me, num(f, "fid"));
            case "getFreqAddresses": {
                List<Map<String, Object>> uses = new ArrayList<>();
                for (Map<String, Object> o : mine(mOrders.values(), me)) {
                    uses.add(rec("address", o.get("fromAddress"), "lat", o.get("mylat1"), "long", o.get("mylong1")));
                    uses.add(rec("address", o.get("toAddress"), "lat", o.get("mylat2"), "long", o.get("mylong2")));
                }
                return mostUsed(uses);
            }
            case "getFavRoutes":
                return data(mine(mFavRoutes.values(), me));
            case "removeRouteFromFav":
                return remove(mFavRoutes, me, num(f, "fid"));
            case "getFreqRoutes": {
                List<Map<String, Object>> uses = new ArrayList<>();
                for (Map<String, Object> o : mine(mOrders.values(), me))
                    uses.add(rec("address1", o.get("fromAddress"), "lat1", o.get("mylat1"), "long1", o.get("mylong1"),
                            "address2", o.get("toAddress"), "lat2", o.get("mylat2"), "long2", o.get("mylong2")));
                return mostUsed(uses);
            }
            case "newOrder": {
                int id = mNextId++;
                String number = String.valueOf(100000 + id);
                Map<String, Object> o = rec("id", id, "uid", me.userid, "orderNumber", number, "orderStatus", 0,
                        "driverID", 0, "paymentStatus", 0, "userRate", 0, "userComment", "",
                        "timeStamp", System.currentTimeMillis(), "client_name", me.name, "clientPhone", me.mobile);
                for (String key : ORDER_TEXTS)
                    o.put(key, f.getOrDefault(key, ""));
                for (String key : ORDER_NUMBERS)
                    o.put(key, num(f, key));
                for (int i = 1; i <= 2; i++) {
                    o.put("mylat" + i, f.get("lat" + i));
                    o.put("mylong" + i, f.get("long" + i));
                }
                mOrders.put(number, o);
                return rec("orderNumber", number, "orderStatus", 0, "price", o.get("price"), "distance", o.get("distance"));
            }
            case "getOrderStatus":
                return Map.of("orderStatus", order(me, f).get("orderStatus"));
            case "cancelOrder":
                order(me, f).put("orderStatus", 2);
                return Map.of();
            case "getOrderDetails":
                return order(me, f);
            case "getActiveOrders": {
                List<Map<String, Object>> active = new ArrayList<>();
                for (Map<String, Object> o : newestFirst(me))
                    if (ACTIVE.contains(o.get("orderStatus")))
                        active.add(o);
                return data(active);
            }
            case "getAllOrderHistory":
                return data(newestFirst(me));
            case "submitCoupon": {
                Integer percent = mCoupons.get(f.get("couponCode"));
                if (percent == null)
                    throw new Fail(UNKNOWN_COUPON);
                return Map.of("percent", percent);
            }
            case "savePayment": {
                Map<String, Object> o = order(me, f);
                int method = num(f, "paymentMethod"), finalPrice = num(f, "finalPrice");
                Integer percent = mCoupons.get(f.get("couponCode"));
                if (percent != null) // a known coupon's percent comes off what is charged and kept
                    finalPrice -= finalPrice * percent / 100;
                if (method == 1 && me.balance < finalPrice)
                    return Map.of("result", 2); // low balance: nothing changes
                if (method == 1) {
                    me.balance -= finalPrice;
                    o.put("paymentStatus", 1);
                }
                o.putAll(rec("paymentMethod", method, "couponCode", f.getOrDefault("couponCode", ""),
                        "price", num(f, "price"), "finalPrice", finalPrice, "whoPay", num(f, "whoPay")));
                return Map.of("result", method == 1 ? 1 : 0);
            }
            case "driverInfo": {
                Map<String, Object> driver = mDrivers.get(num(f, "driver"));
                if (driver == null)
                    throw new Fail("راننده پیدا نشد");
                return driver;
            }
            case "submitRate": {
                Map<String, Object> o = order(me, f);
                o.put("userRate", num(f, "rateNumber"));
                o.put("userComment", f.getOrDefault("rateComment", ""));
                return Map.of();
            }
        }
        throw new Fail("آدرس نامعتبر است");
    }

    private Object sendPasscode(Member m) {
        mPasscodes.put(m.mobile, String.format("%04d", mRandom.nextInt(10000)));
        return Map.of();
    }

    private Map<String, Object> user(Member m) {
        return rec("userid", m.userid, "name", m.name, "mobile", m.mobile, "email", m.email,
                "refcode", m.refcode, "appcode", String.valueOf(m.reffCode));
    }

    private Member memberByMobile(String mobile) {
        for (Member m : mMembers.values())
            if (m.mobile.equals(mobile))
                return m;
        return null;
    }

    private Member known(String mobile) {
        Member m = memberByMobile(mobile);
        if (m == null)
            throw new Fail(MOBILE_UNKNOWN);
        return m;
    }

    private Map<String, Object> order(Member me, Map<String, String> f) {
        Map<String, Object> o = mOrders.get(f.get("orderNumber"));
        if (o == null || !o.get("uid").equals(me.userid))
            throw new Fail("سفارش پیدا نشد");
        return o;
    }

    private Object remove(Map<Integer, Map<String, Object>> records, Member me, int fid) {
        Map<String, Object> r = records.get(fid);
        if (r == null || !r.get("uid").equals(me.userid))
            throw new Fail("مورد پیدا نشد");
        records.remove(fid);
        return Map.of();
    }

    private List<Map<String, Object>> newestFirst(Member me) {
        List<Map<String, Object>> list = mine(mOrders.values(), me);
        Collections.reverse(list);
        return list;
    }

    /** One record per distinct use (the first one met), the most used first, numbered by fid. */
    private Object mostUsed(List<Map<String, Object>> uses) {
        Map<String, Map<String, Object>> first = new LinkedHashMap<>();
        Map<String, Integer> count = new HashMap<>();
        for (Map<String, Object> use : uses) {
            String key = String.valueOf(use.values());
            first.putIfAbsent(key, use);
            count.merge(key, 1, Integer::sum);
        }
        List<String> keys = new ArrayList<>(first.keySet());
        keys.sort((a, b) -> count.get(b) - count.get(a));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String key : keys) {
            Map<String, Object> r = first.get(key);
            r.put("fid", list.size() + 1);
            list.add(r);
        }
        return data(list);
    }

    private static List<Map<String, Object>> mine(Iterable<Map<String, Object>> records, Member me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : records)
            if (r.get("uid").equals(me.userid))
                list.add(r);
        return list;
    }

    private static Object data(List<Map<String, Object>> list) {
        return Map.of("data", list);
    }

    private static Map<String, Object> rec(Object... keysAndValues) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            r.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return r;
    }

    private static int num(Map<String, String> f, String key) {
        String value = f.get(key);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    // ---------------------------------------------------------------- the other parties' part

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static CourierServer start(int port) {
        try {
            return new CourierServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** The passcode last sent (by SMS or e-mail) to the member with this mobile, or null. */
    public synchronized String passcodeSentTo(String mobile) {
        return mPasscodes.get(mobile);
    }

    /** Returns the new driver's id. */
    public synchronized int addDriver(String name, String motorNumber, String avatar) {
        int id = mNextId++;
        mDrivers.put(id, rec("id", id, "name", name, "mobile", String.format("0935000%04d", id),
                "avatar", avatar, "motorNumber", motorNumber));
        return id;
    }

    /**
     * The driver app's update: status 1 takes a waiting order; later ones move it (6 at the
     * source, 7 picked up, 8 at the destination, 9 delivered, 3 cancelled by the driver; 4 no
     * driver found and 5 cancelled by the staff, too).
     */
    public synchronized void updateOrder(int driverId, String orderNumber, int status) {
        Map<String, Object> o = mOrders.get(orderNumber);
        if (o == null || !mDrivers.containsKey(driverId))
            throw new Fail("سفارش یا راننده پیدا نشد");
        if (status == 1 && !o.get("orderStatus").equals(0))
            throw new Fail("این سفارش دیگر در انتظار راننده نیست");
        if (status < 1 || status == 2 || status > 9)
            throw new Fail("وضعیت نامعتبر است");
        if (status == 1)
            o.put("driverID", driverId);
        o.put("orderStatus", status);
    }

    public synchronized void setBalance(String mobile, int amount) {
        known(mobile).balance = amount;
    }

    public synchronized void addCoupon(String code, int percent) {
        mCoupons.put(code, percent);
    }

    public synchronized void addFavoriteRoute(String mobile, String address1, String lat1, String long1,
                                              String address2, String lat2, String long2) {
        int fid = mNextId++;
        mFavRoutes.put(fid, rec("fid", fid, "uid", known(mobile).userid, "address1", address1, "lat1", lat1,
                "long1", long1, "address2", address2, "lat2", lat2, "long2", long2));
    }

    /** The member with this mobile, or null. */
    public synchronized Member member(String mobile) {
        return memberByMobile(mobile);
    }

    /** Copies of the member's orders (OrderDetailInfo's keys), oldest first. */
    public synchronized List<Map<String, Object>> ordersOf(String mobile) {
        return copies(mOrders.values(), mobile);
    }

    /** Copies of the member's favourite addresses (fid, address, lat, long). */
    public synchronized List<Map<String, Object>> favoriteAddressesOf(String mobile) {
        return copies(mFavAddresses.values(), mobile);
    }

    /** Copies of the member's favourite routes (fid, address1, lat1, long1, address2 ...). */
    public synchronized List<Map<String, Object>> favoriteRoutesOf(String mobile) {
        return copies(mFavRoutes.values(), mobile);
    }

    private List<Map<String, Object>> copies(Iterable<Map<String, Object>> records, String mobile) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : mine(records, known(mobile)))
            list.add(new LinkedHashMap<>(r));
        return list;
    }

    /** How many requests a call (e.g. "registerMember") has received. */
    public synchronized int requests(String call) {
        return mRequests.getOrDefault(call, 0);
    }
}
